// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

public class Sprite3D extends Node {
   boolean scaled;
   Image2D image;
   Appearance appearance;

   public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
      // M3G throws on a null image; this stub keeps it.
      this.scaled = scaled;
      this.image = image;
      this.appearance = appearance;
   }

   public Appearance getAppearance() {
      return appearance;
   }
}
