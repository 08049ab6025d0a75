package unnamed;

import java.util.Vector;

/* shots in flight (particles), thrown grenades (projectiles) and their explosions */
public final class Effects {
   /**
    * Fixed pools of 4 projectiles and 10 shots. spawn drops a shot when all 10 are active.
    */
   public static Effects instance;
   public ThrownGrenade[] projectiles;
   public Trail[] particles;

   public Effects() {
      projectiles = new ThrownGrenade[4];
      for (int i = 0; i < 4; i++) {
         projectiles[i] = new ThrownGrenade(null);
      }
      particles = new Trail[10];
      for (int i = 0; i < 10; i++) {
         particles[i] = new Trail();
      }
   }

   public static void clearEffects() {
      for (int i = 0; i < 4; i++) {
         instance.projectiles[i].active = false;
      }
      for (int i = 0; i < 10; i++) {
         instance.particles[i].active = false;
      }
   }

   /* a shot from (x,y,z) along the unit vector (dx,dy,dz): the player's hits the first targetable unit within
      radius of its path (changeHealth(-damage)), an enemy's hits the player (changeHealth(damage), armor used) */
   public final void spawn(boolean fromPlayer, float x, float y, float z, float dx, float dy, float dz, float radius, int damage) {
      for (int i = 0; i < 10; i++) {
         Trail t = particles[i];
         if (!t.active) {
            t.fromPlayer = fromPlayer;
            t.x = x;
            t.y = y;
            t.z = z;
            t.dx = dx;
            t.dy = dy;
            t.dz = dz;
            // The hit radius is 5 wider than requested.
            t.radius = radius + 5.0f;
            t.damage = damage;
            t.travel = 0;
            t.active = true;
            return;
         }
      }
   }

   public final void render(Engine engine) {
      // Only projectiles are drawn; shots have no visual here.
      for (int i = 0; i < 4; i++) {
         projectiles[i].draw(engine);
      }
   }

   public static final class Trail {
      public boolean active;
      public boolean fromPlayer;
      public float x;
      public float y;
      public float z;
      public float dx;
      public float dy;
      public float dz;
      public float radius;
      public int damage;
      public int travel;

      /* moves the shot 160 units in steps of 10; it ends in a wall (outside every region), on a hit or after 2000 */
      public final void update() {
         if (!active) {
            return;
         }
         // Each update moves a shot 160 units. A shot that hits nothing ends on its 201st step
         // (travel 2010), during the 13th update.
         for (int step = 0; step < 16; step++) {
            x += dx * 10.0f;
            y += dy * 10.0f;
            z += dz * 10.0f;
            travel += 10;
            if (travel > 2000 || SceneWorld.instance.findRegion(x, y, z) == null) {
               active = false;
               return;
            }
            if (fromPlayer) {
               Vector actors = SceneWorld.instance.actors;
               for (int i = 0, count = actors.size(); i < count; i++) {
                  Object o = actors.elementAt(i);
                  // The player is skipped, and the first matching unit in actors order takes the
                  // whole hit.
                  if (o instanceof Unit && o != PlayerController.instance) {
                     Unit unit = (Unit) o;
                     if (unit.active && unit.targetable && unit.state != 32 && hits(unit.positionVector)) {
                        unit.changeHealth(-damage, false);
                        unit.onDamaged();
                        active = false;
                        return;
                     }
                  }
               }
            }
            else if (hits(PlayerController.instance.positionVector)) {
               Hud.instance.showHurt(true);
               PlayerController.instance.changeHealth(damage, true);
               PlayerController.instance.registerHit();
               active = false;
               return;
            }
         }
      }

      private boolean hits(float[] p) {
         float ex = x - p[0];
         float ez = z - p[2];
         // The hit volume is an upright cylinder: radius across, from radius below p[1] to 33 plus
         // radius above it. At radius 55 that is 55 below to 88 above.
         return ex * ex + ez * ez <= radius * radius && y >= p[1] - radius && y <= p[1] + 33.0f + radius;
      }
   }
}
