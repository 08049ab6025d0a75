package unnamed;

public final class Layer2 extends ViewBounds
{
  public Layer2( final GameEntity level)
  {
    super( level);
  }
}
