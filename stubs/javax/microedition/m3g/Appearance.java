// Stand-in for the JSR-184 (M3G) class of this name, written for this project: only what the game uses.
package javax.microedition.m3g;

public class Appearance extends Object3D {
   CompositingMode compositingMode;
   PolygonMode polygonMode;
   Texture2D[] textures = new Texture2D[1];

   public CompositingMode getCompositingMode() {
      return compositingMode;
   }

   public void setCompositingMode(CompositingMode compositingMode) {
      this.compositingMode = compositingMode;
   }

   public void setPolygonMode(PolygonMode polygonMode) {
      this.polygonMode = polygonMode;
   }

   public Texture2D getTexture(int index) {
      return textures[index];
   }

   public void setTexture(int index, Texture2D texture) {
      textures[index] = texture;
   }
}
