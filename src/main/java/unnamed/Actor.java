package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Actor extends NamedEntity {
	public float gravity = -0.275f;
	public float riseSpeed = 2.75f;
	public int state;
	public CountdownTimer riseTimer;
	public CountdownTimer explosionTimer;
	public boolean enabled;
	public boolean triggered;
	public boolean exploding;
	public Actor() {
		riseTimer = new CountdownTimer();
		explosionTimer = new CountdownTimer();
		enabled = true;
		triggered = false;
		exploding = false;
	}
	
	/**
	 * Reads one name byte only while SceneLoader.loading; otherwise the stream is not advanced. A
	 * positive byte indexes a loader string used as label and model; zero or negative keeps the
	 * label.
	 */
	public final void readExtra(DataInputStream dataInputStream) throws IOException {
		if (SceneLoader.loading) {
			SceneLoader levelloader = LevelLoader.currentResource;
			byte next = dataInputStream.readByte();
			if (next > 0) {
				label = levelloader.getString(next);
				attachModel(label);
			}
		}
	}

	public final void onStart(GameCore core) {
	}

	public final void onCreate() {
	}

	public void trigger() {
	}

	/**
	 * The timers are nulled, so a second call throws NullPointerException.
	 */
	public final void destroy() {
		this.riseTimer.reset();
		this.riseTimer = null;
		this.explosionTimer.reset();
		this.explosionTimer = null;
	}
}
