/*
 * An M3G Camera that copies its projection into a given Matrix4 through getProjection.
 */
package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class ProjectedCamera extends Camera implements Projector {
	public final void copyProjection(Matrix4 matrix){
	
		super.getProjection((Transform)matrix);
	}
}
