package unnamed;

import static org.junit.Assert.assertTrue;

/* the MIDlet started headless once per JVM, as the emulator starts it; the tests then drive its frames */
final class TestGame {
   static GameLevelScreen boot() throws Exception {
      // Starts the MIDlet only once per JVM; later test classes reuse it.
      if (GameCore.instance == null) {
         org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "unnamed.GameMidlet" });
      }
      long end = System.currentTimeMillis() + 20000;
      while (!(GameCanvas.currentScreen instanceof MenuScreen && GameCore.instance != null && GameCore.instance.player != null)) {
         assertTrue("menu shown and boot done", System.currentTimeMillis() < end);
         Thread.sleep(50);
      }
      // Stops the canvas loop so only the tests advance frames; the sleep gives the loop time to
      // notice.
      Game.canvas.running = false;
      Thread.sleep(300);
      return (GameLevelScreen) GameCore.instance;
   }

   /* a new story game's first level, running */
   static GameLevelScreen storyLevel() throws Exception {
      GameLevelScreen game = boot();
      game.setGameMode((byte) 0);
      game.startLevel(0);
      long end = System.currentTimeMillis() + 30000;
      // The loop is stopped, so the state machine is stepped here.
      while (game.state != 7) {
         assertTrue("level running " + game.state, System.currentTimeMillis() < end);
         game.runStateMachine();
         Thread.sleep(20);
      }
      return game;
   }
}
