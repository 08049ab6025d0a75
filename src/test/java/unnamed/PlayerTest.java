package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/* the player in a running story level: damage and death, weapon cycling, grenade */
public class PlayerTest {
   private static GameLevelScreen game;
   private static PlayerController pc;

   @BeforeClass
   public static void startStoryLevel() throws Exception {
      game = TestGame.storyLevel();
      pc = PlayerController.instance;
   }

   @Before
   public void alive() {
      // Every test starts with a live player and no input pending.
      pc.respawn();
      pc.inputCount = 0;
      Game.keysPressed = Game.keysReleased = Game.keysHeld = 0;
   }

   /**
    * The masks hold for one updateEntity only and are then cleared, so each call is a single frame
    * of input.
    */
   private static void keys(int pressed, int released, int held) {
      Game.keysPressed = pressed;
      Game.keysReleased = released;
      Game.keysHeld = held;
      pc.updateEntity();
      Game.keysPressed = Game.keysReleased = Game.keysHeld = 0;
   }

   @Test
   public void enemyFireTakesArmorFirstAndDeathUsesALifeThenEndsTheGame() {
      PlayerStats s = pc.stats;
      s.health = 100;
      s.armor = 100;
      s.lives = 1;
      s.armorPacks = 1;
      float[] p = pc.positionVector;
      Effects.clearEffects();
      Effects.instance.spawn(false, p[0], p[1] + 20.0f, p[2] - 5.0f, 0.0f, 0.0f, 1.0f, 0.0f, -12);
      Effects.instance.particles[0].update();
      assertFalse(Effects.instance.particles[0].active);
      assertEquals(92, s.health);   // 12 damage, 4 of it (0.4) taken by the armor
      assertEquals(96, s.armor);
      Image hud = Image.createImage(240, 320);
      Hud.instance.draw(hud.getGraphics());
      int[] edge = new int[1];
      // Reads the pixel at x 0, y 100, on the HUD's left edge.
      hud.getRGB(edge, 0, 1, 0, 100, 1, 1);
      assertEquals("the HUD's red hurt frame", 0xFF0000, edge[0] & 0xFFFFFF);
      s.armor = 1;
      // 10 damage against 1 point of armor: the armor takes its last point, health the other 9 (92
      // to 83), and the empty armor is refilled to 100 from the one pack.
      pc.changeHealth(-10, true);   // the armor runs out: a pack refills it
      assertEquals(83, s.health);
      assertEquals(100, s.armor);
      assertEquals(0, s.armorPacks);
      pc.changeHealth(-200, false);
      assertEquals(0, s.health);
      pc.registerHit();             // a life left: back to full health
      assertEquals(0, s.lives);
      assertEquals(100, s.health);
      assertFalse(pc.state == 32);
      pc.changeHealth(-200, false);
      pc.registerHit();
      assertEquals(32, pc.state);
   }

   @Test
   public void starCyclesThroughTheWeaponsThePlayerOwns() {
      PlayerController.hasMp5 = false;
      PlayerController.hasRifle = false;
      // next[from] is the slot after one press from slot from, with neither MP5 nor rifle owned: 0
      // to 3, 3 to 4, 4 back to 0, and 1 or 2 to 3.
      int[] next = { 3, 3, 3, 4, 0 };
      for (int i = 0; i < 4; i++) {
         int from = Hud.instance.weaponSlot;
         keys(0x40000, 0, 0);
         assertEquals(next[from], Hud.instance.weaponSlot);
      }
      while (Hud.instance.weaponSlot != 0) {
         keys(0x40000, 0, 0);
      }
      PlayerController.hasMp5 = true;
      keys(0x40000, 0, 0);
      assertEquals(1, Hud.instance.weaponSlot);
      assertEquals(1024, pc.state);   // the rifle scope
      pc.respawn();                   // Continue after game over with the rifle in hand: back in the scope
      keys(0, 0, 0);
      assertEquals(1024, pc.state);
      PlayerController.hasRifle = true;
      keys(0x40000, 0, 0);
      assertEquals(2, Hud.instance.weaponSlot);
      assertEquals(2, pc.state);
      final StringBuffer drawn = new StringBuffer();
      Hud.instance.draw(new Graphics() {   // the HUD's texts, in the order it draws them
         public void drawString(String text, int x, int y, int anchor) {
            drawn.append('[').append(text).append(']');
         }
         public void setColor(int rgb) {}
         public void setFont(Font font) {}
         public Font getFont() { return Font.getDefaultFont(); }
         public void setClip(int x, int y, int w, int h) {}
         public void fillRect(int x, int y, int w, int h) {}
         public void drawRect(int x, int y, int w, int h) {}
         public void drawLine(int x1, int y1, int x2, int y2) {}
      });
      assertTrue("no count of the weapon put away: " + drawn, drawn.toString().indexOf("[AK47]") > 0);
   }

   private static float turn() {
      float yaw = pc.camera.yaw;
      Game.canvas.readKeys();
      pc.updateEntity();
      // The smallest angle between the two yaws, whatever the wrap: a change of -358 gives (-358 +
      // 540) % 360 - 180 = 2.
      return Math.abs(((pc.camera.yaw - yaw) % 360.0f + 540.0f) % 360.0f - 180.0f);
   }

   @Test
   public void turnSpeedsUpWhileHeldAndStartsSlowAfterTheRelease() {
      int left = GameCanvas.KEY_NUM4;
      Game.canvas.keyPressed(left);
      // Forty frames held let the turn reach its top step of 3.5.
      for (int i = 0; i < 40; i++) {
         turn();
      }
      assertEquals(3.5f, turn(), 0.01f);
      Game.canvas.keyReleased(left);
      // One frame with the key up lets the release be read before the next press.
      turn();
      Game.canvas.keyPressed(left);
      assertEquals(1.0f, turn(), 0.01f);
      Game.canvas.keyReleased(left);
      turn();
   }

   @Test
   public void grenadeThrownOnReleaseExplodesAfterASecondHurtsUnitsInItsRadiusAndLands() {
      Effects.clearEffects();
      ThrownGrenade g = Effects.instance.projectiles[0];
      pc.currentWeapon = pc.grenade;
      pc.grenade.state = 64;
      pc.inputEnabled = true;
      pc.waitingRelease = false;
      // With input enabled and no release awaited, the release of 0x80 throws the grenade held in
      // projectile slot 0.
      keys(0, 0x80, 0);
      assertTrue(g.active);
      Unit near = new Unit();
      Unit far = new Unit();
      Unit waiting = new Unit();   // in its spawner, not yet in the level
      near.active = far.active = true;
      near.setPosition(g.positionVector[0], g.positionVector[1], g.positionVector[2]);
      waiting.setPosition(g.positionVector[0], g.positionVector[1], g.positionVector[2]);
      // 300 units off on x, outside the blast; waiting stays inactive, so neither loses health.
      far.setPosition(g.positionVector[0] + 300.0f, g.positionVector[1], g.positionVector[2]);
      game.stage.actors.addElement(near);
      game.stage.actors.addElement(far);
      game.stage.actors.addElement(waiting);
      pc.update(game, 40);
      assertTrue(g.active);
      // Moving lastTime back two seconds puts the throw past its one-second fuse without waiting.
      g.lastTime -= 2000L;
      pc.update(game, 40);
      game.stage.actors.removeElement(near);
      game.stage.actors.removeElement(far);
      game.stage.actors.removeElement(waiting);
      assertFalse(g.active);
      assertTrue(g.wasHit);
      assertEquals(32, near.state);
      assertEquals(100, far.health);
      assertEquals(100, waiting.health);
      float[] p = pc.positionVector;
      Region floor = game.stage.findRegion(p[0], p[1] + 24.0f, p[2]);
      Region old = new Region();   // the box of an earlier throw, reaching lower than this floor
      old.minX = p[0] - 100.0f;
      old.maxX = p[0] + 100.0f;
      old.minZ = p[2] - 100.0f;
      old.maxZ = p[2] + 100.0f;
      // old reaches 40 below the floor, so the grenade has to stop at the floor's minY, not fall
      // to the bottom of its old box.
      old.minY = floor.minY - 40.0f;
      old.maxY = floor.maxY;
      g.region = old;
      g.orientToward(p[0], p[1] + 10.0f, p[2], 0.3f, -1.0f, 0.0f);   // thrown steeply at the floor: it stops falling there
      for (int i = 0; i < 4; i++) {
         pc.update(game, 40);
      }
      assertEquals(floor.minY, g.positionVector[1], 0.01f);
      assertEquals(0.0f, g.vy, 0.0f);
      assertEquals(0.5f, g.friction, 0.0f);
   }
}
