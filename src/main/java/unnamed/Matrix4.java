/*
 * Declares a mutable matrix that is changed in place: rotate, scale and translate in x, y, z,
 * invert, reset, copy, read out, and apply to vectors.
 */
package unnamed;

public interface Matrix4 {
	void get(float[] values);

	void invert();

	void multiplyBy(Matrix4 other);

	void postRotate(float angle, float x, float y, float z);

	void postScale(float x, float y, float z);

	void postTranslate(float x, float y, float z);

	void copyFrom(Matrix4 source);

	void setIdentity();

	void transform(float[] vector);
}
