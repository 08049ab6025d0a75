package unnamed;

import java.util.Vector;

public class Entity extends GameObject {
   /**
    * One shared static array; writing to it affects every user.
    */
   public static float[] upAxis = { 0, 1, 0, 0 };

   // motion
   public float[] nextPosition;
   public float velX;
   public float velY;
   public float velZ;
   public float speed;
   public float[] heading;
   public float momentumX;
   public float momentumZ;
   public boolean stopped;
   public boolean moving;
   public byte moveDir;
   public float[] baseDir;
   public float[] savedDir;
   public float[] currentDir;
   public float[] center;
   public float[] forwardAxis;
   public float timeNow;
   public float timeStart;
   public float altitude;
   public float fallSpeed;
   public Area ground;
   public boolean onRegion;
   private float[] destination;
   private float lastMoveX, lastMoveZ;

   // frame state
   public int actionFlags;
   public int stepCount;
   public boolean alive;
   public byte dirtyMask;
   public Vector contacts;
   public int collisionFlags;
   public int moveState;
   public int status;
   public boolean recovering;

   // spawn bookkeeping
   public boolean registered;
   public int uses;
   public long spawnProgress;
   public SpawnSlot spawnSlot;

   public Entity() {
      active = false;
      nextPosition = new float[4];
      heading = new float[4];
      baseDir = new float[] { 0, 0, 1, 0 };
      savedDir = new float[] { 0, 0, 1, 0 };
      currentDir = new float[] { 0, 0, 1, 0 };
      center = new float[4];
      forwardAxis = new float[] { 0, 0, 1, 0 };
      destination = new float[4];
      contacts = new Vector();
   }

   public void tick(GameCore world, int delta) {
      // update runs before the GameObject tick of the same frame.
      update(world, delta);
      super.tick(world, delta);
   }

   // per-frame step, driven by tick
   public void update(GameCore world, int delta) {
   }

   // behaviour hook (the AI of units)
   public void update() {
   }

   public void applyFlags(byte dir) {
      moveDir = dir;
   }

   // 1 fall, 2 hard fall
   public static byte fallLevel(float distance) {
      // 150 gives 1, 250 gives 2; exactly 100 gives 0 and exactly 200 gives 1.
      if (distance > 200.0F) {
         return 2;
      }
      return (byte) (distance > 100.0F ? 1 : 0);
   }

   public void onMoved() {
   }

   public void onHurt() {
   }

   public void onLand() {
   }

   public void onFall() {
   }

   public void notifyListeners() {
   }

   public boolean collidesWithOthers() {
      return false;
   }

   public void lateUpdate() {
   }

   // hands a level exit zone to the game: its part is loaded next; an exit without one ends the level
   public static void dispatch(GameObject exit) {
      GameCore core = GameCore.instance;
      if (core.state != 2 && exit instanceof ExitZone) {
         if (((ExitZone) exit).destination == null) {
            core.startNextLevel();
            return;
         }
         core.exitZone = (ExitZone) exit;
         core.state = 2;
      }
   }

   public void spawn() {
      active = true;
      alive = true;
      status = 0;
      recovering = false;
      halt();
      resetPending();
   }

   public void die() {
      alive = false;
      active = false;
      halt();
      // Only entities with a controller leave its alive count; only registered ones lower the
      // world's activeCount.
      if (controller != null) {
         controller.aliveCount--;
         flags &= ~0x8000000000000L;   // no longer queued: its spawner may bring it back
      }
      if (registered) {
         SceneWorld.instance.activeCount--;
      }
   }

   // not in a disabled group; once, or again while lives (lifeTime) are left
   public boolean canSpawn() {
      // The mask covers flag bits 29 to 32. uses == 0 allows the first spawn whatever lifeTime
      // holds.
      return (flags & 0x1e0000000L) == 0L && (uses == 0 || lifeTime > 0);
   }

   // bit (1 << sector) of the 30 degree sector where other stands, 0 if out of reach
   public int collide(GameObject other) {
      float dx = other.positionVector[0] - positionVector[0];
      float dz = other.positionVector[2] - positionVector[2];
      float reach = sensor.radius + other.sensor.radius + sensor.range;
      float distSq = dx * dx + dz * dz;
      if (distSq > reach * reach) {
         return 0;
      }
      float len = (float) Math.sqrt(distSq);
      // The thresholds are the cosines of 15, 45 and 75 degrees. Sector 0 is within 15 degrees of
      // forwardAxis and 6 is directly behind. Sectors 7 to 11 mirror 1 to 5 on the side where the
      // cross product is negative. Something at 50 degrees on that side gives sector 2, then 10,
      // so 1024. A coincident position gives bit 1.
      float c = dx * forwardAxis[0] + dz * forwardAxis[2];
      int sector;
      if (c >= 0.9659258F * len) {
         sector = 0;
      } else if (c >= 0.7071068F * len) {
         sector = 1;
      } else if (c >= 0.258819F * len) {
         sector = 2;
      } else if (c >= -0.258819F * len) {
         sector = 3;
      } else if (c >= -0.7071068F * len) {
         sector = 4;
      } else if (c >= -0.9659258F * len) {
         sector = 5;
      } else {
         sector = 6;
      }
      if (dx * forwardAxis[2] - dz * forwardAxis[0] < 0 && sector != 6) {
         sector = (12 - sector) % 12;
      }
      return 1 << sector;
   }

   public void moveTo(float x, float y, float z, float moveSpeed) {
      destination[0] = x;
      destination[1] = y;
      destination[2] = z;
      heading[0] = x - positionVector[0];
      heading[1] = 0;
      heading[2] = z - positionVector[2];
      float len = (float) Math.sqrt(heading[0] * heading[0] + heading[2] * heading[2]);
      if (len == 0) {
         halt();
         return;
      }
      heading[0] /= len;
      heading[2] /= len;
      face(heading[0], heading[2]);
      speed = moveSpeed;
      // NaN never equals a position, so the first updateMove after this cannot count as held.
      lastMoveX = Float.NaN;
      moving = true;
      stopped = false;
      moveDir = 8;
   }

   // a jump to the point, rising about height on the way
   public void moveWithArc(float x, float y, float z, float moveSpeed, float height) {
      moveTo(x, y, z, moveSpeed);
      // The start speed is negative: height 60 gives sqrt(36), so fallSpeed is -6.
      fallSpeed = -(float) Math.sqrt(0.6F * height);
   }

   // stops a moveTo once the destination is reached; true while still moving
   public boolean updateMove() {
      if (moving) {
         float dx = destination[0] - positionVector[0];
         float dz = destination[2] - positionVector[2];
         // within a step of the point, or stopped by the player's body (contact flag 8 of collidesWithOthers),
         // or gone past it (pushed aside by a wall or an obstacle), or held still since the last frame
         boolean held = positionVector[0] == lastMoveX && positionVector[2] == lastMoveZ;
         lastMoveX = positionVector[0];
         lastMoveZ = positionVector[2];
         // Arrival means within one frame's speed of the point. Contact flag 8 is cleared only
         // here, when the move stops.
         if (dx * dx + dz * dz <= speed * speed || (collisionFlags & 8) != 0 || dx * heading[0] + dz * heading[2] <= 0 || held) {
            collisionFlags &= ~8;
            halt();
         }
      }
      return moving;
   }

   public void halt() {
      moving = false;
      stopped = true;
      speed = 0;
      momentumX = 0;
      momentumZ = 0;
      velX = 0;
      velY = 0;
      velZ = 0;
      moveDir = 0;
   }

   public void resetPending() {
      actionFlags = 0;
      stepCount = 0;
      dirtyMask = 0;
      collisionFlags = 0;
   }

   public void setMode(byte mode) {
      moveState = mode;
   }

   // turns to face the target
   public void setTarget(GameObject target) {
      if (target != null && target != this) {
         float dx = target.positionVector[0] - positionVector[0];
         float dz = target.positionVector[2] - positionVector[2];
         float len = (float) Math.sqrt(dx * dx + dz * dz);
         if (len > 0) {
            face(dx / len, dz / len);
         }
      }
   }

   private void face(float dx, float dz) {
      // Sets baseDir and currentDir together in the XZ plane, then turns the entity about the Y
      // axis.
      baseDir[0] = currentDir[0] = dx;
      baseDir[2] = currentDir[2] = dz;
      baseDir[1] = currentDir[1] = 0;
      float yaw = MathUtil.angleFromCos(dx);
      if (dz < 0) {
         yaw = 180 - yaw;
      }
      setOrientation(dx < 0 ? -yaw : yaw, 0, 1, 0);
   }

   /**
    * Also forgets contacts and the ground area, unlike halt and resetPending.
    */
   public void clearAll() {
      halt();
      resetPending();
      contacts.removeAllElements();
      ground = null;
   }
}
