// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

public class AnimationController extends Object3D {
   float sequenceTime;
   int worldTime;

   public void setPosition(float sequenceTime, int worldTime) {
      this.sequenceTime = sequenceTime;
      this.worldTime = worldTime;
   }
}
