package unnamed;

// an edge of the navigation mesh: the triangles on both sides (-1 none)
public final class NavLink {
   /**
    * -1 means there is no triangle on that side of the edge.
    */
   public int first = -1;
   public int second = -1;
}
