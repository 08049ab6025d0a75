package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/* each weapon loaded as PlayerController.loadWeapons does in a running story level, then fired, emptied and
   reloaded frame by frame */
public class WeaponsTest {
   private static GameLevelScreen game;
   private static PlayerController pc;

   @BeforeClass
   public static void startStoryLevel() throws Exception {
      game = TestGame.storyLevel();
      pc = PlayerController.instance;
   }

   @Before
   public void clear() {
      // Each test starts with no actors or effects, so shotDamage and aiming see only its own.
      game.stage.actors.removeAllElements();
      Effects.clearEffects();
   }

   /**
    * Splits the total between clip and reserve: MP5 with 10 gives ammo 7, shots 3.
    */
   private static Weapon load(String file, int total) {
      Weapon w = (Weapon)GameObject.loadObject(game, file);
      w.onEnter();
      w.onExit();
      w.setTotalAmmo(total);
      pc.currentWeapon = w;
      return w;
   }

   /* frames until the weapon is idle again (animations end, timers run out) */
   private static void settle(Weapon w) throws InterruptedException {
      // Steps whichever weapon is current, since a switch hands frames to the next one; fails if
      // not back in state 2 after 500 frames.
      for (int i = 0; i < 500 && (w.state != 2 || w.world.currentWeapon != w); i++) {
         w.world.currentWeapon.update(game, 40);
         w.world.currentWeapon.render(Engine.instance);
         Thread.sleep(5);
      }
      assertEquals(2, w.state);
   }

   private static int shotDamage() {
      // Damage of the first active particle among the first ten; 0 when none is active.
      for (int i = 0; i < 10; i++) {
         if (Effects.instance.particles[i].active) {
            return Effects.instance.particles[i].damage;
         }
      }
      return 0;
   }

   /**
    * Clip 7 with reserve 10 gives ammo 7, shots 3; clip 30 with reserve 12 gives 12 and 0.
    */
   private static void emptyAndReload(Weapon w, int clip, int reserve) throws InterruptedException {
      w.setAmmo(0, reserve, clip);
      assertFalse(w.hasAmmo());
      w.reload();
      assertEquals(32, w.state);
      settle(w);
      assertEquals(Math.min(clip, reserve), w.ammo);
      assertEquals(Math.max(0, reserve - clip), w.shots);
      assertEquals(w.ammo, Hud.instance.ammo);
   }

   @Test
   public void mp5FiresSingleShotsAndReloadsTheClip() throws Exception {
      Mp5 mp5 = (Mp5)load("/entities/MP5.sia", 10);
      assertEquals(7, mp5.ammo);
      assertEquals(3, mp5.shots);
      assertTrue(mp5.isActive());
      mp5.onFire();
      assertEquals(6, mp5.ammo);
      assertEquals(51, shotDamage());
      assertFalse(mp5.canFire());
      settle(mp5);
      emptyAndReload(mp5, 7, 10);
   }

   @Test
   public void ak47FiresAutomaticallyWhileHeld() throws Exception {
      Ak47 ak = (Ak47)load("/entities/AK.sia", 40);
      ak.onFire();
      assertEquals(4, ak.state);
      assertFalse(ak.canFire());
      // Real time must pass before the AK can fire again.
      Thread.sleep(200);
      ak.update(game, 40);
      assertTrue(ak.canFire());
      ak.onFire();
      // A total of 40 loads a clip of 30; two shots leave 28.
      assertEquals(28, ak.ammo);
      assertEquals(34, shotDamage());
      settle(ak);
      emptyAndReload(ak, 30, 12);
   }

   @Test
   public void rifleZoomsInWhenDrawnAndOutWhileReloading() throws Exception {
      SniperRifle rifle = (SniperRifle)load("/entities/rifle.sia", 6);
      rifle.takeOut();
      settle(rifle);
      assertEquals(1, pc.cameraMode);
      rifle.onFire();
      assertEquals(4, rifle.ammo);
      assertEquals(101, shotDamage());
      // A reserve of 3 below a clip of 5 refills only 3 rounds.
      rifle.setAmmo(0, 3, 5);
      rifle.reload();
      assertEquals(2, pc.cameraMode);
      settle(rifle);
      assertEquals(1, pc.cameraMode);
      assertEquals(3, rifle.ammo);
      Hud hud = Hud.instance;
      Hud.instance = null;   // no HUD (disposed with the level) when a reload ends
      rifle.setAmmo(0, 2, 5);
      rifle.reload();
      // Restored even if settle fails, since later tests read Hud.instance.
      try {
         settle(rifle);
      } finally {
         Hud.instance = hud;
      }
      assertEquals(2, rifle.ammo);
   }

   @Test
   public void knifeStrikesTheUnitInReach() throws Exception {
      Knife knife = (Knife)load("/entities/knife.sia", -1);
      Unit near = new Unit();
      near.active = true;
      float[] at = pc.positionVector;
      // Near is 20 units off, within reach; far at 40 is out of it.
      near.setPosition(at[0] + 20, at[1], at[2]);
      Unit far = new Unit();
      far.active = true;
      far.setPosition(at[0] + 40, at[1], at[2]);
      game.stage.actors.addElement(near);
      game.stage.actors.addElement(far);
      assertTrue(knife.hasAmmo());
      knife.onFire();
      assertEquals(50, near.health);
      assertEquals(8, near.state);
      assertEquals(100, far.health);
      settle(knife);
      for (int i = 0; i < 8; i++) {
         knife.update(game, 40);   // the idle animation plays on past its end (it loops)
      }
      knife.onFire();   // the second strike kills: the unit dies instead of chasing
      assertEquals(32, near.state);
      knife.update(game, 40);
      assertEquals("the strike lasts its animation", 4, knife.state);
      settle(knife);
   }

   @Test
   public void grenadeIsArmedOnFireAndCounted() throws Exception {
      Grenade grenade = (Grenade)load("/entities/grenade.sia", 2);
      assertEquals(2, grenade.shots);
      grenade.onFire();
      assertEquals(1, grenade.shots);
      assertEquals(1, Hud.instance.shots);
      for (int i = 0; i < 100 && grenade.state != 64; i++) {
         grenade.update(game, 40);
      }
      assertEquals(64, grenade.state);
      grenade.setTotalAmmo(0);
      assertFalse(grenade.hasAmmo());
   }

   @Test
   public void aimLocksOnTheNearestUnitInTheAimBoxAndLetsGoWhenItLeaves() throws Exception {
      Mp5 mp5 = pc.mp5;
      pc.currentWeapon = mp5;
      GameObject.sharedMatrix.setIdentity();
      GameObject.sharedMatrix.copyFrom(pc.camera.orientation);
      Unit near = new Unit();
      Unit far = new Unit();
      near.active = far.active = true;
      float[] m = MathUtil.targetMatrix;
      GameObject.sharedMatrix.postTranslate(0.0f, 0.0f, -200.0f);   // in line with the crosshair, behind the near one
      GameObject.sharedMatrix.get(m);
      far.setPosition(m[3], m[7] - 13.0f, m[11]);
      // Moving back 100 puts near at 100 ahead, half the distance of far.
      GameObject.sharedMatrix.postTranslate(0.0f, 0.0f, 100.0f);
      GameObject.sharedMatrix.get(m);
      near.setPosition(m[3], m[7] - 13.0f, m[11]);
      // Far is added first, so the lock must pick by distance, not order.
      game.stage.actors.addElement(far);
      game.stage.actors.addElement(near);
      mp5.update(game, 40);
      assertSame(near, mp5.target);
      // 300 to the side takes both out of the aim box.
      near.setPosition(m[3] + 300.0f, m[7], m[11]);
      far.setPosition(m[3] + 300.0f, m[7], m[11]);
      mp5.update(game, 40);
      assertNull(mp5.target);
   }

   @Test
   public void switchingHandsOverToTheNextWeapon() throws Exception {
      Mp5 mp5 = (Mp5)load("/entities/MP5.sia", 7);
      Ak47 ak = (Ak47)load("/entities/AK.sia", 30);
      pc.currentWeapon = mp5;
      mp5.switchTo(ak);
      // Input stays off until the switch finishes.
      assertFalse(pc.inputEnabled);
      settle(ak);
      assertSame(ak, pc.currentWeapon);
      assertTrue(pc.inputEnabled);
   }
}
