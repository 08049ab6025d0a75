// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

public class SkinnedMesh extends Mesh {
   SkinnedMesh(VertexBuffer vertices, Appearance[] appearances) {
      super(vertices, appearances);
   }
}
