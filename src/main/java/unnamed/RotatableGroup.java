/*
 * M3G Group exposed as a Transformable3D: its composite matrix is written into a Matrix4 that is
 * cast to an M3G Transform, and quaternion rotations are converted to axis-angle first.
 */
package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

public final class RotatableGroup extends Group implements Transformable3D
{

  public final void getCompositeMatrix( final Matrix4 matrix)
  {
    getCompositeTransform( (Transform) matrix);
  }

  public final void postRotateQuaternion( float qx, float x, float y, float z)
  {
    float [] vec = Renderer3D.quaternionToAxisAngle( qx, x, y, z);

    postRotate( vec[0], vec[1], vec[2], vec[3]);
  }
}
