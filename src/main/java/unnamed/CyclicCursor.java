/*
 * Hands out the items of a Vector one per next() call, either wrapping from the last item to the
 * first or, after start(), bouncing between both ends; rewind and clear move the cursor back
 * before the first item.
 */
package unnamed;

import java.util.Vector;

public final class CyclicCursor
{
  public Vector items = new Vector();
  private byte mode = 0;
  private int position = -1;

  private int direction;

  public CyclicCursor( final Mob agent, final boolean isPlayer)
  {
  }

  public final void start()
  {
    mode = 1;
    direction = 1;
  }

  public final Object next()
  {
    switch ( mode)
    {
      case 0:
        if ( items.size() == 0)
        {
          return null;
        }
        position++;
        position %= items.size();
        return items.elementAt( position);
        
      case 1:
        position += direction;
        
        // With three items and position starting at -1, calls return indexes 0, 1, 2, 1, 0, 1, 2:
        // reaching size or -1 flips direction and steps back two.
        if ( ( position == items.size()) && ( direction == 1))
        {
          direction = -1;
          position += direction + direction;
        }
        else if ( ( position == -1) && ( direction == -1))
        {
          direction = 1;
          position += direction + direction;
        }
        

        // A single item is returned on every call, and an empty list gives null.
        if ( items.size() == 1)
        {
          return items.elementAt( 0);
        }else if ( items.size() == 0)
        {
          return null;
        }
        else
        {
          return items.elementAt( position);
        }
    }
    
    return null;
  }

  public final void rewind()
  {
    position = -1;
  }

  public final void clear()
  {
    int count = items.size();
    for(int i = 0; i < count; i++)
    {
      items.elementAt( i);
    }
    
    position = -1;
    
    items.removeAllElements();
  }
}
