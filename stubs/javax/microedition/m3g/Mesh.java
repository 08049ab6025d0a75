// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

public class Mesh extends Node {
   VertexBuffer vertices;
   Appearance[] appearances;

   // not created by the game; the stand-in Loader reads no meshes
   Mesh(VertexBuffer vertices, Appearance[] appearances) {
      this.vertices = vertices;
      this.appearances = appearances;
   }

   public VertexBuffer getVertexBuffer() {
      return vertices;
   }

   public int getSubmeshCount() {
      return appearances.length;
   }

   public Appearance getAppearance(int index) {
      return appearances[index];
   }

   public void setAppearance(int index, Appearance appearance) {
      appearances[index] = appearance;
   }

   public Object3D duplicate() {
      Mesh copy = (Mesh) super.duplicate();
      copy.appearances = (Appearance[]) appearances.clone();
      return copy;
   }
}
