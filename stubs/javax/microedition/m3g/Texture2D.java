// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
   public static final int FUNC_MODULATE = 227;
   public static final int FUNC_REPLACE = 228;

   Image2D image;
   int blending = FUNC_MODULATE;

   public Texture2D(Image2D image) {
      this.image = image;
   }

   public void setBlending(int func) {
      blending = func;
   }
}
