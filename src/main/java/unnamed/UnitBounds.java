package unnamed;

/**
 * Adds nothing to ViewBounds; it only passes the level up.
 */
public final class UnitBounds extends ViewBounds
{
  public UnitBounds( final GameEntity level)
  {
    super( level);
  }
}
