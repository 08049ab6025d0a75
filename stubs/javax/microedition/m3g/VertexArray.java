// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

// only the shape is kept: the stand-in draws nothing
public class VertexArray extends Object3D {
   int vertexCount, componentCount, componentSize;

   public VertexArray(int numVertices, int numComponents, int componentSize) {
      this.vertexCount = numVertices;
      this.componentCount = numComponents;
      this.componentSize = componentSize;
   }
}
