/*
 * Holds one scene object: a transform node with a list of children, a model template, an animation
 * state machine and a proximity sensor. Each tick runs updateState, which either applies a queued
 * group or state change or advances the current animation state. It then runs updateTransform,
 * which joins the local transform with the parent's orientation, and ticks the children when a
 * flag bit allows. draw poses the model from the current state, renders it, and draws any children
 * the flag bits allow. loadObject builds objects from a resource, and destroy takes them apart
 * recursively. initShared must run before any object that has a parent updates its transform.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class GameObject extends TransformNode {
   public int objectId;
   public int typeId;
   public String objectName;
   public byte group;
   public byte layer;
   /**
    * Bit mask that gates child drawing, child ticking and animation. readFields copies it into
    * initialFlags and decides which optional fields to read from that copy.
    */
   public long flags;
   protected long initialFlags;
   public boolean removed = false;
   
   private Vector children;
   public GameObject parent;
   
   /**
    * When a state update reports a nonzero action code, this object's mode is set to 1 and the
    * reference is dropped, so it is signalled only once.
    */
   public OneValueProvider animator;
   
   private StateGroup stateGroup;
   
   // current action
   public AnimationState currentState;
   /**
    * Low two bits of the last evaluate result; actionParam holds the next two bits and is fed back
    * into the following evaluate call.
    */
   public int actionCode = 0;
   private int actionParam = 0;
   
   // pending action to apply
   public int pendingGroupId = -1;
   public int pendingStateIndex = -1;

   /**
    * Bits 4 and up of the last evaluate result; it goes back to 0 whenever a new state is set.
    */
   public int stateTick = 0;

   public Sensor sensor;
   
   public String label;

   public ModelTemplate modelTemplate;
   public boolean active;
   
   public Spawner controller;
   public int spawnDelay;
   public int lifeTime;
   public float speedSquared;
   public float heightOffset = 0;
   
   /**
    * Scratch matrix shared by every object and created by initShared; it holds a value only for
    * the length of one updateTransform call.
    */
   public static Matrix4 sharedMatrix;


   public GameObject() {
      sensor = new Sensor(this);
      children = new Vector();
      active = true;
      lifeTime = -1;
   }

   /**
    * applyState runs first so the model is posed before it is rendered. Children are drawn only
    * when bit 0x1000000 is set here and both bits of mask 9 are set on the child.
    */
   public void draw(Engine engine) {
      applyState();
      
      engine.render(modelTemplate, orientation);

      // nodes
      if ((flags & 0x1000000L) != 0) {
         for (int i = 0, count = children.size(); i < count; i++) {
            GameObject child = getChild(i);
            if ((child.flags & 9L) == 9L) {
               child.draw(engine);
            }
         }
      }
   }

   /**
    * The state is updated before the transform, and children tick after it, so each child's
    * updateTransform reads this frame's parent orientation.
    */
   public void tick(GameCore world, int delta) {
      updateState(world, delta);

      updateTransform();

      // nodes
      if ((flags & 0x800000L) != 0) {
         tickChildren(world, delta);
      }
   }

   /**
    * With a parent, orientation starts as a copy of the parent's orientation and is multiplied by
    * the local composite matrix; without one, the local composite is written straight into
    * orientation.
    */
   public void updateTransform() {
      if (parent != null) {
         orientation.copyFrom(parent.orientation);
         transform.getCompositeMatrix(sharedMatrix);
         orientation.multiplyBy(sharedMatrix);
      } else {
         transform.getCompositeMatrix(orientation);
      }  
   }

   /**
    * A queued change takes priority: on a frame that applies one, no evaluate step runs.
    */
   public void updateState(GameCore world, int delta) {
      if (pendingStateIndex == -1) {
         // update only if there is current action
         if (currentState != null) {
            updateAction(delta);
         }
      } else {
         applyPending();
      }
   }

   public final void applyState() {
      // Bit 0x10000000 gates animation both here and in updateAction; a missing state or template
      // also skips it.
      if (currentState != null && modelTemplate != null && (flags & 0x10000000L) != 0) {
         currentState.draw(modelTemplate, stateTick);
      }
   }   

   public void updateAction(int delta) {
      if (currentState != null && modelTemplate != null && (flags & 0x10000000L) != 0) {
         // The result is packed. For example, 53 (binary 110101) gives actionCode 53&3 = 1,
         // actionParam (53>>2)&3 = 1 and stateTick 53>>4 = 3.
         int result = currentState.evaluate(modelTemplate, stateTick, actionParam, delta);
         
         actionCode = (result & 3);
         actionParam = (result >> 2) & 3;
         stateTick = (result >> 4);
         
         if (actionCode != 0 && animator != null) {
            animator.mode = 1;
            animator = null;
         }
      }
   }

   /**
    * An index past the group's size, or the state that is already current, returns early and
    * leaves stateTick unchanged. A state that replaces an earlier one gets copyFrom first; a first
    * state is reset instead.
    */
   private void setCurrentState(int stateId) {
      if (stateGroup == null) return;

      AnimationState state = stateId < stateGroup.states.size() ?
            (AnimationState) stateGroup.states.elementAt(stateId) : null;
      if (state != null && state != currentState) {
         if (currentState != null) { // already has a state
            currentState.copyFrom(state);
            currentState = state;
         } else {
            currentState = state;
            currentState.reset();
         }
      } else {
         return;
      }

      stateTick = 0;
   }

   /**
    * Only records the index; the change happens on the next updateState, through applyPending.
    */
   public final void setPendingState(int stateId) {
      this.pendingStateIndex = stateId;
   }

   /**
    * The group is resolved first so that the queued state index is looked up in the new group. If
    * no group matches the id, the previous group stays, but the pending id is still cleared.
    */
   public final void applyPending() {
      if (pendingGroupId != -1) {
         int groupId = pendingGroupId;
         
         if (modelTemplate != null) {
            for(int i=0, count = modelTemplate.stateGroups.size(); i<count; i++) {
               StateGroup obj = (StateGroup) modelTemplate.stateGroups.elementAt(i); 
               if (obj.id == groupId) {
                  stateGroup = obj;
                  break;
               }
            }
         }
         pendingGroupId = -1;
         actionCode = 0;
      }

      // Clears actionCode, stateTick and actionParam even when setCurrentState leaves the state
      // unchanged.
      if (pendingStateIndex != -1) {
         setCurrentState(pendingStateIndex);
         pendingStateIndex = -1;

         actionCode = 0;
         stateTick = 0;
         actionParam = 0;
      }
   }
   
   /**
    * Switches state at once; unlike applyPending, it does not clear actionCode or actionParam.
    */
   public final void resetState(int stateId) {
      setCurrentState(stateId);
   }
   
   // children
   public final int getChildCount() {
      return children.size();
   }
   
   public final GameObject getChild(int i) {
      return (GameObject) children.elementAt(i);
   }
   
   /**
    * parent is cleared only when the node was actually in the list, so a node that was not a child
    * keeps its parent link.
    */
   public final void removeChild(GameObject node) {
      if (children.removeElement(node)) {
         node.parent = null;
      }
   }

   /**
    * Does not check for duplicates and does not take the node out of a previous parent's list.
    */
   public final void addChild(GameObject node) {
      children.addElement(node);
      node.parent = this;
   }
   
   public final void tickChildren(GameCore world, int delta) {
      for (int i = 0, count = children.size(); i < count; i++) {
         GameObject obj = (GameObject) children.elementAt(i);
         obj.tick(world, delta);
      }
   }

   public void onStart(GameCore world) {
   }

   /**
    * Returns null when the resource is missing or createInstance yields null. On IOException the
    * stream is closed and any object created so far is returned after a partial read.
    */
   public static GameObject loadObject(GameCore world, String path) {
      GameObject obj = null;

      InputStream is = world.getClass().getResourceAsStream(path);
      if (is != null) {
         DataInputStream dataIn = new DataInputStream(is);

         try {
            BinaryUtils.skipHeader(dataIn);

            String className = dataIn.readUTF();

            obj = GameCore.createInstance(className);
            if (obj != null) {
               obj.readExtra(dataIn);

               if (obj.modelTemplate != null) {
                  // The template's own type is passed as the second argument here, where
                  // readFields passes the cullFace value it read.
                  obj.modelTemplate.setPartsRenderState(obj.flags, obj.modelTemplate.type);
               }

               obj.onCreate();
            }

            dataIn.close();
         } catch (IOException e) {
            e.printStackTrace();
            try { dataIn.close(); } catch (IOException closeError) { }
         }
      }

      return obj;
   }
   
   public static void initShared() {
      Engine engine = Engine.instance;
      sharedMatrix = engine.createMatrix();
   }

   public final void applyYawRotation(float x, float yaw,
         float z, float angle) {
      transform.postRotateQuaternion(0, yaw, 0, angle);
   }

   /**
    * Skips 6 bytes, then reads a signed length byte and skips that many more. A length of 4 uses
    * 11 bytes in all; zero or negative skips nothing further.
    */
   public static void skipHeader(DataInputStream dataIn) throws IOException {
      // fixed-size part, then a length-prefixed block
      dataIn.skip(6L);

      byte len = dataIn.readByte();
      if (len > 0) {
         dataIn.skip(len);
      }
   }

   public void onCreate() {
   }
   public void onUpdate() {
   }

   public void readExtra(DataInputStream dataIn) throws IOException {
   }

   /**
    * Reads must follow the stream layout in order. Which optional blocks are present is decided by
    * initialFlags: 0x8000 position, 0x10000 scale, 0x20000 rotation, 0x20000000 spawn delay and
    * 0x40000000 speed.
    */
   public void readFields(DataInputStream dataIn) throws IOException {
      controller = null;
      objectId = dataIn.readInt();
      typeId = dataIn.readInt();
      
      objectName = dataIn.readUTF();
      group = dataIn.readByte();

      flags = dataIn.readLong();
      initialFlags = flags;

      // state
      if (SceneLoader.loading) {
         byte stateIndex = dataIn.readByte();
         if (stateIndex > 0) {
            SceneLoader sceneLoader = LevelLoader.currentResource;
            if (sceneLoader != null) {
               sceneLoader.getString(stateIndex);
            }
         }
      } else {
         dataIn.readUTF();
      }
      // position
      if ((initialFlags & 0x8000L) != 0) {
         setPosition(dataIn.readFloat(), dataIn.readFloat(), dataIn.readFloat());
      } else {
         setPosition(0, 0, 0);
      }

      // scale
      if ((initialFlags & 0x10000L) != 0) {
         setScale(dataIn.readFloat(), dataIn.readFloat(), dataIn.readFloat());
      } else {
         setScale(1, 1, 1);
      }

      // Identity quaternion, so an object without the rotation bit ends up unrotated.
      setOrientation(0, 0, 0, 1);

      // rotation
      if ((initialFlags & 0x20000L) != 0) {
         float pitch;
         float yaw;
         float roll;
         
         // With bit 0x400000 only roll is present in the stream, and pitch and yaw are set to 0.
         if ((initialFlags & 0x400000L) != 0) {
            pitch = 0;
            yaw = 0;
         } else {
            pitch = dataIn.readFloat();
            yaw = dataIn.readFloat();
         }
         roll = dataIn.readFloat();

         // Rotation is built as pitch about X, then yaw about Y, then roll about Z.
         setOrientation(pitch, 1, 0, 0);
         postRotate(yaw, 0, 1, 0);
         postRotate(roll, 0, 0, 1);
         
         onMove(pitch, yaw, roll);
      }

      // update transform
      if ((initialFlags & 0x38000L) != 0) {
         transform.getCompositeMatrix(orientation);
      }

      // Always present in the stream; it is passed on to setPartsRenderState.
      int cullFace = dataIn.readInt();

      // spawn delay
      if ((initialFlags & 0x20000000L) != 0) {
         spawnDelay = dataIn.readInt();
      }
      if ((initialFlags & 0x40000000L) != 0) {
         speedSquared = dataIn.readFloat();
         // Stored squared: reading 3.0 leaves 9.0.
         speedSquared *= speedSquared;
      }
      
      if ((flags & 0x10000000000L) != 0) {
         lifeTime = dataIn.readInt();
      }
      
      if (modelTemplate != null) {
         modelTemplate.setPartsRenderState(flags, cullFace);
      }
   }

   public void onMove(float pitch, float yaw, float roll) {
   }

   /**
    * Loads the template and queues its default group, and its default state only if a group is
    * set. It registers this object as a component, then applies and poses at once so the object is
    * set up before its first tick.
    */
   protected final void attachModel(String modelResource) {
      modelTemplate = ModelTemplate.loadTemplate(modelResource);
      if (modelTemplate.defaultGroupId != -1) {
         pendingGroupId = modelTemplate.defaultGroupId;
         if (modelTemplate.defaultStateIndex != -1) {
            pendingStateIndex = modelTemplate.defaultStateIndex;
         }
      }
      modelTemplate.components.addElement(this);
      
      applyPending();
      applyState();
   }

   public void onEnter() {
   }

   public void onExit() {
   }

   public void run() {
   }

   /**
    * Destroys children depth first. Afterwards children is null, so a later tick or draw that
    * reaches the child list throws NullPointerException.
    */
   public void destroy() {
      for (int i = 0, count = children.size(); i < count; i++) {
         GameObject obj = (GameObject) children.elementAt(i);
         obj.destroy();
      }
      children.removeAllElements();
      children = null;
      
      positionVector = null;
      orientation = null;
      sensor = null;
      
      label = null;

      if (modelTemplate != null) {
         modelTemplate.removeComponent(this);
         modelTemplate = null;
      }
   }
   
   /**
    * Marks the object inactive and removed and sets spawnDelay and speedSquared to -1. Children
    * and the model stay attached.
    */
   public void reset() {
      active = false;
      controller = null;
      spawnDelay = -1;
      speedSquared = -1;
      removed = true;
   }
   
   
   public void onEvent(Event event) throws IOException {
   }

   public void onMessage(RecordInputStream record) throws IOException {
   }
}
