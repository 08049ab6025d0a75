package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// the enemy: a unit driven by its MobAi
public class Mob extends Unit {
   public long behaviourFlags;
   public boolean grounded;
   public boolean canRelocate;
   public int stateId;
   public int maxHealth = 100;
   // hit radius of its shots
   public float shotRadius = 20.0F;
   public final Mob animator;
   public MobAi ai;

   public Mob() {
      kind = 1;
      defaultState = 0;
      canRelocate = true;
      animator = this;
      ai = new MobAi(this);
      aiState = ai;
   }

   public void readExtra(DataInputStream in) throws IOException {
      // While a scene loads, the label is an index into the current resource's strings; an index
      // of 0 or less leaves the label unchanged.
      if (SceneLoader.loading) {
         byte index = in.readByte();
         if (index > 0) {
            label = LevelLoader.currentResource.getString(index);
         }
      } else {
         label = in.readUTF();
      }
      if (label != null && label.length() != 0) {
         attachModel(label);
      }
      // The fields after the label are a long, three floats, an int and a float, in this order.
      behaviourFlags = in.readLong();
      ai.offsetX = in.readFloat();
      ai.offsetY = in.readFloat();
      ai.offsetZ = in.readFloat();
      maxHealth = in.readInt();
      shotRadius = in.readFloat();
   }

   // the AI step, run by the unit's state machine while alive
   public void update() {
      // Grounded only when updateMove returns false and there is no fall speed.
      grounded = !updateMove() && fallSpeed == 0;
      ai.tick();
   }

   // plays the animation state of the model
   public final void play(int index) {
      setPendingState(index);
   }

   public void setState(int state) {
      stateId = state;
      super.setState(state);
   }

   // spawned by a Spawner: acts at once; placed in the level: waits to be woken
   public void spawn() {
      super.spawn();
      health = maxHealth;
      ai.reset();
      if (controller != null) {
         wake(0);
      }
   }
}
