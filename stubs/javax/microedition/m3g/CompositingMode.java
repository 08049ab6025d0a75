// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
   public static final int ALPHA = 64;
   public static final int REPLACE = 68;

   int blending = REPLACE;
   boolean depthTest = true;
   boolean depthWrite = true;

   public void setBlending(int mode) {
      blending = mode;
   }

   public void setDepthTestEnable(boolean enable) {
      depthTest = enable;
   }

   public void setDepthWriteEnable(boolean enable) {
      depthWrite = enable;
   }
}
