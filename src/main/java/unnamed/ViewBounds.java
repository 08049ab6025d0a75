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
    {
      ViewBounds viewObj = this;
      viewObj.width = 0x64;
      viewObj.height = 0x64;
    }
  }
}
