package unnamed;

public final class Vector3
{
	public float[] values;

	public Vector3 (byte ignored)
	{
		this.values = new float[3];
	}
}
