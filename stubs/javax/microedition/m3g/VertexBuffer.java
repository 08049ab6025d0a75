// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
   VertexArray colors;

   public VertexArray getColors() {
      return colors;
   }

   public void setColors(VertexArray colors) {
      this.colors = colors;
   }
}
