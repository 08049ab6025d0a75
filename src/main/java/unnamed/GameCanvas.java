package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/* the one canvas: screen size, keys, the screen shown in state 33 and the frame loop */
public final class GameCanvas extends Canvas implements Runnable {
   public static int screenWidth;
   public static int screenHeight;
   public static Font font;
   /* keys held, and keys released since the last frame */
   public static int keyState;
   public static int releasedKeys;
   public static Component currentScreen;
   /* key codes of the touch buttons on the bottom edge: left soft key, fire, '*' */
   public static int touchKeyLeft = -6;
   public static int touchKeyMiddle = KEY_NUM5;
   public static int touchKeyRight = KEY_STAR;

   public boolean running;
   private GameCore game;
   private int lastHeld;

   public GameCanvas(GameCore game) {
      this.game = game;
      setFullScreenMode(true);
      screenWidth = getWidth();
      screenHeight = getHeight();
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      Game.canvas = this;
   }

   /**
    * Digits 1..9 are checked before game actions, so a digit that is also a game action gets its
    * digit bit. For example, KEY_NUM5 gives 0x100 << 4 = 0x1000 and KEY_NUM9 gives 0x10000.
    */
   public final int keyMask(int keyCode) {
      if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
         return 0x100 << (keyCode - KEY_NUM1);
      }
      switch (keyCode) {
      case KEY_NUM0:
         return 0x20000;
      case KEY_STAR:
         return 0x40000;
      case KEY_POUND:
         return 0x80000;
      case -6:
         return 1;
      case -7:
         return 2;
      }
      // getGameAction throws IllegalArgumentException for a code it doesn't know; that key then
      // maps to 0.
      try {
         switch (getGameAction(keyCode)) {
         case UP:
            return 0x8;
         case DOWN:
            return 0x10;
         case LEFT:
            return 0x20;
         case RIGHT:
            return 0x40;
         case FIRE:
            return 0x80;
         }
      } catch (IllegalArgumentException e) {
      }
      return 0;
   }

   /* the key snapshot of one frame; a key pressed and released within the frame still counts as just pressed */
   public final void readKeys() {
      // A key held since the last frame is in lastHeld, so it is not "pressed" again. A key
      // pressed and released between frames is only in releasedKeys, so it still counts.
      Game.keysPressed = (keyState | releasedKeys) & ~lastHeld;
      Game.keysReleased = releasedKeys;
      Game.keysHeld = keyState;
      Game.pendingKey |= Game.keysPressed;
      game.keysChanged = (Game.keysPressed | Game.keysReleased) != 0;
      lastHeld = keyState;
      // Releases collect in releasedKeys until this point, so none are lost between frames.
      releasedKeys = 0;
   }

   public final void run() {
      while (running) {
         long start = System.currentTimeMillis();
         Game.currentTime = start;
         readKeys();
         game.runStateMachine();
         game.updateHud();
         repaint();
         serviceRepaints();
         // Sleeps at least 1 ms even when a frame runs over. For example, with stepMs 50, a 70 ms
         // frame sleeps 1 ms and a 20 ms frame sleeps 30 ms.
         long wait = game.stepMs - (System.currentTimeMillis() - start);
         try {
            Thread.sleep(wait > 0 ? wait : 1);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   protected final void paint(Graphics g) {
      game.paintState(g);
   }

   /* a screen of the framework drawn into the given area */
   public final void draw(Graphics g, int x, int y, int w, int h) {
      g.setClip(x, y, w, h);
      if (currentScreen != null) {
         currentScreen.paint(g);
      }
   }

   /**
    * Only the statics change; screens laid out earlier from the old size, such as IntroScreen's
    * text panel, keep their layout.
    */
   protected final void sizeChanged(int w, int h) {
      screenWidth = w;
      screenHeight = h;
   }

   protected final void keyPressed(int keyCode) {
      keyState |= keyMask(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      int mask = keyMask(keyCode);
      // Only a key recorded as held counts as released, so a release with no matching press is
      // ignored.
      releasedKeys |= mask & keyState;
      keyState &= ~mask;
   }

   protected final void pointerPressed(int x, int y) {
      game.onPointerPressed(x, y);
   }

   protected final void pointerReleased(int x, int y) {
      game.onPointerReleased(x, y);
   }

   /* an incoming call or the like pauses a running level, and saves a story one past the first (as the checkpoints do) */
   protected final void hideNotify() {
      // State 7 is a running level; in other states, hiding the canvas does nothing.
      if (game.state == 7) {
         if (Game.mode == 0 && !game.currentLevel.objectName.equals(GameLevelScreen.levelNames[0])) {
            game.saveCheckpoint(false);   // true would show the HUD's red hurt frame
         }
         game.pauseLevel();
      }
   }
}
