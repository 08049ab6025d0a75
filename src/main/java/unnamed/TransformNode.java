/*
 * Wraps a Transformable3D and an orientation matrix, both created from Engine.instance, which must
 * exist before construction. Setters pass through to the transform, and the position setters also
 * keep the cached positionVector in step.
 */
package unnamed;

public class TransformNode {
	public float[] positionVector;

	public Transformable3D transform;
	public Matrix4 orientation;

	
	protected TransformNode() {
		Engine engine = Engine.instance;
		
		transform = engine.createTransformable();
		orientation = engine.createMatrix();
		
		// Four elements, so it can be transformed as a homogeneous point with w in slot 3.
		positionVector = new float[4];
	}

	public final void getTranslation(float[] values) {
		transform.getTranslation(values);
	}

	public final void setTranslation(float x, float y, float z) {
		transform.setTranslation(x, y, z);
	}

	public final void translate(float x, float y, float z) {
		transform.translate(x, y, z);
	}	
	
	public final void getOrientation(float[] values) {
		transform.getOrientation(values);
	}

	public final void setOrientation(float x, float y, float z, float w) {
		transform.setOrientation(x, y, z, w);
	}
	
	public final void postRotate(float angle, float x, float y, float z) {
		transform.postRotate(angle, x, y, z);
	}

	public final void setScale(float x, float y, float z) {
		transform.setScale(x, y, z);
	}
	
	// transforms the origin point by the orientation matrix
	public final void updateWorldPosition() {
		positionVector[3] = 1;
		positionVector[0] = positionVector[1] = positionVector[2] = 0;

		orientation.transform(positionVector);
	}
	
	/**
	 * Only the first three elements are read, so the array needs at least three.
	 */
	public final void setPositionArray(float[] array) {
		positionVector[0] = array[0];
		positionVector[1] = array[1];
		positionVector[2] = array[2];

		setTranslation(array[0], array[1], array[2]);
	}
	
	public final void setPosition(float x, float y, float z) {
		positionVector[0] = x;
		positionVector[1] = y;
		positionVector[2] = z;
		
		setTranslation(x, y, z);
	}
	
	/**
	 * Applies the same delta to the cache and to the transform, so the two stay in step only if
	 * both started equal.
	 */
	public void moveBy(float dx, float dy, float dz) {
		positionVector[0] += dx;
		positionVector[1] += dy;
		positionVector[2] += dz;

		translate(dx, dy, dz);
	}
	
}
