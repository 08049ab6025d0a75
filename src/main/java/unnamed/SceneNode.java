/*
 * Draws its model with a null transform; when flag 0x1000000 is set, it also draws each child
 * whose flags include both bits of 9. tick does nothing.
 */
package unnamed;

public class SceneNode
  extends NamedEntity
{
  public final void draw( Engine engine)
  {
    engine.render( modelTemplate, null);
    
    if ( ( flags & 0x1000000) != 0)
    {
      GameObject gameObject;
      int sceneNodeFlags = 9;
      
      int count = getChildCount();
      
      for(int i = 0; i < count; i++)
      {
        gameObject = getChild( i);
        
        if ( ( gameObject.flags & sceneNodeFlags) == sceneNodeFlags)
        {
          gameObject.draw( engine);
        }
      }
    }
  }

  public final void tick( GameCore core, int delta)
  {
  }
}
