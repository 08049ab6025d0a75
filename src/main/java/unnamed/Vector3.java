/*
 * Holds three float coordinates in a public array, starting at zero.
 */
package unnamed;

public final class Vector3
{
	public float[] coords;

	public Vector3 (byte ignored)
	{
		this.coords = new float[3];
	}
}
