package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/* the level file, the checkpoint and the purchase module, through the game's own load and save code */
public class LevelDataTest {
   private static GameLevelScreen game;

   @BeforeClass
   public static void boot() throws Exception {
      game = TestGame.boot();
   }

   private static void play() throws InterruptedException {
      // Up to 250 frames of 20 ms, about five seconds; it stops early in state 7 or 33 and never
      // fails by itself, so callers assert the state.
      for (int i = 0; i < 250 && game.state != 7 && game.state != 33; i++) {
         Game.canvas.readKeys();
         game.runStateMachine();
         Thread.sleep(20);
      }
   }

   /* a story game from the menu: 0 new game, 1 Continue */
   private static void story(int startMode) throws InterruptedException {
      game.setGameMode((byte)0);
      game.startLevel(startMode);
      play();
   }

   @Test
   public void checkpointComesBackThroughContinue() throws Exception {
      story(0);
      assertEquals(7, game.state);
      PlayerController pc = PlayerController.instance;
      pc.stats.health = 42;
      pc.stats.armor = 17;
      pc.ak47.ammo = 9;
      pc.positionVector[0] = 123f;
      pc.stats.lives = 2;
      PlayerController.hasRifle = true;
      game.saveCheckpoint(false);
      // The values are changed after the save so that those read back through Continue can only
      // come from the checkpoint.
      pc.stats.health = 100;
      pc.stats.armor = 100;
      pc.ak47.ammo = 30;
      pc.stats.lives = 0;
      PlayerController.hasRifle = false;
      pc.positionVector[0] = 0f;

      game.quitToMenu();
      play();
      assertEquals(33, game.state);
      new MenuScreen(Game.canvas);
      assertTrue(game.checkpointSaved);
      assertEquals("one", game.savedLevelName);
      pc.removed = false;   // as in a program just started: the player gets its weapons in the level's start
      pc.currentWeapon = pc.mp5 = null;
      pc.rifle = null;
      pc.ak47 = null;
      story(1);
      assertEquals(7, game.state);
      assertEquals("one", game.currentLevel.objectName);
      assertEquals("the HUD's ammo", pc.currentWeapon.ammo, Hud.instance.ammo);
      assertEquals(42, pc.stats.health);
      assertEquals(17, pc.stats.armor);
      assertEquals(9, pc.ak47.ammo);
      assertEquals(123f, pc.positionVector[0], 0.01f);
      assertEquals(2, pc.stats.lives);
      assertTrue(PlayerController.hasRifle);
      game.startNextLevel();   // the exit zone: the next level is not a continued one
      play();
      assertEquals("two", game.currentLevel.objectName);
      assertEquals(pc.startX, pc.positionVector[0], 0.01f);
      for (int i = 0; i < 60; i++) {   // the player's nav mesh is looked up again each second
         Game.currentTime = System.currentTimeMillis();
         game.runStateMachine();
         Thread.sleep(25);
      }
      // 60 frames of 25 ms run about 1.5 seconds, longer than the one-second lookup, so the mesh
      // found here and the player's must match.
      assertSame(game.findNavMesh(pc.positionVector[0], pc.positionVector[2]), pc.navMesh);
      game.quitToMenu();
      play();
   }

   @Test
   public void anExitZoneStartsTheNextLevelWithItsSpawnerWaiting() throws Exception {
      story(0);
      game.skipCutscene();   // the intro skipped
      ExitZone exit = (ExitZone) game.map.exits.elementAt(0);
      PlayerController.instance.setPosition(exit.positionVector[0], exit.positionVector[1], exit.positionVector[2]);
      game.runStateMachine();   // the player's step into the exit zone
      assertEquals("two", game.currentLevel.objectName);
      play();
      Spawner spawner = (Spawner) game.map.enemies.elementAt(0);
      assertFalse("its enemy waits for the spawn delay", ((Entity) spawner.items.elementAt(0)).active);
      game.quitToMenu();
      play();
   }

   @Test
   public void aSpawnerWhoseItemsAreAllUnknownLoadsEmpty() throws Exception {
      story(0);
      SceneLoader scene = new SceneLoader(game, game.map);   // a resident scene with a spawner of a name no scene has
      scene.name = "/map/kept.sia";
      scene.flags |= 0x20000000000L;
      scene.sceneObjects = new java.util.Vector();
      Spawner spawner = new Spawner();
      spawner.items.addElement("nobody");
      scene.sceneObjects.addElement(spawner);
      game.currentLevel.resources.addElement(scene);
      game.map.loadLevel("/map/kept.sia", null, game.currentLevel.resource.navMeshPath);
      // The scene is taken off the level's resources right after the load, so later loads do not
      // pick it up.
      game.currentLevel.resources.removeElement(scene);
      assertSame(spawner, game.map.enemies.elementAt(0));
      assertEquals(0, spawner.items.size());
      game.quitToMenu();
      play();
   }

   private static void storyCheckpointAt(float x) throws InterruptedException {
      story(0);
      PlayerController.instance.positionVector[0] = x;
      game.saveCheckpoint(false);
      PlayerController.instance.positionVector[0] = 0f;
   }

   @Test
   public void restartAfterACheckpointGoesBackToIt() throws Exception {
      storyCheckpointAt(77f);
      // The position is moved to 5 after each restart, so the next restart has to bring it back to
      // 77.
      for (int i = 0; i < 2; i++) {   // each restart, not only the first
         game.restartLevel();   // "Choi lai" on the pause overlay
         play();
         assertEquals(7, game.state);
         assertEquals(77f, PlayerController.instance.positionVector[0], 0.01f);
         PlayerController.instance.positionVector[0] = 5f;
      }
      game.startNextLevel();   // and a checkpoint late in level two
      play();
      // 600000 ms is ten minutes; the later restart has to reset the clock below it.
      Hud.instance.playTime = 600000L;
      game.saveCheckpoint(false);
      game.quitToMenu();
      play();
      story(0);   // a new game: its restart goes to the level's start, not to the last game's checkpoint
      game.restartLevel();
      play();
      assertEquals(PlayerController.instance.startX, PlayerController.instance.positionVector[0], 0.01f);
      game.startNextLevel();   // nor in level two before its checkpoint
      play();
      game.restartLevel();
      play();
      assertTrue("the clock starts again", Hud.instance.playTime < 600000L);
      game.quitToMenu();
      play();
   }

   @Test
   public void continueKeepsTheCheckpointThroughAnInterruptionAndAnArena() throws Exception {
      storyCheckpointAt(55f);
      PlayerController.instance.positionVector[0] = 66f;
      Game.canvas.hideNotify();   // level one keeps no checkpoint (its intro is not saved): a call saves nothing
      game.quitToMenu();
      play();
      game.setGameMode((byte)1);
      game.setArenaIndex((byte)0);
      game.startLevel(0);
      play();
      assertEquals("arena_1", game.currentLevel.objectName);
      Game.canvas.hideNotify();   // a call comes in: the arena pauses and saves nothing
      assertEquals(8, game.state);
      game.quitToMenu();
      play();
      new MenuScreen(Game.canvas);
      assertTrue(game.checkpointSaved);
      assertEquals("one", game.savedLevelName);
      story(1);
      assertEquals(55f, PlayerController.instance.positionVector[0], 0.01f);
      game.quitToMenu();
      play();
   }

   @Test
   public void spawnersFollowThePlayerInTheLevelRecord() throws Exception {
      story(0);
      Spawner spawner = new Spawner();
      Entity item = new Mob();
      item.uses = 4;
      spawner.items.addElement(item);
      spawner.slots.addElement(new SpawnSlot(spawner));
      spawner.slots.addElement(null);
      game.map.enemies.addElement(spawner);
      game.currentLevel.save();
      // The item's uses and the second slot are altered after the save; loadCheckpoint has to
      // bring back 4 and the null slot.
      item.uses = 0;
      spawner.slots.setElementAt(new SpawnSlot(spawner), 1);
      game.currentLevel.loadCheckpoint();
      // The spawner is taken off the enemy list again before quitting, leaving the list as the
      // level loaded it.
      game.map.enemies.removeElement(spawner);
      game.quitToMenu();
      play();
      assertEquals(4, item.uses);
      assertNotNull(spawner.slots.elementAt(0));
      assertNull(spawner.slots.elementAt(1));
   }

   @Test
   public void levelFileGivesItsPartsAndDropsThemOnUnload() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // Seven header bytes, skipped by skipHeader; then the level's scene, overlay and nav paths,
      // an entry count of 1 with an alias and three paths, and two trailing zero ints.
      out.write(new byte[7]);
      out.writeUTF("/map/a_scene.sia");
      out.writeUTF("");
      out.writeUTF("/map/a_nav.sia");
      out.writeInt(1);
      out.writeUTF("cellar");
      out.writeUTF("/map/b_scene.sia");
      out.writeUTF("/map/b_over.sia");
      out.writeUTF("/map/b_nav.sia");
      out.writeInt(0);
      out.writeInt(0);
      Level level = new Level("x", "/map/x.sia", true, "y");
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
      BinaryUtils.skipHeader(in);
      level.readLevel(in);

      assertEquals("/map/a_scene.sia", level.resource.path);
      assertEquals("", level.resource.overlayPath);
      assertEquals("/map/a_nav.sia", level.resource.navMeshPath);
      ResourceEntry part = (ResourceEntry)level.entries.elementAt(0);
      assertEquals("cellar", part.alias);
      assertEquals("/map/b_over.sia", part.overlayPath);
      assertEquals("/map/b_nav.sia", part.navMeshPath);
      level.unload();
      assertNull(level.resource);
      assertEquals(0, level.entries.size());
   }

   @Test
   public void purchaseAnswersUnpaidAndStatsPersist() {
      game.initSession((byte)0);
      assertEquals(SessionLoader.UNPAID, game.readSetting(0));

      GameSession.bestScore = 1234;
      GameSession.coins = 56;
      game.markReady();
      game.beginTransaction();
      // The statics are zeroed after beginTransaction, so the 1234 and 56 read back below must
      // come from what it stored, not from the live fields.
      GameSession.bestScore = 0;
      GameSession.coins = 0;
      GameSession.soundOn = false;
      assertTrue(game.isReady());
      assertEquals(1234, game.getLevelHeight());
      assertEquals(56, game.getTileCount());
   }
}
