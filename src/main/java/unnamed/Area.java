/*
 * Contract for regions tested for 2D or 3D point containment and told of collisions.
 */
package unnamed;

public interface Area {

	public boolean containsPoint(float x, float z);
	public void onCollide(Entity hitter, float forceX, float forceY, float forceZ);
	public boolean containsPoint3D(float x, float y, float z);
}
