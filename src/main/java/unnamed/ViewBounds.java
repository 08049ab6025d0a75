/*
 * Holds a view rectangle for its owning entity, starting at 100 by 100 with zero offsets.
 */
package unnamed;

public class ViewBounds
{

  public int width;
  public int height;
  public int offsetX = 0;
  public int offsetY = 0;
  public int range;
  public GameEntity owner;
  
  public ViewBounds(GameEntity ownerObj)
  {
    owner = ownerObj;
      width = 0x64;
      height = 0x64;
  }
}
