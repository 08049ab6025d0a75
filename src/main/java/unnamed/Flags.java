/*
 * Holds public byte fields mode and level, plus an int getter.
 */
package unnamed;

public class Flags {
	public byte mode = 0;
	public byte level;
	
	public int getMode() { 
		return 0;
	}
}
