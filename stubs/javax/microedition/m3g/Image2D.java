// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

public class Image2D extends Object3D {
   public static final int RGB = 99;
   public static final int RGBA = 100;

   int format;
   Object image;

   // image: a javax.microedition.lcdui.Image
   public Image2D(int format, Object image) {
      // No checks here; M3G throws on a null image.
      this.format = format;
      this.image = image;
   }
}
