// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

public class Background extends Object3D {
   int color;

   // ARGB
   public void setColor(int color) {
      this.color = color;
   }
}
