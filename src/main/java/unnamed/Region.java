/*
 * Axis-aligned box bounded by min/max x, y and z, used as an Area. It tests points against its
 * bounds and keeps child boxes that act as obstacles, plus sub-region boxes, both read from a
 * stream. It adjusts an entity's velocity so the entity stays inside this box and out of the
 * children; it also holds a slope derived from its extents and an axis normal.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Region
  implements Area
{
  public int index;
  public boolean sloped;
  /**
   * Obstacle boxes used by tryEnter, onCollide and findObstacle; null for regions built with the
   * byte constructor.
   */
  private Vector children;
  /**
   * Boxes tested only by containsInSubRegions; also null for regions built with the byte
   * constructor.
   */
  private Vector subRegions;
  public float floorHeight;
  /**
   * These shared normals are handed out by reference from setNormal, so writing into one region's
   * normal changes it for every region with the same code.
   */
  private static float [] NEG_X_NORMAL = new float[]
  {
    -1.0F, 0.0F, 0.0F
  };

  private static float [] POS_X_NORMAL = new float[]
  {
    1.0F, 0.0F, 0.0F
  };
  
  private static float [] NEG_Z_NORMAL = new float[]
  {
    0.0F, 0.0F, -1.0F
  };
  
  private static float [] POS_Z_NORMAL = new float[]
  {
    0.0F, 0.0F, 1.0F
  };
  
  public float slope;
  public float slopeMode;
  public float minX;
  public float minY;
  public float minZ;
  public float maxX;
  public float maxY;
  public float maxZ;
  public float flipped;
  public float [] normal;
  
  // creates a bounds-only region without child lists
  public Region( final byte flag)
  {
  }
  
  public Region()
  {
    children = new Vector();
    subRegions = new Vector();
  }
  
  public final void computeSlope()
  {
    // slopeMode 0 takes rise over the x extent and any other value takes it over z; a nonzero
    // flipped negates the run. For example, minY 0, maxY 10, minX 0, maxX 20 gives 0.5, or -0.5
    // when flipped. A zero extent gives an infinite or NaN float.
    if ( slopeMode == 0.0F)
    {
      if ( flipped == 0.0F)
      {
        slope = ( maxY - minY) / ( maxX - minX);
      }
      else
      {
        slope = ( maxY - minY) / ( minX - maxX);
      }
    }
    else
    {
      if ( flipped == 0.0F)
      {
        slope = ( maxY - minY) / ( maxZ - minZ);
      }
      else
      {
        slope = ( maxY - minY) / ( minZ - maxZ);
      }
    }
    
    // maxY is raised only after the slope is taken, so the slope uses the original height; each
    // further call raises it again and changes the slope.
    maxY += 30.0F;
  }

  public final void setNormal(byte normalCode)
  {
    // Codes other than 1 to 4, including 0, leave normal unchanged.
    if(normalCode != 0)
    {
      switch( normalCode)
      {
        case 1:
          normal = NEG_X_NORMAL;
          break;
          
        case 2:
          normal = POS_X_NORMAL;
          break;
          
        case 3:
          normal = NEG_Z_NORMAL;
          break;
          
        case 4:
          normal = POS_Z_NORMAL;
          
          break;
      }
    }
  }

  public final void readChild(DataInputStream input)
          throws IOException
  {
    // Record layout: an int index, then minX, minY, minZ, maxX, maxY, maxZ as floats. This region
    // must come from the no-argument constructor, otherwise children is null.
    Region child = new Region( (byte) 0);
    
    child.index = input.readInt();
    
    child.minX = input.readFloat();
    child.minY = input.readFloat();
    child.minZ = input.readFloat();
    
    child.maxX = input.readFloat();
    child.maxY = input.readFloat();
    child.maxZ = input.readFloat();
    
    children.addElement(child);
  }

  public final void readSubRegion( final DataInputStream input)
          throws IOException
  {
    // Same record layout as readChild, appended to subRegions instead.
    Region subRegion = new Region( (byte) 0);
    
    subRegion.index = input.readInt();
    
    subRegion.minX = input.readFloat();
    subRegion.minY = input.readFloat();
    subRegion.minZ = input.readFloat();
    
    subRegion.maxX = input.readFloat();
    subRegion.maxY = input.readFloat();
    subRegion.maxZ = input.readFloat();
    
    subRegions.addElement(subRegion);
  }
  
  public final boolean containsPoint3D( float x, float y, float z)
  {
    // All six bounds are inclusive, so a point lying exactly on a face counts as inside.
    if (x < minX)
    {
      return false;
    }
    
    if (x > maxX)
    {
      return false;
    }
    
    if (y < minY)
    {
      return false;
    }
    
    if (y > maxY)
    {
      return false;
    }
    
    if (z < minZ)
    {
      return false;
    }
    

    if (z > maxZ)
    {
      return false;
    }
    else
    {
      return true;
    }
  }
  
  public final boolean containsInSubRegions( float x, float y, float z)
  {
    int count;
    
    Region subRegion;
    
    if ( subRegions != null)
    {
      count = subRegions.size();
      
      for (int i = 0; i < count; i++)
      {
        subRegion = (Region) subRegions.elementAt(i);
        
        if (subRegion.containsPoint3D(x,  y, z))
        {
          return true;
        }
      }
    }
    
    return false;
  }
  
  public final boolean tryEnter(final Entity entity,  float x,  float y,  float z)
  {
    // This tests the given point, which need not be the entity's position; the entity's velocity
    // is clamped against every child only when the test succeeds.
    if (x <  minX)
    {
      return false;
    }
    else if (x <=  maxX)
    {
      if (y <  minY)
      {
        return false;
      }
      else if (y <= maxY)
      {
        if (z<  minZ)
        {
          return false;
        }
        else if (z <=  maxZ)
        {
          Region child;
          
          int count;
          
          if ( children != null)
          {
            count = children.size();
            
            for (int i = 0; i < count; i++)
            {
              child = (Region) children.elementAt(i);
              
              child.clampEntity( entity);
            }
          }
          
          return true;
        }
        else
        {
          return false;
        }
      }
      else
      {
        return false;
      }
    }
    else {
      return false;
    }
  }

  public final Region findObstacle( float x, float y, float z)
  {
    int count;
    
    Region child;
    
    if ( children != null)
    {
      count = children.size();

      for (int i = 0; i < count; i++)
      {
        child = (Region) children.elementAt(i);

        if (child.containsPoint3D(x,  y, z))
        {
          return child;
        }
      }
    }
    
    return null;
  }

  /**
   * Zeroes each velocity component whose move alone would put the entity inside this box, testing
   * each axis from the unchanged position. For example, x 5 with velX 3 reaches 8, so if minX is 8
   * or less and y and z are inside, velX becomes 0.
   */
  private void clampEntity(final Entity entity)
  {
    if ( containsPoint3D( entity.positionVector[0] + entity.velX,  entity.positionVector[1],  entity.positionVector[2]))
    {
      entity.velX = 0.0F;
    }
    
    if ( containsPoint3D( entity.positionVector[0],  entity.positionVector[1] + entity.velY,  entity.positionVector[2]))
    {
      entity.velY = 0.0F;
    }
    
    if ( containsPoint3D( entity.positionVector[0],  entity.positionVector[1],  entity.positionVector[2] + entity.velZ))
    {
      entity.velZ = 0.0F;
    }
  }

  public final void onCollide(final Entity entity,  float x,  float y,  float z)
  {
    // Works opposite to clampEntity: it zeroes each component whose move alone would leave this
    // box, then clamps against the children, and a component zeroed by either step stays zero.
    if ( !containsPoint3D( entity.positionVector[0] + entity.velX,  entity.positionVector[1],  entity.positionVector[2]))
    {
      entity.velX = 0.0F;
    }
    
    if ( !containsPoint3D( entity.positionVector[0],  entity.positionVector[1] + entity.velY,  entity.positionVector[2]))
    {
      entity.velY = 0.0F;
    }
    
    if ( !containsPoint3D( entity.positionVector[0],  entity.positionVector[1],  entity.positionVector[2] + entity.velZ))
    {
      entity.velZ = 0.0F;
    }
    
    if ( children != null)
    {
      int count = children.size();
      
      for(int i = 0; i < count; i++)
      {
        Region child = (Region) children.elementAt(i);
        
        child.clampEntity( entity);
      }
    }
  }
  
  /**
   * Tests x and z only, inclusively, ignoring height.
   */
  public final boolean containsPoint( float x,  float z)
  {
    if (x <  minX)
    {
      return false;
    }
    else if (x <=  maxX)
    {
      if (z <  minZ)
      {
        return false;
      }
      else if (z <=  maxZ)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else {
      return false;
    }
  }

  /**
   * Disposes children and sub-regions recursively, then drops the lists; normal is only unlinked,
   * so the shared static arrays stay intact.
   */
  public final void dispose()
  {
    Region region;
    
    int count;
    
    Region subregion;
    
    if ( children != null)
    {
      count = children.size();
      
      for ( int i = 0; i < count; i++)
      {
        region = (Region) children.elementAt( i);
        
        region.dispose();
      }
      
      children.removeAllElements();
      children = null;
    }
    
    if ( subRegions != null)
    {
      count = subRegions.size();
      
      for ( int i = 0; i < count; i++)
      {
        subregion = (Region) subRegions.elementAt( i);

        subregion.dispose();
      }
      
      subRegions.removeAllElements();
      subRegions = null;
    }
    
    normal = null;
  }
}
