/*
 * Entity that sets flags 0x9 and, unless a scene is loading, reads a label. A non-empty label
 * attaches that model unless the entity is removed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class NamedEntity extends GameObject
{

  public NamedEntity()
  {
    flags |= 0x9;
  }
  
  public void readExtra(DataInputStream stream) throws IOException
  {
    if (!SceneLoader.loading)
    {
      label = stream.readUTF();
    }
    if ((label != null) && !removed
        && (label.length() != 0))
    {
      attachModel(label);
    }
  }
}
