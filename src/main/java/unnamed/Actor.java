package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Actor extends NamedEntity {
	public float minAngle = -0.275f;
	public float maxAngle = 2.75f;
	public int state;
	public CountdownTimer idleTimer;
	public CountdownTimer moveTimer;
	public boolean enabled;
	public boolean active2;
	public boolean dirty;
	public Actor() {
		idleTimer = new CountdownTimer();
		moveTimer = new CountdownTimer();
		enabled = true;
		active2 = false;
		dirty = false;
	}
	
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

	public void onInit() {
	}

	public final void destroy() {
		this.idleTimer.reset();
		this.idleTimer = null;
		this.moveTimer.reset();
		this.moveTimer = null;
	}
}
