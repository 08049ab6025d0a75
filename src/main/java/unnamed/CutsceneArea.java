package unnamed;

import java.util.Vector;

/**
 * Holds a box from boxMin to boxMax, a list of actions, and flags.
 */
public class CutsceneArea extends GameObject {

	public float[] boxMax;
	public boolean locksInput;
	public Vector actions;
	public float[] boxMin;
	public int phase;
}
