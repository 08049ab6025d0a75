// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

import java.util.Vector;

public class AnimationTrack extends Object3D {
   public static final int ORIENTATION = 268;

   KeyframeSequence keyframes;
   int property;
   AnimationController controller;

   public AnimationTrack(KeyframeSequence sequence, int property) {
      this.keyframes = sequence;
      this.property = property;
   }

   public void setController(AnimationController controller) {
      this.controller = controller;
   }

   void references(Vector refs) {
      super.references(refs);
      refs.addElement(keyframes);
      refs.addElement(controller);
   }
}
