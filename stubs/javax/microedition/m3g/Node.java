// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
   Node parent;
   boolean renderingEnabled = true;

   public void setRenderingEnable(boolean enable) {
      renderingEnabled = enable;
   }

   public Object3D duplicate() {
      Node copy = (Node) super.duplicate();
      copy.parent = null;
      return copy;
   }
}
