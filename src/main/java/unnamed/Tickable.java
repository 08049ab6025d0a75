package unnamed;

/**
 * What a RepeatingTask calls at each of its intervals.
 */
public interface Tickable {

	/**
	 * Called once per elapsed interval; any state it needs lives in the implementer.
	 */
	void tick();
}
