/*
 * Loading screen showing an alternating figure, a mirrored pair of bomb images and a number that
 * counts up. start launches a RepeatingTask with this object as its target. Each tick moves value
 * one step toward the maxValue given by setSegment and requests a repaint. finish stops the task.
 * loadImages must run before paint.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ProgressScreen implements Tickable {
   public boolean active;

   private RepeatingTask timer;
   
   private int maxValue = 0;
   private int value = 0;

   private Image bombImage;
   private Image frameAImage;
   private Image frameBImage;
   private Image letterImage;
   
   private int bombWidth;
   private int bombHeight;
   private byte[] digitBuffer;
   private int letterHeight;
   private int letterWidth;
   private int digitSpacing;
   private int digitStartX = 0;
   private int digitY = 0;
   
   private boolean toggle;

   public ProgressScreen() {
      value = 0;
      digitBuffer = new byte[30];
      
      active = false;
   }
   
   /**
    * The letter strip holds ten glyphs of equal width, and digit d starts at x = d * letterWidth;
    * a 100-pixel strip gives 10-pixel glyphs with digit 7 at x 70.
    */
   public final void loadImages() {
      String name = "/images/logo/bomb.png";
      String nameA = "/images/logo/j0.png";
      String nameB = "/images/logo/j1.png";
      String nameLet = "/images/logo/letter.png";
      try {
         bombImage = Image.createImage(name);
         frameAImage = Image.createImage(nameA);
         frameBImage = Image.createImage(nameB);
         letterImage = Image.createImage(nameLet);
      } catch (IOException e) {
         e.printStackTrace();
      }

      // If loading fails partway, the images after the failure stay null and their sizes stay 0.
      if (bombImage != null) {
         bombWidth = bombImage.getWidth();
         bombHeight = bombImage.getHeight();
      }

      if (letterImage != null) {
         letterWidth = letterImage.getWidth() / 10;
         letterHeight = letterImage.getHeight();
         digitSpacing = 7;
      }

      // Digits start 5 pixels left of centre and 36 pixels below it.
      digitStartX = (GameCanvas.screenWidth >> 1) - 5;
      digitY = (GameCanvas.screenHeight >> 1) + 36;
   }
   
   /**
    * A current value above the maximum is ignored. An accepted call can move value at once, and
    * tick then counts it up to the maximum.
    */
   public final void setSegment(int currentValue, int maxValue) {
      if (currentValue > maxValue) {
         return;
      }
      
      this.value = currentValue;
      this.maxValue = maxValue;
   }
   
   /**
    * Resets value and maxValue to 0, so nothing counts until setSegment is called.
    */
   public final void start() {
      timer = new RepeatingTask(this);

      active = true;
      
      maxValue = 0;
      value = 0;
      
      timer.startTask(0, 100);
   }
   
   public final void finish() {
      if (timer != null) {
         active = false;
         timer.stopTask();

         timer = null;
      }
   }
   
   public void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      
      // toggle flips on every paint, so the frames alternate per repaint rather than per tick.
      if (toggle) {
         g.drawImage(frameAImage, (GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1), Graphics.BOTTOM | Graphics.LEFT);
      } else {
         g.drawImage(frameBImage, (GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1), Graphics.BOTTOM | Graphics.LEFT);
      }
      toggle = !toggle;
      
      g.drawImage(bombImage, (GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1), Graphics.TOP | Graphics.LEFT);
      // The bomb is drawn twice: once to the right of centre, and once mirrored with its right
      // edge at centre, which forms a symmetric pair.
      g.drawRegion(bombImage, 0, 0, bombWidth, bombHeight, Sprite.TRANS_MIRROR, (GameCanvas.screenWidth >> 1), (GameCanvas.screenHeight >> 1), Graphics.RIGHT | Graphics.TOP);
      
      // draw number
      int drawX = digitStartX;
      int drawY = digitY;
      int tempValue = value;

      // convert to digits
      
      int i = 0;
      // Digits are gathered least significant first. Value 205 fills the buffer as 5, 0, 2 with i
      // = 3; after i-- they are drawn as 2, 0, 5. A value of zero or less draws a single 0.
      while (tempValue > 0) {
         digitBuffer[i++] = (byte)(tempValue % 10);
         tempValue /= 10;
      }
      if (i == 0) {
         digitBuffer[i++] = 0;
      }
      i--;
      
      // draw, most significant digit first
      for (int j = i; j >= 0; --j) {
         int digit = digitBuffer[j];
         
         // draw from source
         int sourceWidth = letterWidth;
         int sx = (digit * sourceWidth);

         g.drawRegion(letterImage, sx, 0,
               sourceWidth, letterHeight, Sprite.TRANS_NONE,
               drawX, drawY, 0);

         // A fixed 7-pixel step, whatever the glyph width.
         drawX += digitSpacing;
      }
   }
   
   /**
    * Counts up by one per call and stops at maxValue; a repaint is requested even when value does
    * not change.
    */
   public final void tick() {
      if (value < maxValue) {
         value++;
      }
      Game.canvas.repaint();
   }
}
