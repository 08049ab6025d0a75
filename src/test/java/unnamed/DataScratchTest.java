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
      while (!(GameCanvas.nextScreen != null && GameCore.instance.level != null)) {
         Thread.sleep(50);
      }
      GameLevelScreen game = (GameLevelScreen) GameCore.instance;
      Game.canvas.running = false;
      Thread.sleep(300);
      System.out.println("RMS stores: " + java.util.Arrays.toString(javax.microedition.rms.RecordStore.listRecordStores()));
      game.setGameMode((byte) 0);
      game.startLevel(0);
      for (int i = 0; i < 200 && game.state != 7; i++) {
         Game.canvas.readKeys();
         game.runStateMachine();
         Thread.sleep(20);
         if (i % 20 == 0) System.out.println("state " + game.state);
      }
      System.out.println("final state " + game.state + " level " + (game.currentLevel == null ? null : game.currentLevel.objectName));
      PlayerController pc = PlayerController.instance;
      System.out.println("pc " + pc + " pos " + pc.positionVector[0] + "," + pc.positionVector[2] + " h " + pc.stats.health + " a " + pc.stats.armor + " ak " + (pc.ak47 == null ? -1 : pc.ak47.ammo));
      System.out.println("enemies " + game.map.enemies.size());
      pc.stats.health = 42; pc.stats.armor = 17;
      game.onFocusChanged(false);
      System.out.println("RMS stores: " + java.util.Arrays.toString(javax.microedition.rms.RecordStore.listRecordStores()));
      game.onResume();
      for (int i = 0; i < 5; i++) { game.runStateMachine(); }
      System.out.println("after quit state " + game.state + " screen " + GameCanvas.nextScreen);
      MenuScreen m = new MenuScreen(Game.canvas);
      System.out.println("saved " + game.savedFlag + " " + game.savedLevelName);
      game.setGameMode((byte) 0);
      game.startLevel(1);
      for (int i = 0; i < 200 && game.state != 7; i++) {
         Game.canvas.readKeys();
         game.runStateMachine();
         Thread.sleep(20);
      }
      System.out.println("final state " + game.state + " level " + (game.currentLevel == null ? null : game.currentLevel.objectName));
      System.out.println("pc " + pc + " pos " + pc.positionVector[0] + "," + pc.positionVector[2] + " h " + pc.stats.health + " a " + pc.stats.armor + " ak " + (pc.ak47 == null ? -1 : pc.ak47.ammo));
   }
}
