package unnamed;

public class ViewBounds
{

  public int width;
  public int height;
  public int offsetX = 0;
  public int offsetY = 0;
  public Tile owner;
  
  public ViewBounds(Tile ownerObj)
  {
    owner = ownerObj;
    {
      ViewBounds viewObj = this;
      viewObj.width = 0x64;
      viewObj.height = 0x64;
    }
  }
}
