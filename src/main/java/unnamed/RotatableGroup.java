package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

public final class RotatableGroup extends Group implements Transformable3D
{

  public final void setFromQuaternion( final Matrix4 matrix)
  {
    getCompositeTransform( (Transform) matrix);
  }

  public final void setRotationAxis( float magnitude, float x, float y, float z)
  {
    float [] vec = Renderer3D.computeOrientation( magnitude, x, y, z);

    postRotate( vec[0], vec[1], vec[2], vec[3]);
  }
}
