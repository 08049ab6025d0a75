package unnamed;

// a triangle of the navigation mesh
public final class NavNode {
   public int id;
   public int linkA;
   public int linkB;
   public int linkC;
   public int vertexA;
   public int vertexB;
   public int vertexC;
   public int terrainFlags;
   public int centerX;
   public int centerY;
   public int centerZ;
   /**
    * -1 means no predecessor; parent and visited belong to the search, not the mesh.
    */
   public int parent = -1;
   public boolean visited;
}
