package unnamed;

import com.sodita.engine.framework.IUMidletBase;

import javax.microedition.lcdui.Graphics;

/* base of the game: the values the loop, the canvas and the level share */
public abstract class Game implements IUMidletBase.Session {
   public static GameCore instance;
   public static GameCanvas canvas;
   public static long currentTime;
   /* keys of this frame: just pressed, just released, held */
   public static int keysPressed;
   public static int keysReleased;
   public static int keysHeld;
   /* key mask of the last press, for the menus and the pause overlay */
   public static int pendingKey;
   public static int timeScale = 100;
   public static int triggerMode;
   /* 0 story, 1 arena */
   public static byte mode;
   /* a new story game: inventory back to the start values */
   public static boolean newGame;

   public ProgressScreen progress;
   public ConfigFile gameConfig;
   public ConfigFile launchConfig;
   public ResourceIndex checker;
   public GameSession session;
   public boolean resumed;
   public String currentLevelName;
   public boolean keysChanged;
   public boolean skipSpawn;
   public int startRifleAmmo = 5;
   public int startAkAmmo = 30;
   public int startMp5Ammo = 30;
   public int startGrenades = 3;
   public int startArmor = 100;
   public int screenX;
   public int screenY;
   public int screenW;
   public int screenH;
   public int screenFlags;

   /**
    * Registers this instance as the framework's session, so the last Game constructed is the one
    * used.
    */
   public Game() {
      IUMidletBase.a = this;
   }

   /* continuing a saved game */
   public boolean d() {
      return resumed;
   }

   /**
    * Called once per frame by GameCanvas.run, after the keys are read and before updateHud and the
    * repaint.
    */
   protected abstract void runStateMachine();

   /**
    * Called from GameCanvas.paint for every repaint, including the one forced by serviceRepaints
    * each frame.
    */
   public abstract void paintState(Graphics g);

   public void updateHud() {
   }

   public void onPointerPressed(int x, int y) {
   }

   public void onPointerReleased(int x, int y) {
   }
}
