// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D {
   public static final int STEP = 180;

   int interpolation;
   int duration;
   int[] times;
   float[][] values;

   public KeyframeSequence(int numKeyframes, int numComponents, int interpolation) {
      this.interpolation = interpolation;
      times = new int[numKeyframes];
      values = new float[numKeyframes][numComponents];
   }

   public int getDuration() {
      return duration;
   }

   public void setDuration(int duration) {
      this.duration = duration;
   }

   public void setKeyframe(int index, int time, float[] value) {
      times[index] = time;
      System.arraycopy(value, 0, values[index], 0, values[index].length);
   }
}
