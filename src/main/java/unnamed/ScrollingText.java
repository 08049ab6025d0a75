/*
 * Types text into a box one character at a time, splits it into pages of lines and draws a
 * blinking underscore cursor after the last typed character. setText or setLines must be called
 * before update or paint. They store the font and geometry, clear the lines, compute linesPerPage,
 * lay out the per-line alignment offsets and start the blink and type timers. update adds one
 * character per type-timer period and pauses typeDelay ms at each line end. At the end of a page
 * it waits 1500 ms before moving firstLine forward; after the final page it waits pageDelay ms and
 * goes inactive. paint draws only the typed part of the current page.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText {
   private int x;
   private int y;
   private int width;
   private int height;
   private int textColor;
   private int lineGap;
   private int charSpacing;
   /**
    * Rows that fit in the box height; computed in reset.
    */
   private int linesPerPage;
   /**
    * Characters typed on the current page, counted from firstLine; it returns to 0 when the page
    * advances.
    */
   private int charsShown;
   /**
    * Index of the first line on the current page, advanced by linesPerPage.
    */
   private int firstLine;
   private int textLength;
   private int cursorX;
   private int cursorY;
   private int cursorColor;
   private Vector lines;
   private Font font;
   private boolean cursorVisible;
   /**
    * Set when typing finishes the last line of a page; update consumes it on the same call.
    */
   private boolean lineEndPending;
   private boolean lastLine;
   private CountdownTimer typeTimer;
   private CountdownTimer blinkTimer;
   public boolean active;
   private int blinkInterval;
   private CountdownTimer pauseTimer;
   private boolean clipEnabled;
   private boolean paused;
   private int typeDelay;
   private CountdownTimer lineTimer;
   private CountdownTimer pageTimer;
   private int pageDelay;
   /**
    * Per-line x offsets indexed by absolute line number. The array only grows, and offsetCapacity
    * tracks its length.
    */
   private short[] lineOffsets;
   private int offsetCapacity;
   private int visibleCount;
   private byte alignment;

   public ScrollingText() {
      this.cursorColor = 16711680;
      // Intervals are in milliseconds, since resumeTimers stamps lastTime with
      // System.currentTimeMillis.
      this.blinkInterval = 500;
      this.typeDelay = 1000;
      this.pageDelay = 3000;
      this.offsetCapacity = 0;
      this.lines = new Vector();
      this.typeTimer = new CountdownTimer();
      this.blinkTimer = new CountdownTimer();
      this.pauseTimer = new CountdownTimer();
      this.lineTimer = new CountdownTimer();
      this.pageTimer = new CountdownTimer();
      this.clipEnabled = true;
      this.alignment = 0;
   }

   /**
    * Without a font, layoutLines returns at once, so a mode set before setText takes effect only
    * when setText lays out the lines.
    */
   public final void align(byte mode) {
      this.alignment = mode;

      this.layoutLines();
   }

   /**
    * Fills lineOffsets for each line; visibleCount is the line count in both branches.
    */
   private void layoutLines() {
      if (this.font == null) {
         return;
      }
      if (this.offsetCapacity < this.lines.size()) {
         this.offsetCapacity = this.lines.size();
         this.lineOffsets = new short[this.offsetCapacity];
         this.visibleCount = this.lineOffsets.length;
      } else {
         this.visibleCount = this.lines.size();
      }

      switch(this.alignment) {
         case 0:
            for(int i = 0; i < this.visibleCount; ++i) {
               this.lineOffsets[i] = 0;
            }
            return;
         // For each character the width adds the glyph width plus charSpacing. For example, three
         // 10-pixel glyphs with spacing 2 give 36, and in a 100-wide box the offset is 32. A line
         // wider than the box gets a negative offset.
         case 1:
            // center each line within the box width
            for(int i = 0; i < this.visibleCount; ++i) {
               int lineWidth = 0;
               String line = (String)this.lines.elementAt(i);

               for(int c = 0; c < line.length(); ++c) {
                  lineWidth += this.font.substringWidth(line, c, 1);
                  lineWidth += this.charSpacing;
               }

               this.lineOffsets[i] = (short)((this.width - lineWidth) / 2);
            }
            return;
         // Modes 2 and 0 both leave every line unshifted.
         case 2:
            for(int i = 0; i < this.visibleCount; ++i) {
               this.lineOffsets[i] = 0;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Requires a non-null font, because configure reads its height.
    */
   public final void setText(String text, Font font, int x, int y, int width, int height, int lineGap, int charSpacing, int textColor, int cursorColor, int typeInterval, int blinkInterval) {
   
      this.configure(font, x, y, width, height, lineGap, charSpacing, textColor, cursorColor, typeInterval, blinkInterval);
      this.reset();
      int lineWidth = 0;
      this.textLength = text.length();
      int start = 0;
      int pos = 0;

      // "`n" forces a line break; otherwise lines wrap at the box width
      while (pos < this.textLength) {
         // A backquote followed by n or N ends the line and is dropped. A backquote as the final
         // character is typed like any other.
         if (text.substring(pos, pos + 1).equals("`") && pos + 1 < this.textLength && text.substring(pos + 1, pos + 2).equalsIgnoreCase("n")) {
            this.lines.addElement(text.substring(start, pos));
            pos += 2;
            start = pos;
            lineWidth = 0;
            continue;
         }
         int nextWidth = lineWidth + this.font.substringWidth(text, pos, 1);
         // A character is kept only while the running width stays strictly below the box width.
         // Otherwise the line closes and that character starts the next one. For example, with
         // width 30, 10-pixel glyphs and spacing 2, a fits (10, then 12), b fits (22, then 24),
         // and c gives 34 and wraps.
         if (nextWidth < this.width) {
            lineWidth = nextWidth + this.charSpacing;
            ++pos;
            continue;
         }
         this.lines.addElement(text.substring(start, pos));
         start = pos;
         lineWidth = 0;
      }

      // The unfinished tail becomes the last line; text ending in a break adds no empty line.
      if (start < pos) {
         this.lines.addElement(text.substring(start, pos));
      }

      this.layoutLines();
      // The blink timer uses the interval configure stored; the type timer uses the typeInterval
      // argument, which configure does not keep.
      this.blinkTimer.startRepeating(this.blinkInterval);
      this.typeTimer.startRepeating(typeInterval);
   }

   /**
    * Takes each string as one line, with no wrapping and no break markers.
    */
   public final void setLines(String[] texts, Font font, int x, int y, int width, int height, int lineGap, int charSpacing, int textColor, int cursorColor, int typeInterval, int blinkInterval) {
      this.configure(font, x, y, width, height, lineGap, charSpacing, textColor, cursorColor, typeInterval, blinkInterval);
      this.reset();

      for(int i = 0; i < texts.length; ++i) {
         this.lines.addElement(texts[i]);
      }

      this.layoutLines();
      this.blinkTimer.startRepeating(this.blinkInterval);
      this.typeTimer.startRepeating(typeInterval);
   }

   private void configure(Font font, int x, int y, int width, int height, int lineGap, int charSpacing, int textColor, int cursorColor, int typeInterval, int blinkInterval) {
      this.font = font;
      this.lineGap = lineGap;
      this.charSpacing = charSpacing;
      this.width = width;
      this.height = height;
      this.x = x;
      this.y = y;
      this.textColor = textColor;
      this.charsShown = 0;
      this.cursorVisible = false;
      // The cursor starts one font height below the box top until paint moves it.
      this.cursorY = this.y + font.getHeight();
      this.blinkInterval = blinkInterval;
      this.cursorColor = cursorColor;
      this.paused = false;
      this.lineEndPending = false;
      this.lastLine = false;
   }

   public final void disableClip() {
      this.clipEnabled = false;
   }

   /**
    * A leftover partial row counts as a line when it is taller than lineGap, because the last row
    * needs no gap. For example, with font height 12 and gap 4 the row is 16: height 50 gives 3
    * rows (remainder 2), and height 60 gives 4 (remainder 12).
    */
   private void reset() {
      this.lines.removeAllElements();
      this.active = true;
      int rowHeight = this.font.getHeight() + this.lineGap;
      this.linesPerPage = this.height / rowHeight;
      this.firstLine = 0;
      if (this.height % rowHeight > this.lineGap) {
         ++this.linesPerPage;
      }

   }

   public final void update() {
      if (this.active) {
         if (this.typeTimer.isRunning()) {
            this.typeTimer.tick();
            boolean reachedStop = false;
            // paused blocks only the character count; the type timer keeps ticking.
            if (this.typeTimer.checkElapsed() && !this.paused) {
               ++this.charsShown;
               int total = 0;

               for(int line = 0; line < this.linesPerPage && line + this.firstLine < this.lines.size(); ++line) {
                  total += ((String)this.lines.elementAt(line + this.firstLine)).length();
                  if (total == this.charsShown) {
                     if ((line + this.firstLine + 1) % this.linesPerPage == 0 || line + this.firstLine + 1 == this.lines.size()) {
                        if (this.charsShown >= total) {
                           if (line + this.firstLine + 1 == this.lines.size()) {
                              this.lastLine = true;
                           }

                           this.lineEndPending = true;
                        }
                     }

                     reachedStop = true;
                     break;
                  }

                  // Once the running total passes the typed count, the cursor is inside a line and
                  // no stop applies.
                  if (total > this.charsShown) {
                     break;
                  }
               }
            }

            if (reachedStop) {
               this.paused = true;
               this.pauseTimer.start(this.typeDelay);
            }
         }

         if (this.pauseTimer.isRunning()) {
            this.pauseTimer.tick();
            if (this.pauseTimer.checkElapsed()) {
               this.paused = false;
            }
         }

         if (this.blinkTimer.isRunning()) {
            this.blinkTimer.tick();
            if (this.blinkTimer.checkElapsed()) {
               this.cursorVisible = !this.cursorVisible;
            }
         }

         boolean pageEnded = false;
         if (this.lineEndPending) {
            this.lineEndPending = false;
            pageEnded = true;
         }

         boolean textEnded = false;
         if (pageEnded) {
            if (this.lastLine) {
               this.lastLine = false;
               textEnded = true;
            }

            // The final page waits pageDelay before going inactive; any other page waits 1500 ms
            // before turning.
            if (textEnded) {
               this.pageTimer.start(this.pageDelay);
            } else {
               this.lineTimer.start(1500L);
            }
         }

         if (this.pageTimer.isRunning()) {
            this.pageTimer.tick();
            // Stopping both timers and clearing active freezes update and paint until setText or
            // setLines runs again.
            if (this.pageTimer.checkElapsed()) {
               this.active = false;
               this.blinkTimer.reset();
               this.typeTimer.reset();
               this.active = false;
            }
         }

         if (this.lineTimer.isRunning()) {
            this.lineTimer.tick();
            // The view moves down one full page and typing restarts from its first character.
            if (this.lineTimer.checkElapsed()) {
               this.firstLine += this.linesPerPage;
               this.charsShown = 0;
            }
         }

      }
   }

   public final void paint(Graphics graphics) {
      
      if (this.active) {
         if (this.clipEnabled) {
            graphics.setClip(this.x, this.y, this.width, this.height);
         }

         graphics.setColor(this.textColor);
         graphics.setFont(this.font);
         int lineTotal = this.lines.size();
         int offsetY = 0;
         int drawn = 0;

         // draw characters up to the typed count, then stop
         pages:
         for(int line = 0; line < this.linesPerPage && line + this.firstLine < lineTotal; ++line) {
            String text = (String)this.lines.elementAt(line + this.firstLine);
            int offsetX = 0;

            for(int c = 0; c < text.length(); ++c) {
               graphics.drawSubstring(text, c, 1, this.x + offsetX + this.lineOffsets[line + this.firstLine], this.y + offsetY, 0);
               ++drawn;
               offsetX += this.font.substringWidth(text, c, 1) + this.charSpacing;
               if (drawn >= this.charsShown) {
                  this.cursorX = this.x + offsetX + this.lineOffsets[line + this.firstLine];
                  this.cursorY = this.y + offsetY;
                  break pages;
               }
            }

            offsetY += this.font.getHeight() + this.lineGap;
         }

         if (this.cursorVisible) {
            graphics.setColor(this.cursorColor);
            graphics.drawChar('_', this.cursorX, this.cursorY, 0);
         }

         // The clip is restored to the full screen, not to any clip set before paint.
         if (this.clipEnabled) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         }

      }
   }

   public final void pauseTimers() {
      this.blinkTimer.tick();
      this.typeTimer.tick();
   }

   /**
    * Stamps only the blink and type timers' lastTime with the current time; the pause, line and
    * page timers are untouched.
    */
   public final void resumeTimers() {
      this.blinkTimer.lastTime = System.currentTimeMillis();
      this.typeTimer.lastTime = System.currentTimeMillis();
   }

   /**
    * The object is unusable afterwards: update and paint dereference these fields while active is
    * still true.
    */
   public final void release() {
      this.lines.removeAllElements();
      this.lines = null;
      this.typeTimer = null;
      this.blinkTimer = null;
      this.pauseTimer = null;
      this.lineTimer = null;
      this.pageTimer = null;
      this.lineOffsets = null;
   }
}
