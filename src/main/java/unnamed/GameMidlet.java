package unnamed;

import com.sodita.engine.framework.IUMidletBase;

import javax.microedition.lcdui.Display;

/* the start: the canvas, the game and its frame loop */
public final class GameMidlet extends IUMidletBase {
   private GameCanvas canvas;
   private GameLevelScreen game;
   private Thread loop;

   protected final void startApp() {
      // The game and the canvas are built once; a later startApp after pauseApp reuses them.
      if (game == null) {
         game = new GameLevelScreen();
         canvas = new GameCanvas(game);
         game.createProgressScreen();
      }
      Display.getDisplay(this).setCurrent(canvas);
      // running is false after pauseApp or destroyApp, so a resume starts a new loop thread. The
      // old thread leaves on its next check of running.
      if (!canvas.running) {
         canvas.running = true;
         final Thread last = loop;   // a paused loop still in its sleep ends, or plays on, before this one runs
         loop = new Thread() {
            public void run() {
               try {
                  if (last != null) {
                     last.join();
                  }
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
               canvas.run();
            }
         };
         loop.start();
      }
   }

   protected final void pauseApp() {
      // The loop stops after the frame in progress.
      canvas.running = false;
   }

   protected final void destroyApp(boolean unconditional) {
      canvas.running = false;
   }

   /* only story levels keep a checkpoint to read back */
   public final boolean shouldRestore() {
      return Game.mode == 0;
   }

   /* 0: what follows the story intro - the first story level */
   public final Component getScreen(int index) {
      // The index is ignored. The null result clears GameCanvas.currentScreen when IntroScreen
      // hands over.
      game.startLevel(0);
      return null;
   }
}
