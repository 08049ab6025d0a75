package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/* the in-game HUD and overlay: vitals, ammo, weapon, kills, time, subtitles, aim marker, game over, pause */
public final class Hud {
   public static Hud instance;

   /**
    * Indexed by weaponSlot 0..4. Slot 0 shows no count, and slot 4 shows shots instead of ammo.
    */
   private static String[] weaponNames = { "Dao", "B\u1eafn t\u1ec9a", "AK47", "MP5", "L\u1ef1u \u0111\u1ea1n" };
   /**
    * The order matches selected: 0 resume, 1 restart, 2 quit. The game-over screen uses 0 and 2 as
    * its soft-key labels.
    */
   private static String[] pauseLabels = { "Ti\u1ebfp t\u1ee5c", "Ch\u01a1i l\u1ea1i", "V\u1ec1 menu" };

   /* 0 playing (pause overlay while the game is in state 8), 2 game over */
   public int state;
   public boolean disposed;
   public byte mode;
   public int levelId;
   public int health;
   public int armor;
   public int ammo;
   public int shots;
   public int kills;
   public int score;
   public long playTime;
   public int weaponSlot;
   /* frames since the ammo or weapon changed (highlighted while small) */
   public int framesSinceChange;
   /* grenade throw power, 100..180 */
   public int throwPower = 100;
   /* the box the aim marker must be in to lock on: left, top, right, bottom */
   public int[] aimBounds;
   public ScrollingText subtitle;

   private Canvas canvas;
   private GameLevelScreen game;
   private Vector queued = new Vector();
   private boolean aimVisible;
   private int aimX;
   private int aimY;
   private int kick;
   private int hurt;
   private int selected;

   public Hud(Canvas canvas, GameLevelScreen game) {
      this.canvas = canvas;
      this.game = game;
      int cx = canvas.getWidth() >> 1;
      int cy = canvas.getHeight() >> 1;
      // A 28 by 40 box around the centre; on a 240x320 screen this is {106, 140, 134, 180}.
      aimBounds = new int[] { cx - 14, cy - 20, cx + 14, cy + 20 };
      subtitle = new ScrollingText();
      instance = this;
   }

   public final void start() {
      state = 0;
      disposed = false;
      aimVisible = false;
      queued.removeAllElements();
   }

   public final void dispose() {
      disposed = true;
      subtitle.release();
      subtitle = null;
      // Clears instance only if it is still this Hud, so disposing an old Hud leaves a newer one
      // registered.
      if (instance == this) {
         instance = null;
      }
   }

   public final void setMode(byte mode) {
      this.mode = mode;
   }

   /* per frame while the HUD is up: subtitles and the short-lived marks */
   public final void update() {
      if (game.state == 8) {
         subtitle.resumeTimers();   // held under the overlay: the paused time is not typed on
         return;
      }
      if (game.state == 6) {
         game.syncHud();
      }
      // A queued line starts only after the current one ends, and at most one starts per frame.
      if (subtitle.active) {
         subtitle.update();
      } else if (queued.size() > 0) {
         show((String)queued.elementAt(0));
         queued.removeElementAt(0);
      }
      if (kick > 0) {
         kick--;
      }
      if (hurt > 0) {
         hurt--;
      }
      if (framesSinceChange < 10) {
         framesSinceChange++;
      }
   }

   /* per frame in states 7 and 8: the aim marker goes until a weapon sets it again; overlay keys */
   public final void clearAimAndHandleKeys() {
      aimVisible = false;
      if (game.state == 7) {
         selected = 0;   // a pause opens on its first choice, whatever starts it
      }
      // Game.pendingKey collects presses from every frame until it is handled here.
      int key = Game.pendingKey;
      if (key == 0) {
         return;
      }
      Game.pendingKey = 0;
      if (state == 2) {
         // 0x1081 is the left soft key (1), FIRE (0x80) or KEY_NUM5 (0x1000); 2 is the right soft
         // key.
         if ((key & 0x1081) != 0) {
            state = 0;
            game.continueAfterDeath();
         } else if ((key & 2) != 0) {
            PlayerController.instance.respawn();
            game.quitToMenu();
         }
      } else if (game.state == 8) {
         // 0x208 is UP or KEY_NUM2, and 0x8010 is DOWN or KEY_NUM8. Adding 2 modulo 3 moves up
         // with wrap-around, so 0 goes to 2.
         if ((key & 0x208) != 0) {
            selected = (selected + 2) % 3;
         } else if ((key & 0x8010) != 0) {
            selected = (selected + 1) % 3;
         } else if ((key & 2) != 0 || (key & 0x1081) != 0 && selected == 0) {
            game.resumeLevel();
         } else if ((key & 0x1081) != 0 && selected == 1) {
            game.restartLevel();
         } else if ((key & 0x1081) != 0) {
            game.quitToMenu();
         }
      } else if ((key & 1) != 0) {
         selected = 0;
         game.pauseLevel();
      } else if ((key & 2) != 0) {
         game.skipCutscene();
      }
   }

   /* subtitles of the cutscene actions; a null text clears them */
   public final void showLine(String text, int arg) {
      queued.removeAllElements();
      if (text == null) {
         subtitle.active = false;
         return;
      }
      show(text);
   }

   /* the next line typed on, the queue kept */
   private void show(String text) {
      int w = canvas.getWidth();
      int row = GameCanvas.font.getHeight() + 5;
      subtitle.setText(text, GameCanvas.font, 30, canvas.getHeight() - 4 * row - 24, w - 60, 3 * row, 5, 1,
            0xFFFFFF, 0xFFFFFF, 200, 100);
   }

   public final void queue(String text, int arg) {
      if (subtitle.active || queued.size() > 0) {   // lines still waiting go first
         queued.addElement(text);
      } else {
         showLine(text, arg);
      }
   }

   public final void showLineAligned(String text, byte mode) {
      showLine(text, 0);
      subtitle.align(mode);
   }

   /* a shot: the crosshair kicks; held with the grenade, the throw power grows */
   public final void flash() {
      // Power grows by 4 per call up to 180. From 100 that takes 20 calls, and the bar drawn at
      // (throwPower - 100) / 2 then reaches 40 px.
      kick = 3;
      if (throwPower < 180) {
         throwPower += 4;
      }
   }

   public final void kickCrosshair() {
      kick = 3;
   }

   public final void setKick(int frames) {
      kick = frames;
   }

   public final void resetThrowPower() {
      throwPower = 100;
   }

   public final void highlightAmmo() {
      framesSinceChange = 0;
   }

   public final void showAim(int x, int y) {
      aimVisible = true;
      aimX = x;
      aimY = y;
   }

   /* the player is hurt: a red frame */
   public final void showHurt(boolean hit) {
      // The red frame lasts 4 frames, counted down in update.
      hurt = hit ? 4 : 0;
   }

   public final void resetClock() {
      playTime = 0L;
   }

   public final void showWeapon(int slot) {
      weaponSlot = slot;
      framesSinceChange = 0;
   }

   /* the world is held under it as under the pause overlay; the music plays on, as Continue doesn't start it again */
   public final void showGameOver() {
      state = 2;
      game.onSuspend();
   }

   public final void draw(Graphics g) {
      int w = canvas.getWidth();
      int h = canvas.getHeight();
      Font font = GameCanvas.font;
      int row = font.getHeight();
      g.setClip(0, 0, w, h);
      g.setFont(font);
      // The game-over screen replaces the whole HUD, so nothing else is drawn while it shows.
      if (state == 2) {
         g.setColor(0);
         g.fillRect(0, 0, w, h);
         g.setColor(0xFF3300);
         g.drawString("K\u1ebft th\u00fac", w >> 1, h >> 1, Graphics.BASELINE | Graphics.HCENTER);
         g.setColor(0xFFFFFF);
         g.drawString(pauseLabels[0], 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
         g.drawString(pauseLabels[2], w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
         return;
      }
      if (hurt > 0) {
         g.setColor(0xFF0000);
         g.drawRect(0, 0, w - 1, h - 1);
         g.drawRect(1, 1, w - 3, h - 3);
      }
      int cx = w >> 1;
      int cy = h >> 1;
      // The crosshair gap is 9 px right after a kick of 3 and shrinks by 2 per frame back to 3.
      int r = 3 + 2 * kick;
      g.setColor(0xFFFFFF);
      g.drawLine(cx - r - 5, cy, cx - r, cy);
      g.drawLine(cx + r, cy, cx + r + 5, cy);
      g.drawLine(cx, cy - r - 5, cx, cy - r);
      g.drawLine(cx, cy + r, cx, cy + r + 5);
      if (aimVisible) {
         g.setColor(0xFF0000);
         g.drawRect(aimX - 6, aimY - 6, 12, 12);
      }
      long seconds = playTime / 1000L;
      g.setColor(0xFFFFFF);
      // For example, 125 s shows as "2:05".
      g.drawString(seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60, 2, 2, Graphics.TOP | Graphics.LEFT);
      // Arena mode (1) shows the score; story mode shows kills.
      g.drawString((mode == 1 ? score : kills) + "", w - 2, 2, Graphics.TOP | Graphics.RIGHT);
      g.drawString("+" + health, 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("[" + armor + "]", 2, h - 2 - row, Graphics.BOTTOM | Graphics.LEFT);
      // no count while the weapon in hand is put away: ammo is the new weapon's once it comes out (takeOut)
      String count = weaponSlot == 0 || PlayerController.instance.currentWeapon.state == 8 ? "" : " " + (weaponSlot == 4 ? shots : ammo);
      g.setColor(framesSinceChange < 10 ? 0xFFDD00 : 0xFFFFFF);
      g.drawString(weaponNames[weaponSlot] + count, w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
      if (weaponSlot == 4 && throwPower > 100) {
         g.setColor(0xFF9900);
         g.fillRect(w - 42, h - 6 - 2 * row, (throwPower - 100) / 2, 4);
      }
      subtitle.paint(g);
      if (game.state == 8) {
         // The three choices, each row + 6 high, are centred vertically on a black box over the
         // middle half of the width.
         int top = (h - 3 * (row + 6)) >> 1;
         g.setColor(0);
         g.fillRect(w >> 2, top - 6, w >> 1, 3 * (row + 6) + 12);
         for (int i = 0; i < 3; i++) {
            g.setColor(i == selected ? 0xFFDD00 : 0xFFFFFF);
            g.drawString(pauseLabels[i], w >> 1, top + i * (row + 6), Graphics.TOP | Graphics.HCENTER);
         }
      }
   }
}
