package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/* the five registered level files loaded to completion through the game's own state machine: the story chain
   through its exit zones (onCleanup = next level), the arenas from the menu's arena entry */
public class LevelFilesTest {
   private static GameLevelScreen game;

   @BeforeClass
   public static void boot() throws Exception {
      game = TestGame.boot();
   }

   @AfterClass
   public static void quitToMenu() throws Exception {
      game.quitToMenu();
      // Three frames carry the quit through to the menu, which passes the loading screen first.
      for (int i = 0; i < 3; i++) {
         Game.canvas.readKeys();
         game.runStateMachine();
      }
   }

   private static void playing(String name) throws Exception {
      // A 20-second limit, checked each frame, so a level that never reaches state 7 fails the
      // test instead of hanging it.
      long end = System.currentTimeMillis() + 20000;
      while (game.state != 7) {
         assertTrue(name + " loaded", System.currentTimeMillis() < end);
         Game.canvas.readKeys();
         game.runStateMachine();
         Thread.sleep(20);
      }
      assertEquals(name, game.currentLevel.objectName);
      assertTrue(name + " regions", game.stage.regions.size() >= 3);
      assertTrue(name + " nav mesh", game.navMesh.m_triangles.length > 0);
      assertNotNull(name + " player on a floor", game.player.ground);
   }

   private static void collect(Hashtable kinds, Hashtable bits) {
      Vector all = new Vector();
      Vector[] lists = { game.stage.objects, game.stage.actors, game.map.enemies, game.map.exits, game.map.doors };
      for (int i = 0; i < lists.length; i++) {
         for (int k = 0; k < lists[i].size(); k++) {
            GameObject o = (GameObject)lists[i].elementAt(k);
            // Keyed by class name, kinds keeps one object per class, and bits one per distinct
            // behaviourFlags value; only the keys are used.
            kinds.put(o.getClass().getName(), o);
            if (o instanceof Mob) {
               bits.put(new Long(((Mob)o).behaviourFlags), o);
               assertTrue(o.objectName + " acts with the player far off (flee, 0x4, waits for it)", (((Mob)o).behaviourFlags & 0x1b) != 0);
               assertNotNull(o.objectName + " model", o.modelTemplate);
            }
         }
      }
   }

   @Test
   public void everyRegisteredLevelLoadsWithItsObjects() throws Exception {
      Hashtable kinds = new Hashtable();
      Hashtable bits = new Hashtable();
      game.setGameMode((byte)0);
      game.startLevel(0);
      playing("one");
      collect(kinds, bits);
      game.startNextLevel();
      playing("two");
      collect(kinds, bits);
      game.startNextLevel();
      playing("three");
      collect(kinds, bits);
      for (int i = 0; i < 2; i++) {
         // Each arena starts from the menu, index i loading "arena_" + (i + 1).
         game.quitToMenu();
         game.setGameMode((byte)1);
         game.setArenaIndex((byte)i);
         game.startLevel(0);
         playing("arena_" + (i + 1));
         collect(kinds, bits);
      }
      String[] expected = { "Mob", "Spawner", "TriggerArea", "Door", "Lift", "BounceTrap", "RotatingActor",
            "SequenceBehavior", "ExitZone", "SceneNode" };
      for (int i = 0; i < expected.length; i++) {
         // getName gives the class name with its package, hence the "unnamed." prefix.
         assertTrue(expected[i], kinds.containsKey("unnamed." + expected[i]));
      }
      assertTrue("enemies with different behaviours", bits.size() >= 6);
   }
}
