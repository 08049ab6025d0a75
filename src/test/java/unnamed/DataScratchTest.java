package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

public class DataScratchTest {
   @Test
   public void scratch() throws Exception {
      if (GameCore.instance == null) {
         org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "unnamed.GameMidlet" });
      }
      long end = System.currentTimeMillis() + 20000;
      while (!(GameCanvas.nextScreen instanceof MenuScreen && GameCore.instance.level != null)) {
         if (System.currentTimeMillis() > end) { System.out.println("inst " + GameCore.instance + " screen " + GameCanvas.nextScreen + " level " + (GameCore.instance == null ? null : GameCore.instance.level) + " state " + (GameCore.instance == null ? -1 : GameCore.instance.state)); fail(); }
         Thread.sleep(50);
      }
      GameLevelScreen game = (GameLevelScreen) GameCore.instance;
      Game.canvas.running = false;
      Thread.sleep(300);
      System.out.println("RMS stores: " + java.util.Arrays.toString(javax.microedition.rms.RecordStore.listRecordStores()));
      game.setGameMode((byte) 0);
      game.startLevel(0);
      for (int i = 0; i < 400 && game.state != 7; i++) {
         Game.canvas.readKeys();
         game.runStateMachine();
         Thread.sleep(20);
         if (i % 20 == 0) System.out.println("state " + game.state);
      }
      System.out.println("final state " + game.state + " level " + (game.currentLevel == null ? null : game.currentLevel.objectName));
      System.out.println("pc " + PlayerController.instance + " pos " + PlayerController.instance.positionVector[0] + "," + PlayerController.instance.positionVector[2]);
      System.out.println("enemies " + game.map.enemies.size());
   }
}
