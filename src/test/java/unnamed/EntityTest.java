package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/* level objects built in code, placed in a SceneWorld and driven by its ticks */
public class EntityTest {
   private static GameCore core;
   private static PlayerController player;
   private SceneWorld world;

   /**
    * Tests swap these on the shared core; restore() puts them back after the class.
    */
   private static SceneWorld savedStage;
   private static LevelLoader savedMap;
   private static byte savedState;

   @BeforeClass
   public static void boot() throws Exception {
      core = TestGame.boot();
      player = PlayerController.instance;
      savedStage = core.stage;
      savedMap = core.map;
      savedState = core.state;
      // Weapon's constructor reads Hud.instance.aimBounds, so a Hud must exist before weapons
      // load.
      if (Hud.instance == null) {
         new Hud(Game.canvas, (GameLevelScreen) core);
      }
   }

   @AfterClass
   public static void restore() {
      core.stage = savedStage;
      SceneWorld.instance = savedStage;
      core.map = savedMap;
      core.state = savedState;
      core.exitZone = null;
      player.inputCount = 0;
      player.stats.health = 100;
   }

   @Before
   public void freshWorld() {
      core.state = 7;
      world = new SceneWorld(core);
      core.stage = world;
      core.map = new LevelLoader(core);
      // One box covers every position the tests use, so region lookups find a floor.
      Region floor = new Region();
      floor.minX = floor.minZ = -2000;
      floor.maxX = floor.maxZ = 2000;
      floor.minY = -100;
      floor.maxY = 500;
      world.regions.addElement(floor);
      player.setPosition(0, 0, 0);
      player.stats.health = 100;
      player.stats.armor = 0;
      player.inputCount = 0;
      Effects.clearEffects();
   }

   private void tick(int times) throws InterruptedException {
      for (int i = 0; i < times; i++) {
         // The sleep moves the wall clock between ticks for code timed by
         // System.currentTimeMillis.
         Thread.sleep(2);
         world.tick(core, 40);
      }
   }

   private Mob mob(float z, long bits) {
      Mob m = new Mob();
      m.flags = 0x1000L | 0x100000L | 0x80L;
      m.behaviourFlags = bits;
      m.setPosition(0, 0, z);
      world.addEntity(m);
      return m;
   }

   /**
    * Writes values in readExtra order: Integer and Float take 4 bytes, Byte and Boolean 1, and
    * anything else must be a String.
    */
   private static DataInputStream data(Object[] values) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < values.length; i++) {
         Object v = values[i];
         if (v instanceof Integer) out.writeInt(((Integer) v).intValue());
         else if (v instanceof Float) out.writeFloat(((Float) v).floatValue());
         else if (v instanceof Byte) out.writeByte(((Byte) v).byteValue());
         else if (v instanceof Boolean) out.writeBoolean(((Boolean) v).booleanValue());
         else out.writeUTF((String) v);
      }
      return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
   }

   /**
    * Reads the private MobAi.flags by reflection, so renaming that field breaks these tests.
    */
   private static long behaviour(Mob m) throws Exception {
      java.lang.reflect.Field f = MobAi.class.getDeclaredField("flags");
      f.setAccessible(true);
      return f.getLong(m.ai);
   }

   @Test
   public void enemyWakesShootsThePlayerAndDies() throws Exception {
      Mob m = mob(100, 2);
      tick(3);
      assertTrue(m.active);
      assertEquals(1, world.activeCount);
      assertFalse(m.ai.started);
      m.wake(0);
      tick(3);
      assertTrue(m.ai.started);
      assertEquals(1, m.stateId);
      // The mob at z 100 turns to face the player at the origin.
      assertEquals(-1.0F, m.baseDir[2], 0.001F);
      Effects.Trail shot = null;
      for (int i = 0; i < 50 && shot == null; i++) {
         // Restarting running timers at 0 skips their waits, so the shot comes within 50 ticks.
         if (m.ai.stateTimer.isRunning()) m.ai.stateTimer.start(0);
         if (m.ai.sequenceTimer.isRunning()) m.ai.sequenceTimer.start(0);
         tick(1);
         for (int k = 0; k < 10; k++) {
            if (Effects.instance.particles[k].active && !Effects.instance.particles[k].fromPlayer) shot = Effects.instance.particles[k];
         }
      }
      assertNotNull("fires", shot);
      shot.update();
      // One enemy shot costs 12 of the 100 health.
      assertEquals(88, player.stats.health);

      int count = world.activeCount;
      m.changeHealth(-1000, false);
      assertEquals(32, m.state);
      // waitTimer is cut the same way, so the death finishes within 5 ticks.
      for (int i = 0; i < 5; i++) {
         if (m.waitTimer.isRunning()) m.waitTimer.start(0);
         tick(1);
      }
      assertFalse(m.active);
      assertFalse(m.alive);
      assertEquals(count - 1, world.activeCount);
      tick(2);
      assertFalse("dead stays dead", m.active);
   }

   @Test
   public void enemyOfASpawnerDiesWhenShotWithThePlayersMp5() throws Exception {
      Weapon mp5 = (Weapon) GameObject.loadObject(core, "/entities/MP5.sia");
      mp5.onEnter();
      mp5.onExit();
      // Seven rounds fit the clip, so the one shot below leaves 6.
      mp5.setTotalAmmo(7);
      boolean updating = core.updating;
      NavMesh mesh = player.navMesh;
      player.navMesh = new NavMesh();   // the mesh the player stands on, as in a level
      player.navMesh.loadFromResource("/map/level_arena_1_nav.sia");
      player.currentWeapon = mp5;
      player.inputEnabled = true;
      player.state = 2;
      core.updating = true;
      Spawner s = new Spawner();
      s.flags |= 0x80L;
      s.readExtra(data(new Object[] { 0, 0x8000 | 0x2000, 1, 0, 0, 0, "group" }));
      Mob m = mob(-100, 0);
      m.maxHealth = 50;
      m.controller = s;
      s.items.addElement(m);
      s.onEnter();
      core.map.enemies.addElement(s);
      // finally restores the shared player even when an assertion fails.
      try {
         for (int i = 0; i < 8 && !m.ai.started; i++) {
            Thread.sleep(2);
            core.updateFrame();
         }
         assertTrue(m.ai.started);
         assertEquals(1, s.aliveCount);
         assertEquals(1, world.activeCount);
         int score = player.score;
         Game.keysPressed = Game.keysHeld = 0x80;   // FIRE pressed: the player's own fire path
         core.updateFrame();
         Game.keysPressed = Game.keysHeld = 0;
         assertEquals(6, mp5.ammo);
         assertEquals(32, m.state);
         assertEquals("a point a kill", score + 1, Hud.instance.score);
         // Allows up to 3 s of real time for the death to finish.
         long end = System.currentTimeMillis() + 3000;
         while (m.active && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            core.updateFrame();
         }
         assertFalse(m.alive);
         assertEquals("counted by its spawner", 0, s.aliveCount);
         assertEquals(0, world.activeCount);
      } finally {
         player.currentWeapon = null;
         player.navMesh = mesh;
         core.updating = updating;
      }
   }

   @Test
   public void aMoveEndsOnThePlayersBodyOrWhenHeldOrPushedPastItsPoint() throws Exception {
      Mob m = mob(60, 0);
      m.moveTo(0, 0, 0, 4.0f);
      m.contacts.addElement(player);   // the player's body in the way, 60 units short of the aim
      assertTrue(m.collidesWithOthers());
      assertFalse("landed", m.updateMove());
      assertEquals(0, m.collisionFlags & 8);
      Mob w = mob(-60, 0);
      w.moveTo(0, 0, 0, 4.0f);
      assertTrue(w.updateMove());
      assertFalse("held still by a wall", w.updateMove());
      w.moveTo(0, 0, 0, 4.0f);
      w.setPosition(30, 0, 10);   // slid aside along an obstacle, past the point
      assertFalse("gone past", w.updateMove());
   }

   @Test
   public void aiChoosesItsBehaviourByBitsAndDistance() throws Exception {
      // Rows are {behaviour bits, z distance, expected low five bits}; for example, bits 2|4 give
      // 2 at 200 units but 4 at 40.
      long[][] cases = { { 1 | 2 | 8, 200, 8 }, { 2 | 4, 200, 2 }, { 2 | 4, 40, 4 }, { 0x10, 200, 0x10 }, { 0x10 | 1, 200, 1 } };
      for (int i = 0; i < cases.length; i++) {
         // @Before runs once per method, so each case rebuilds its world here.
         freshWorld();
         Mob m = mob(cases[i][1], cases[i][0]);
         tick(1);
         m.wake(0);
         tick(2);
         assertEquals("case " + i, cases[i][2], behaviour(m) & 0x1f);
      }
   }

   @Test
   public void spawnerKeepsItsAliveAndTotalLimits() throws Exception {
      Spawner s = new Spawner();
      s.flags |= 0x80L;
      // Per the assertions below, this record sets an alive limit of 2 and a total of 3.
      s.readExtra(data(new Object[] { 0, 0x4000 | 0x8000 | 0x2000, 2, 3, 0, 0, 0, "group" }));
      Mob[] items = { new Mob(), new Mob(), new Mob() };
      for (int i = 0; i < 3; i++) {
         items[i].flags = 0x1000L | 0x100000L;
         items[i].controller = s;
         s.items.addElement(items[i]);
      }
      long now = Game.currentTime;
      Game.currentTime = 1798000000000L;   // a day whose milliseconds overflow an int: the spawn clock starts with the level
      s.onEnter();
      for (int i = 0; i < 5; i++) s.tick(core, 40);
      assertEquals(2, s.aliveCount);
      assertTrue(items[0].active && items[1].active && !items[2].active);
      assertSame(s, items[0].controller);
      items[0].die();
      assertEquals(1, s.aliveCount);
      for (int i = 0; i < 3; i++) s.tick(core, 40);
      assertTrue(items[2].active);
      assertEquals(2, s.aliveCount);
      // Flag 0x80 clears once the total has been spawned.
      assertEquals(0L, s.flags & 0x80L);
      items[1].die();
      for (int i = 0; i < 3; i++) s.tick(core, 40);
      // The clock is restored before the assertion, so a failure cannot leak the shifted time.
      Game.currentTime = now;
      // Item 1 is not replaced because the third spawn used up the total of 3.
      assertEquals("total reached", 1, s.aliveCount);
   }

   @Test
   public void spawnerBringsAKilledItemBackUntilItsTotal() throws Exception {
      Spawner s = new Spawner();
      s.flags |= 0x80L;
      s.readExtra(data(new Object[] { 0, 0x8000 | 0x2000, 2, 1000, 0, 0, "group" }));
      Mob m = new Mob();
      m.flags = 0x1000L | 0x100000L;
      m.controller = s;
      s.items.addElement(m);
      long now = Game.currentTime;
      s.onEnter();
      // Two spawns succeed and the third one below is refused.
      for (int round = 0; round < 2; round++) {
         Game.currentTime += 1000;   // one respawnDelay after the start or the last spawn
         for (int i = 0; i < 3; i++) s.tick(core, 40);
         assertTrue("spawned " + round, m.active);
         m.die();
      }
      Game.currentTime += 1000;
      for (int i = 0; i < 3; i++) s.tick(core, 40);
      Game.currentTime = now;
      assertFalse("total reached", m.active);
   }

   @Test
   public void worldCountsOnlyActiveActorsOut() throws Exception {
      Mob dead = mob(100, 0);
      Mob marker = mob(-100, 0);
      marker.flags |= 0x1e0000000L;   // in a disabled group: never spawned
      tick(1);
      assertEquals(1, world.activeCount);
      dead.die();
      assertEquals(0, world.activeCount);
      // Removing a dead or never-spawned actor does not lower the count again.
      world.removeEntity(dead);
      world.removeEntity(marker);
      assertEquals(0, world.activeCount);
   }

   @Test
   public void worldLayerListTakesEachNewCount() {
      final int[] drawn = { 0 };
      GameObject far = new GameObject() {
         public void draw(Engine engine) {
            drawn[0]++;
         }
      };
      far.flags = 9L;
      far.layer = 2;
      world.setLayerCount(3);
      // Shrinking to one layer drops layer 2, so the add below is not drawn.
      world.setLayerCount(1);
      world.addEntity(far);   // no third layer now
      // The override ignores its engine argument, so null is passed.
      world.render(null);
      assertEquals(0, drawn[0]);
      world.setLayerCount(3);
      world.addEntity(far);
      world.render(null);
      assertEquals(1, drawn[0]);
   }

   @Test
   public void knifeWithoutMuzzleFlashIsDestroyed() {
      Weapon knife = (Weapon) GameObject.loadObject(core, "/entities/knife.sia");
      knife.destroy();
      // Weapon.destroy skips a null effect.
      assertNull(knife.effect);
   }

   @Test
   public void spawnerWithoutATotalSpawnsUpToItsAliveLimit() throws Exception {
      Spawner s = new Spawner();
      s.flags |= 0x80L;
      // With a total of 0, spawning stops at the alive limit and flag 0x80 stays set.
      s.readExtra(data(new Object[] { 0, 0x4000 | 0x2000, 2, 0, 0, 0, "group" }));
      Mob[] items = { new Mob(), new Mob() };
      for (int i = 0; i < 2; i++) {
         items[i].flags = 0x1000L | 0x100000L;
         items[i].controller = s;
         s.items.addElement(items[i]);
      }
      s.onEnter();
      for (int i = 0; i < 5; i++) s.tick(core, 40);
      assertEquals(2, s.aliveCount);
      assertTrue(items[0].active && items[1].active);
      assertTrue((s.flags & 0x80L) != 0);
   }

   @Test
   public void spawnerPlacesItsFirstItemOnEntryPastAUsedSlot() throws Exception {
      Spawner s = new Spawner();
      s.readExtra(data(new Object[] { 0, 0x2000, 1000, 0, 0, "group" }));
      Mob m = new Mob();
      m.flags = 0x1000L | 0x100000L | 0x100000000L;   // in the level from its start
      m.controller = s;
      s.items.addElement(m);
      s.slots.addElement(null);   // a slot used before the checkpoint
      s.onEnter();
      assertTrue(m.active);
      assertEquals(1, s.aliveCount);
   }

   private TriggerArea trigger(boolean repeatable, int target) throws IOException {
      TriggerArea t = new TriggerArea();
      SceneLoader.loading = true;
      t.readExtra(data(new Object[] { (byte) (repeatable ? 1 : 0), Boolean.FALSE, -50f, -50f, -50f, 50f, 50f, 50f, 1, target, 0 }));
      SceneLoader.loading = false;
      t.flags = 0x100000L | 0x80L;
      world.addEntity(t);
      return t;
   }

   @Test
   public void triggerWakesItsTargetOnceOrAgainAndStartsTheLift() throws Exception {
      Mob a = mob(300, 2);
      a.typeId = 7;
      Mob b = mob(-300, 2);
      b.typeId = 9;
      Lift lift = new Lift();
      lift.typeId = 8;
      lift.flags = 0x100000L;
      world.addEntity(lift);
      TriggerArea once = trigger(false, 7);
      TriggerArea again = trigger(true, 9);
      TriggerArea liftZone = trigger(true, 8);
      world.onCreate();
      tick(3);
      assertTrue(a.ai.started);
      // The one-shot trigger marks itself with bit 0x2000000000, while the repeatable one stays
      // clear.
      assertTrue((once.flags & 0x2000000000L) != 0);
      assertEquals(0L, again.flags & 0x2000000000L);
      player.setPosition(500, 0, 500);
      // This is long enough for the lift to finish its run at y 165.
      tick(166);
      assertTrue(b.ai.started);
      assertEquals(165.0F, lift.positionVector[1], 0.01F);
      assertFalse(lift.active);
      assertEquals(0L, lift.flags & 8L);
      player.setPosition(0, 0, 0);   // back on the switch: the lift has done its run
      tick(3);
      assertEquals(165.0F, lift.positionVector[1], 0.01F);
   }

   @Test
   public void doorOpensForThePlayerAndCloses() throws Exception {
      Door door = new Door();
      SceneLoader.loading = true;
      // 60 is the open height, per the assertion below.
      door.readExtra(data(new Object[] { (byte) 0, (byte) 1, (byte) 2, 60f, 0f, 1f, 1, 2, 3 }));
      SceneLoader.loading = false;
      door.setPosition(20, 0, 20);
      door.flags = 0x100000L | 0x80L;
      door.onCreate();
      world.addEntity(door);
      core.map.doors.addElement(door);
      GameEntity walker = new GameEntity();
      walker.flags |= 0x4000000000000L;
      walker.setPosition(0, 0, 0);
      core.map.updateDoors(walker);
      // It takes 4 ticks to open, then 8 more to close.
      tick(4);
      assertEquals(60.0F, door.positionVector[1], 0.01F);
      tick(8);
      assertEquals(0.0F, door.positionVector[1], 0.01F);
   }

   @Test
   public void eachDoorKeepsTheHitBoxOfItsOwnDirection() throws Exception {
      core.map.objectId = 2;
      Door[] doors = new Door[2];
      for (int i = 0; i < 2; i++) {
         doors[i] = new Door();
         SceneLoader.loading = true;
         // Directions (1, 0) then (0, 1) give the two box orientations.
         doors[i].readExtra(data(new Object[] { (byte) 0, (byte) 1, (byte) 2, 60f, 1f - i, (float) i, 1, 2, 3 }));
         SceneLoader.loading = false;
         doors[i].onCreate();
      }
      GameEntity walker = new GameEntity();
      walker.flags |= 0x4000000000000L;
      walker.setPosition(0, 0, 45);   // inside the first door's 30 x 55 box, outside the second's 55 x 30
      doors[0].tryOpen(walker);
      doors[1].tryOpen(walker);
      assertEquals(2, doors[0].behavior);
      assertEquals(1, doors[1].behavior);
   }

   @Test
   public void mineJumpsAndExplodesNearThePlayer() throws Exception {
      BounceTrap mine = new BounceTrap();
      mine.flags = 0x100000L | 0x80L;
      mine.setPosition(30, 0, 0);
      world.addEntity(mine);
      // 75 * 35 / 65 = 40.38, which casts to 40.
      player.stats.health = (int) (75F * 35F / 65F);   // the blast's damage at 30 units: the player dies of it
      // With no lives left, the blast's kill is final.
      player.stats.lives = 0;
      long end = System.currentTimeMillis() + 5000;
      while (mine.enabled && System.currentTimeMillis() < end) {
         tick(1);
      }
      assertFalse(mine.enabled);
      assertEquals(0, player.stats.health);
      assertEquals("dead", 32, player.state);
      // The player is shared, so its state is reset for later tests.
      player.state = 2;
   }

   @Test
   public void theSideOfThePlayerAUnitStandsOnIsTheSameMaskWhenAskedTwiceInATick() {
      Mob m = mob(-100, 0);
      int side = m.directionIndex(player);
      assertEquals(side, m.directionIndex(player));
      assertEquals(m.canAttack(core, player, side, 0), m.canAttack(core, player, m.directionIndex(player), 0));
   }

   @Test
   public void aFreshAiStateResetsAndItsEmptyPathGivesNoPoint() {
      EntityState s = new EntityState();
      s.reset();
      assertNull(s.cursor.next());
   }

   @Test
   public void aPlacedMobKeepsItsLeapOffsetFromTheLevelData() throws Exception {
      Mob m = new Mob();
      m.readExtra(data(new Object[] { "", 0, 1, 60f, 0f, 0f, 100, 20f }));
      m.spawn();
      assertEquals(60f, m.ai.offsetX, 0f);
   }

   @Test
   public void cutsceneZonePausesThePlayerAndShowsItsSubtitle() throws Exception {
      SequenceBehavior zone = cutsceneZone();
      tick(1);
      // inputCount is 1 while the cutscene holds the player.
      assertEquals(1, player.inputCount);
      assertTrue(Hud.instance.subtitle.active);
      // Ending the line lets the zone finish and release the player.
      Hud.instance.showLine(null, 0);
      tick(3);
      assertEquals(0, player.inputCount);
      assertEquals(0L, zone.flags & 0x80L);
      cutsceneZone();
      tick(1);
      core.resumeLevel();   // paused and resumed in the middle: the lock is let go, and its end keeps the player free
      Hud.instance.showLine(null, 0);
      tick(3);
      assertEquals(0, player.inputCount);
   }

   private SequenceBehavior cutsceneZone() throws IOException {
      SequenceBehavior zone = new SequenceBehavior();
      zone.readExtra(data(new Object[] { (byte) 0, Boolean.FALSE, -50f, -50f, -50f, 50f, 50f, 50f, (byte) 1, 1,
            "Hello", 0, -1, 0, 0, -1 }));
      zone.flags = 0x100000L | 0x80L;
      world.addEntity(zone);
      return zone;
   }

   @Test
   public void exitZoneHandsTheNextPartToTheGame() {
      ExitZone exit = new ExitZone();
      exit.flags |= 0x80L;
      exit.x = exit.y = exit.z = 40;
      exit.destination = new ResourceEntry(null);
      core.map.exits.addElement(exit);
      GameEntity walker = new GameEntity();
      walker.flags |= 0x4000000000000L;
      walker.alive = true;
      walker.setPosition(10, 0, 10);
      // One frame is enough for the exit to reach the game.
      walker.updateFrame();
      assertSame(exit, core.exitZone);
      assertEquals(2, core.state);
   }
}
