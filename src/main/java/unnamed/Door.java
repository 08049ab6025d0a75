package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Door that slides up by range and back. behavior 1 is at rest, 2 is rising and 3 is lowering. It
 * moves only when the state read from the stream is 2.
 */
public class Door
  extends NamedEntity
{
  private boolean airborne;
  private float[] direction;
  private float range;
  public int firstRegion;
  public int secondRegion;
  public int doorwayRegion;
  public byte behavior;
  private byte state;
  private byte phase;
  private float travel;
  private float step = 15.0F;
  private float maxDistance = 6000.0F;
  private float[] position;
  

  private float hitX = 55.0F;
  private float hitZ = 55.0F;
  /**
   * Static, so every door's onCreate writes the same shared value.
   */
  private static float hitY = 30.0F;
  
  
  public final void onStart(final GameCore game) {
  }
  
  public final void onCreate() {
      this.position[0] = this.positionVector[0];
      this.position[1] = this.positionVector[1];
      this.position[2] = this.positionVector[2];
      // Maps with objectId 2 use a smaller trigger box, narrowed on the axis that direction lies
      // along.
      if (Game.instance.map.objectId == 2) {
          this.hitX = 30.0f;
          this.hitZ = 30.0f;
          Door.hitY = 30.0f;
          this.maxDistance = 3200.0f;
          if (this.direction[0] != 0.0f) {
              this.hitX = 30.0f;
              this.hitZ = 55.0f;
          }
          else if (this.direction[2] != 0.0f) {
              this.hitX = 55.0f;
              this.hitZ = 30.0f;
          }
      }
      else {
          this.hitX = 55.0f;
          this.hitZ = 55.0f;
          Door.hitY = 30.0f;
          this.maxDistance = 6000.0f;
      }
  }
  
  public Door() {
      this.direction = new float[3];
      this.position = new float[3];
      this.behavior = 1;
  }
  
  public final void readExtra(final DataInputStream stream) throws IOException {
      if (SceneLoader.loading) {
          final SceneLoader loader = LevelLoader.currentResource;
          final byte labelIndex;
          if ((labelIndex = stream.readByte()) > 0) {
              this.label = loader.getString(labelIndex);
              this.attachModel(this.label);
          }
          this.airborne = (stream.readByte() == 1);
          this.state = stream.readByte();
          this.range = stream.readFloat();
          this.direction[0] = stream.readFloat();
          this.direction[1] = 0.0f;
          this.direction[2] = stream.readFloat();
          this.firstRegion = stream.readInt();
          this.secondRegion = stream.readInt();
          this.doorwayRegion = stream.readInt();
          if (!this.airborne) {
              // A door with airborne false covers range in 360 ticks: range 180 moves 0.5 per
              // tick. Otherwise step stays 15.
              this.step = this.range / 360.0f;
          }
      }
  }
  
  public final void tick(final GameCore game, final int n) {
      float step = 0.0f;
      switch (this.behavior) {
          case 2: {
              step = this.step;
              if (this.state == 2) {
                  // travel is not clamped, so the last step can carry it past range by less than
                  // one step.
                  if (this.travel < this.range) {
                      this.travel += this.step;
                      this.moveBy(0.0f, step, 0.0f);
                      break;
                  }
                  this.behavior = 3;
                  break;
              }
              else {
                  break;
              }
          }
          case 3: {
              step = -this.step;
              if (this.state == 2) {
                  if (this.travel > 0.0f) {
                      this.travel -= this.step;
                      this.moveBy(0.0f, step, 0.0f);
                      break;
                  }
                  this.behavior = 1;
                  boolean onRegion = false;
                  // Regions are recomputed on closing only when the player's typeId matches either
                  // region or this door's objectId.
                  if (this.firstRegion == Game.instance.player.typeId || this.secondRegion == Game.instance.player.typeId || this.objectId == Game.instance.player.typeId) {
                      onRegion = true;
                  }
                  if (onRegion) {
                      this.updateVisibility(Game.instance.player);
                      break;
                  }
                  break;
              }
              else {
                  break;
              }
          }
          default: {
              break;
          }
      }
      super.tick(game, n);
  }
  
  /**
   * Clears all stage marks, then marks again. A closed door marks one side: firstRegion if the
   * door lies along direction from the actor, else secondRegion. Any other behavior marks both.
   */
  private void updateVisibility(final Entity actor) {
      Game.instance.stage.clearFlags();
      float cosAngleXZ = 0.0f;
      int ahead = 0;
      MathUtil.scratchVecA[0] = this.position[0] - actor.positionVector[0];
      MathUtil.scratchVecA[2] = this.position[2] - actor.positionVector[2];
      cosAngleXZ = MathUtil.cosAngleXZ(MathUtil.scratchVecA, this.direction);
      if (cosAngleXZ > 0.0f) {
          ahead = 1;
      }
      if (this.behavior == 1) {
          if (ahead != 0) {
              this.setCurrentState(this.firstRegion);
          }
          else {
              this.setCurrentState(this.secondRegion);
          }
      }
      else {
          this.setCurrentState(this.firstRegion);
          this.setCurrentState(this.secondRegion);
      }
  }
  
  /**
   * distSqXZ is compared with maxDistance directly, so 6000 is a squared reach of about 77 units
   * and 3200 about 57. Phase 3 or 4 records which way the actor faces, so regions are recomputed
   * only when that changes. Phase 0 forces a recompute on the next approach.
   */
  public final void checkView(final Unit actor) {
      float n = 0.0f;
      n = MathUtil.distSqXZ(this.position, actor.positionVector);
      if (n > this.maxDistance) {
          this.phase = 0;
          return;
      }
      n = Math.abs(this.position[1] - actor.positionVector[1]);
      if (n > Door.hitY) {
          this.phase = 0;
          return;
      }
      float cosAngleXZ = 0.0f;
      cosAngleXZ = MathUtil.cosAngleXZ(actor.forward, this.direction);
      if (cosAngleXZ > 0.0f) {
          if (this.phase != 3) {
              this.phase = 3;
              this.updateVisibility(actor);
          }
      }
      else if (this.phase != 4) {
          this.phase = 4;
          this.updateVisibility(actor);
      }
  }
  
  /**
   * Also marks the doorway region of every door that touches this region.
   */
  public final void setCurrentState(final int region) {
      Game.instance.stage.markLayer(region);
      final int target = region;
      final int size = Game.instance.map.doors.size();
	  for(int i = 0; i < size; i++){
          final Door car;
          if ((car = (Door)Game.instance.map.doors.elementAt(i)).firstRegion == target || car.secondRegion == target) {
              Game.instance.stage.markLayer(car.doorwayRegion);
          }
      }
  }
  
  public final void tryOpen(final Entity actor) {
      // In trigger mode 0 only actors with that flag bit can open doors.
      if (Game.triggerMode == 0) {
          if ((actor.flags & 0x4000000000000L) == 0x0L) {
              return;
          }
      }
      float n = 0.0f;
      n = Math.abs(this.position[1] - actor.positionVector[1]);
      if (n > Door.hitY) {
          return;
      }
      n = Math.abs(this.position[0] - actor.positionVector[0]);
      if (n > this.hitX) {
          return;
      }
      n = Math.abs(this.position[2] - actor.positionVector[2]);
      if (n > this.hitZ) {
          return;
      }
      if ((actor.flags & 0x4000000000000L) != 0x0L && this.behavior != 2 && this.behavior != 3) {
          this.behavior = 2;
          this.updateVisibility(actor);
      }
      this.behavior = 2;
  }
}
