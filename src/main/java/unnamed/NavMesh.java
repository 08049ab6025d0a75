/*
 * Loads a navigation mesh of triangles over the x/z plane from a binary resource, finds the
 * triangle under or nearest a point, and searches breadth-first for a path of triangles across
 * shared links. Loading reads vertices, links, triangles, then child meshes, and triangle centers
 * depend on the vertex table being read first. The search lists and the result stack are static,
 * so every instance shares them, and release() on any mesh empties them for all meshes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

public final class NavMesh
{
  /**
   * Three ints per vertex: the int read first, then two shorts that the code here uses as x (slot
   * 1) and z (slot 2).
   */
  public int [] m_vertices;
  public NavNode [] m_triangles;
  private NavLink [] m_links;
  private int [] m_edgeNormals;
  private int [] m_edgeCoords;
  public int m_id;
  public Vector children = new Vector();
  private static Vector neighbors = new Vector();
  /**
   * Receives the path found by findPath, start first; it is shared by all meshes and copied out
   * into the caller's buffer.
   */
  private static Stack path = new Stack();
  private static Stack spareStack = new Stack();
  private static Stack scratchStack = new Stack();
  private static Stack openList = new Stack();

  public NavMesh()
  {
    m_edgeCoords = new int[6];
    m_edgeNormals = new int[6];
  }

  public final void loadFromResource( final String resId )
  {
    try
    {
      // A missing resource leaves the mesh empty without any error; an IOException is printed and
      // whatever was read before it stays in place.
      InputStream inputStream = getClass().getResourceAsStream(resId);
      
      if ( inputStream != null)
      {
        DataInputStream input = new DataInputStream( inputStream);
      
        BinaryUtils.skipHeader( input);
        m_id = input.readInt();
        readVertices( input);
        readLinks( input);
        
        readTriangles( input);
        
        readChildren( input);
        input.close();
      }
    }
    catch (IOException ioex)
    {
      ioex.printStackTrace();
    }
  }

  private void readVertices( final DataInputStream input)
    throws IOException
  {
    int vertCount = input.readShort();
    
    if ( vertCount == 0)
    {
      return;
    }
    else
    {
      // Counts are signed shorts, so a negative count throws NegativeArraySizeException here,
      // which escapes the IOException handler in loadFromResource.
      m_vertices = new int[ vertCount * 3];
    
      for( int i = 0; i < vertCount; i++ )
      {
        int offset = (i * 3);
        
        m_vertices[ offset] = input.readInt();
        m_vertices[ (offset + 1)] = input.readShort();
        m_vertices[ (offset + 2)] = input.readShort();
      }
    }
  }

  private void readLinks( final DataInputStream input)
    throws IOException
  {
    int linkCount = input.readShort();
    
    if ( linkCount == 0)
    {
      return;
    }
    else
    {
      m_links = new NavLink[ linkCount];
    
      for( int i = 0; i < linkCount; i++ )
      {
        m_links[i] = new NavLink();
        
        // Each link record starts with an int and two shorts that are read only to skip them;
        // first and second are the triangle indexes on either side, with -1 meaning none.
        input.readInt();
        input.readShort();
        input.readShort();
        
        m_links[i].first = input.readShort();
        m_links[i].second = input.readShort();
      }
    }
  }

  private void readChildren( final DataInputStream input)
    throws IOException
  {
    int siblingCount = input.readInt();
    
    for(int i = 0; i < siblingCount; i++)
    {
      NavMesh navMesh = new NavMesh();
      
      // If the child's resource opens, loadFromResource overwrites this id with the one in the
      // child's own header; the child's own children load recursively the same way.
      navMesh.m_id = input.readInt();
      navMesh.loadFromResource( input.readUTF());
      
      children.addElement( navMesh);
    }
  }

  private void readTriangles( final DataInputStream input)
    throws IOException
  {
    int triangleCount = input.readShort();
    
    if ( triangleCount == 0)
    {
      return;
    }
    else
    {
      m_triangles = new NavNode[ triangleCount];
    
      for( int i = 0; i < triangleCount; i++ )
      {
        m_triangles[ i] = new NavNode();
        
        m_triangles[i].id = input.readInt();
        m_triangles[i].linkA = input.readShort();
        m_triangles[i].linkB = input.readShort();
        m_triangles[i].linkC = input.readShort();
        m_triangles[i].vertexA = input.readShort();
        m_triangles[i].vertexB = input.readShort();
        m_triangles[i].vertexC = input.readShort();
        m_triangles[i].terrainFlags = input.readShort();
        
        // Centers are truncated integer averages of the three vertices: x values 0, 10 and 21 give
        // 31 / 3 = 10. This reads m_vertices, so vertices must be loaded before triangles.
        m_triangles[i].centerX = ( m_vertices[ ( m_triangles[i].vertexA * 3) + 1]
          + m_vertices[ ( m_triangles[i].vertexB * 3) + 1]
          + m_vertices[ ( m_triangles[i].vertexC * 3) + 1]) / 3;
        m_triangles[i].centerY = 0;
        m_triangles[i].centerZ = ( m_vertices[ ( m_triangles[i].vertexA * 3) + 2]
          + m_vertices[ ( m_triangles[i].vertexB * 3) + 2]
          + m_vertices[ ( m_triangles[i].vertexC * 3) + 2]) / 3;
      }
    }
  }

  public final NavNode pickTriangle( final float x, final float z)
  {
    int px = (int) x;
    int pz = (int) z;
    
    if ( m_triangles == null)
    {
      return null;
    }
    else
    {
      NavNode navNode;
      int edgeIndex;
      int baseOffset;
      int ax;
      int az;
      int dotProduct;
      boolean isContained;
      
      for( int i = 0; i < m_triangles.length; i++ )
      {
        navNode = m_triangles[i];
        isContained = true;
        
        // The corners are stored as A, B, C x/z pairs, and each normal is (-dz, dx) of the edge
        // A→B, B→C or C→A; both scratch arrays are reused on every call.
        m_edgeCoords[0] = m_vertices[ ( navNode.vertexA * 3) + 1];
        m_edgeCoords[1] = m_vertices[ ( navNode.vertexA * 3) + 2];
        
        m_edgeCoords[2] = m_vertices[ ( navNode.vertexB * 3) + 1];
        m_edgeCoords[3] = m_vertices[ ( navNode.vertexB * 3) + 2];
        
        m_edgeCoords[4] = m_vertices[ ( navNode.vertexC * 3) + 1];
        m_edgeCoords[5] = m_vertices[ ( navNode.vertexC * 3) + 2];
        
        m_edgeNormals[0] = -( m_edgeCoords[3] - m_edgeCoords[1]);
        m_edgeNormals[1] = m_edgeCoords[2] - m_edgeCoords[0];
        
        m_edgeNormals[2] = -( m_edgeCoords[5] - m_edgeCoords[3]);
        m_edgeNormals[3] = m_edgeCoords[4] - m_edgeCoords[2];
        
        m_edgeNormals[4] = -( m_edgeCoords[1] - m_edgeCoords[5]);
        m_edgeNormals[5] = m_edgeCoords[0] - m_edgeCoords[4];
        
        // the point is inside when it is not on the outer side of any edge
        for( edgeIndex = 0; edgeIndex < 3; edgeIndex++ )
        {
          baseOffset = (edgeIndex * 2);
          ax = px - m_edgeCoords[ baseOffset];
          az = pz - m_edgeCoords[ (baseOffset + 1)];
          dotProduct = (ax * m_edgeNormals[ baseOffset]) + (az * m_edgeNormals[ (baseOffset + 1)]);
          
          // For A(0,0), B(0,10), C(10,0) and point (2,2), the dot products are -20, -60 and -20,
          // so the point is inside; a point on an edge gives 0 and also counts as inside. Only
          // triangles wound this way, clockwise with x right and z up, accept their interior.
          if ( dotProduct > 0)
          {
            isContained = false;
            break;
          }
        }
        
        if ( isContained)
        {
          // The first triangle in array order that contains the point wins.
          return navNode;
        }
      }
      
      return null;
    }
  }

  public final NavNode nearestTriangle( final float x, final float z)
  {
    
    if ( m_triangles == null)
    {
      return null;
    }
    else
    {
      int x_val = (int) x;
      int z_val = (int) z;
      
      NavNode nearest = null;
      NavNode nav = null;
      
      // -1 marks that nothing has been measured yet. Squared distances to centers are compared,
      // and on a tie the earlier triangle stays: from (0,0), centers (3,4) and (5,0) both give 25.
      int minDistance = -1;
      
      for( int i = 0; i < m_triangles.length; i++ )
      {
        nav = m_triangles[i];
        
        int dx = MathUtil.abs((nav.centerX - x_val));
        int dz = MathUtil.abs((nav.centerZ - z_val));
        
        dx *= dx;
        dz *= dz;
        
        int distance2 = dx + dz;
        
        if ( minDistance == -1)
        {
          minDistance = distance2;
          nearest = nav;
        }
        else if ( distance2 < minDistance)
        {
          minDistance = distance2;
          nearest = nav;
        }
      }
      
      return nearest;
    }
  }

  /**
   * Returns the triangle on the far side of the link, trying first and then second, and skips -1,
   * current itself and anything already visited; it marks the result visited so that no other link
   * can return it again.
   */
  private NavNode nextNeighbor( final NavLink link, final NavNode current)
  {
    NavNode neighbor = null;
    
    if ( ( link.first != -1)
         && ( link.first != current.id)
         && ( !( neighbor = m_triangles[ link.first]).visited))
    {
      neighbor.visited = true;
      
      return neighbor;
    }
    
    
    if ( ( link.second != -1)
         && ( link.second != current.id)
         && ( !( neighbor = m_triangles[ link.second]).visited))
    {
      neighbor.visited = true;
      
      return neighbor;
    }
    
    return null;
  }

  public final Vector findPath( final Vector buffer, final float startX, final float startZ, final float endX, final float endZ)
  {
    NavNode endNode;
    
    NavNode startNode;
    
    // A point off the mesh falls back to the nearest center, so both ends resolve whenever the
    // mesh has triangles.
    startNode = pickTriangle( startX, startZ);
    if ( startNode == null)
    {
      startNode = nearestTriangle( startX, startZ);
    }
    
    endNode = pickTriangle( endX, endZ);
    if ( endNode == null)
    {
      endNode = nearestTriangle( endX, endZ);
    }
    
    if ( ( startNode == null)
         || ( endNode == null))
    {
      return null;
    }
    else if ( startNode.id == endNode.id)
    {
      // Here buffer must be non-null; it ends up holding only the start triangle.
      buffer.removeAllElements();
      buffer.addElement( startNode);
      
      return buffer;
    }
    else
    {
      // With a null buffer, no search runs and null is returned.
      if ( buffer != null)
      {
        Stack trace = path;
        
        NavLink linkA;
        NavLink linkB;
        NavLink linkC;
        NavNode neighborA;
        NavNode neighborB;
        NavNode neighborC;
        NavNode current = null;
        NavNode endPoint = endNode;
        NavNode child;
        int pathLength;
        int upper;
        int lower;
        openList.removeAllElements();
        trace.removeAllElements();
        
        // visited and parent live on the NavNode objects themselves, so each search first resets
        // them across the whole mesh.
        for( int t = 0; t < m_triangles.length; t++ )
        {
          m_triangles[ t].visited = false;
          m_triangles[ t].parent = -1;
        }
        
        startNode.visited = true;
        
        openList.push( startNode);
        
        // openList works as a FIFO queue: nodes are appended and read by increasing t and are
        // never popped, so the search is breadth-first and yields a path with the fewest triangle
        // steps.
        search:
        for( int t = 0; t < openList.size(); t++ )
        {
          current = (NavNode) openList.elementAt(t);
          
          neighbors.removeAllElements();
          linkA = m_links[ current.linkA];
          linkB = m_links[ current.linkB];
          linkC = m_links[ current.linkC];
          neighborA = nextNeighbor( linkA, current);
          
          if ( neighborA != null)
          {
            neighbors.addElement( neighborA);
          }
          
          neighborB = nextNeighbor( linkB, current);
          
          if ( neighborB != null)
          {
            neighbors.addElement( neighborB);
          }
          neighborC = nextNeighbor( linkC, current);
          if ( neighborC != null)
          {
            neighbors.addElement( neighborC);
          }
          
          Vector vec = neighbors;

          if ( vec != null)
          {
            int neighborCount = vec.size();
            
            for( int i = 0; i < neighborCount; i++ )
            {
              child = (NavNode) vec.elementAt(i);
              // Because nextNeighbor marks a node visited as soon as it is discovered, each
              // triangle receives its parent only once.
              child.parent = current.id;
              
              if ( child.id == endPoint.id)
              {
                current = child;
                openList.push( current);
                
                // walk the parent links back to the start node
                while ( current.id != -1)
                {
                  trace.push( current);
                  
                  // The start node keeps parent -1, which stops the walk.
                  if ( current.parent == -1)
                  {
                    break;
                  }
                  
                  current = m_triangles[current.parent];
                }
                
                pathLength = trace.size();
                upper = pathLength - 1;
                
                lower = 0;
                
                // reverse the traced path so that it runs from start to end
                while( lower < pathLength)
                {
                  // The loop swaps ends inward: trace [E, M, S] swaps E and S, then lower and
                  // upper meet at M and the loop stops, giving [S, M, E].
                  if ( lower == upper)
                  {
                    break;
                  }
                  
                  NavNode temp = (NavNode) trace.elementAt( lower);
                  
                  trace.setElementAt( trace.elementAt(upper), lower);
                  trace.setElementAt( temp, upper);
                  upper--;
                  
                  if ( upper <= lower)
                  {
                    break;
                  }
                  lower++;
                }
                
                break search;
              }
              openList.push( child);
            }
          }
        }
        

        // If the end was never reached, path stays empty and buffer is returned empty.
        buffer.removeAllElements();
        
        for( int i = 0; i < path.size(); i++ )
        {
          buffer.addElement( path.elementAt( i));
        }
      }
      
      return buffer;
    }
  }

  public final void release()
  {
    m_vertices = null;
    
    if ( m_triangles != null)
    {
      m_triangles = null;
    }
    
    if ( m_links != null)
    {
      m_links = null;
    }
    
    m_edgeNormals = null;
    m_edgeCoords = null;
    
    // These stacks are static, so this also discards any path that another mesh left in them.
    path.removeAllElements();
    spareStack.removeAllElements();
    scratchStack.removeAllElements();
    openList.removeAllElements();
    
    for(int i = 0; i < children.size(); i++)
    {
      NavMesh mesh = ( NavMesh) children.elementAt( i);
      
      mesh.release();
    }
    
    children.removeAllElements();
    
    // Because children is left null, release is a one-time teardown.
    children = null;
  }
}
