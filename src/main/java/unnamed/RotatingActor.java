package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RotatingActor extends NamedEntity {
	public byte kind;
	public int typeCode;
	private float spinAccel = 0.04F;
	private float spinSpeed;
	private float spinLimit = 0.3F;
	public CountdownTimer cooldownTimer = new CountdownTimer();
	public CountdownTimer resetTimer = new CountdownTimer();
	public boolean active3 = true;
	public boolean hidden = false;
	public boolean paused = false;
	
	public final void onStart(GameCore core) {
		if ((this.flags & 128L) == 0L) {
			this.flags &= -10L;
		}

		this.cooldownTimer.startRepeating(50L);
	}

	public final void onCreate() {
	}

	public final void readExtra(DataInputStream dataInputStream) throws IOException {
		if (SceneLoader.loading) {
			SceneLoader levelloader = LevelLoader.currentResource;
			byte next = dataInputStream.readByte();
			if (next > 0) {
				label = levelloader.getString(next);
				attachModel(label);
			}
			
			this.kind = dataInputStream.readByte();
			boolean interaction = dataInputStream.readByte() == 1;
			
			if (interaction)
				this.flags |= 1125899906842624L;
			this.typeCode = dataInputStream.readInt();
		}
	}

	public final void draw(Engine engine) {
		if (!this.active3) {
			return;
		}

		if(this.modelTemplate != null
				&& ((flags & 128L) != 0L)) {
			engine.render(modelTemplate, this.orientation);
		}
	}

	public void tick(GameCore core, int delta) {
		RotatingActor actor = this;
		if (actor.cooldownTimer.isRunning()) {
			actor.cooldownTimer.tick();
			if (actor.cooldownTimer.checkElapsed()) {
				actor.postRotate(5.0F, 0.0F, 1.0F, 0.0F);
				if (actor.spinSpeed > 0.0F) {
					actor.spinAccel = -Math.abs(actor.spinAccel);
				} else {
					actor.spinAccel = Math.abs(actor.spinAccel);
				}
				if (Math.abs(actor.spinSpeed) < 0.6F) {
					if (actor.spinLimit > 0.0F) {
						actor.spinLimit = 0.3F;
					} else {
						actor.spinLimit = -0.3F;
					}
				} else {
					actor.spinLimit += actor.spinAccel;
				}

				actor.spinSpeed += actor.spinLimit;
				actor.translate(0.0F, actor.spinLimit, 0.0F);
			}
		}
		updateTransform();
	}

	public void destroy() {
		super.destroy();
		this.cooldownTimer.reset();
		this.cooldownTimer = null;
		this.resetTimer.reset();
		this.resetTimer = null;
	}

}
