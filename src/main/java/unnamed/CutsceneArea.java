package unnamed;

import java.util.Vector;

public class CutsceneArea extends GameObject {

	public float[] normals;
	public boolean visible;
	public Vector children2;
	public float[] vertices;
	public int count;
}
