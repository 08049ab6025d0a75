package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RotatingActor extends NamedEntity {
	public byte kind;
	public int typeCode;
	private float bobAccel = 0.04F;
	private float bobOffset;
	private float bobSpeed = 0.3F;
	public CountdownTimer stepTimer = new CountdownTimer();
	public CountdownTimer resetTimer = new CountdownTimer();
	public boolean visible = true;
	public boolean hidden = false;
	public boolean paused = false;
	
	/**
	 * Without bit 128, bits 1 and 8 are cleared (-10L is ~9L). The step timer then repeats every
	 * 50 units.
	 */
	public final void onStart(GameCore core) {
		if ((this.flags & 128L) == 0L) {
			this.flags &= -10L;
		}

		this.stepTimer.startRepeating(50L);
	}

	public final void onCreate() {
	}

	/**
	 * Record order must match the file: name index byte, kind byte, interaction byte (only 1 sets
	 * bit 2^50), then typeCode int. Nothing is read unless loading.
	 */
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
		if (!this.visible) {
			return;
		}

		// Drawing needs a model and flag bit 128, besides visible.
		if(this.modelTemplate != null
				&& ((flags & 128L) != 0L)) {
			engine.render(modelTemplate, this.orientation);
		}
	}

	public void tick(GameCore core, int delta) {
		RotatingActor actor = this;
		if (actor.stepTimer.isRunning()) {
			actor.stepTimer.tick();
			if (actor.stepTimer.checkElapsed()) {
				actor.postRotate(5.0F, 0.0F, 1.0F, 0.0F);
				// Acceleration always points back toward zero offset.
				if (actor.bobOffset > 0.0F) {
					actor.bobAccel = -Math.abs(actor.bobAccel);
				} else {
					actor.bobAccel = Math.abs(actor.bobAccel);
				}
				// Inside ±0.6 the speed snaps to 0.3 in its current direction. Outside it,
				// acceleration slows and then reverses it. Example: offset 0.6, speed 0.3 gives
				// speed 0.26, offset 0.86.
				if (Math.abs(actor.bobOffset) < 0.6F) {
					if (actor.bobSpeed > 0.0F) {
						actor.bobSpeed = 0.3F;
					} else {
						actor.bobSpeed = -0.3F;
					}
				} else {
					actor.bobSpeed += actor.bobAccel;
				}

				actor.bobOffset += actor.bobSpeed;
				// Moving by bobSpeed keeps the real position in step with bobOffset.
				actor.translate(0.0F, actor.bobSpeed, 0.0F);
			}
		}
		// Runs every tick, even when no step elapsed.
		updateTransform();
	}

	public void destroy() {
		super.destroy();
		this.stepTimer.reset();
		this.stepTimer = null;
		this.resetTimer.reset();
		this.resetTimer = null;
	}

}
