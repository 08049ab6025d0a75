package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Trigger area: when the player enters its box, it wakes its target units or saves the checkpoint.
 */
public final class TriggerArea extends NamedEntity {

	/** Minimum corner of the box */
	private float[] minBounds = new float[3];
	/** Maximum corner of the box */
	private float[] maxBounds = new float[3];

	/** Targets: [typeId, wake delay in ms] */
	private int[][] targetIds;
	/** The target units */
	private Unit[] targetUnits;

	/** Enabled (not triggered yet) */
	private boolean enabled = true;
	/** Stays enabled after it has triggered */
	private boolean repeatable;
	/** Entering it saves the checkpoint (not in level one) */
	private boolean savesCheckpoint;

	/** Start: looks up the target units */
	public final void onStart(GameCore game) {
		// Clears the bit that disable() sets; enabled itself is not reset here.
		this.flags &= ~0x2000000000L;

		if (this.targetIds != null) {
			this.targetUnits = new Unit[this.targetIds.length];
			SceneWorld world = SceneWorld.instance;
			for (int i = 0; i < this.targetIds.length; i++) {
				int typeId = this.targetIds[i][0];
				GameObject obj = world.findById(typeId);
				// A slot stays null unless the lookup yields a Unit with exactly this typeId, and
				// tick skips null slots.
				if (obj instanceof Unit && obj.typeId == typeId) {
					this.targetUnits[i] = (Unit) obj;
				}
			}
		}
		this.flags &= ~9L;
	}

	/** Create (nothing to do) */
	public final void onCreate() {
	}

	/** Reads the extra data: trigger mode, box, target list */
	public final void readExtra(DataInputStream in) throws IOException {
		// Outside loading nothing is read, so the stream is left where it was.
		if (!SceneLoader.loading) {
			return;
		}

		// Only the byte value 1 makes the area repeatable.
		this.repeatable = in.readByte() == 1;
		this.savesCheckpoint = in.readBoolean();

		this.minBounds[0] = in.readFloat();
		this.minBounds[1] = in.readFloat();
		this.minBounds[2] = in.readFloat();
		this.maxBounds[0] = in.readFloat();
		this.maxBounds[1] = in.readFloat();
		this.maxBounds[2] = in.readFloat();

		int count = in.readInt();
		// With no targets, targetIds stays null, so onStart leaves targetUnits null.
		if (count == 0) {
			return;
		}
		this.targetIds = new int[count][2];
		for (int i = 0; i < count; i++) {
			this.targetIds[i][0] = in.readInt();
			this.targetIds[i][1] = in.readInt();
		}
	}

	/** Each frame: when the player is inside the box (x and z), wakes the targets or saves the checkpoint */
	public final void tick(GameCore game, int deltaTime) {
		Entity playerXform = PlayerController.instance;
		// Only x and z are tested, inclusive at both ends; height is ignored.
		if (playerXform.positionVector[0] < this.minBounds[0] || playerXform.positionVector[0] > this.maxBounds[0]
				|| playerXform.positionVector[2] < this.minBounds[2] || playerXform.positionVector[2] > this.maxBounds[2]) {
			return;
		}

		// A checkpoint area disables itself and never wakes targets. In the first level it saves
		// nothing.
		if (this.savesCheckpoint) {
			this.disable();
			if (!GameCore.instance.currentLevel.objectName.equals(GameLevelScreen.levelNames[0])) {
				GameCore.instance.saveCheckpoint(false);
			}
			return;
		}

		Unit[] tUnits = this.targetUnits;
		// no targets, no table
		if (tUnits == null) {
			return;
		}
		int tLen = tUnits.length;
		// enabled is checked once before the loop, so a one-shot area still wakes every remaining
		// target in the tick it disables itself.
		if (!this.enabled) {
			return;
		}
		for (int idx = 0; idx < tLen; idx++) {
			Unit tUnit = tUnits[idx];
			if (tUnit != null) {
				// Lifts wake at once, whatever their state, and never disable the area. Other
				// units must be active and outside states 1 and 32, and they wake after their own
				// delay.
				if (tUnit instanceof Lift) {
					((Lift) tUnit).wake(0L);
				} else if (!(!tUnit.active || tUnit.state == 1 || tUnit.state == 32)) {
					tUnit.wake(this.targetIds[idx][1]);
					if (!this.repeatable) {
						this.disable();
					}
				}
			}
		}
	}

	/** Draw (nothing to draw) */
	public final void draw(Engine renderer) {
	}

	/** Disables the trigger area */
	private void disable() {
		this.enabled = false;
		this.flags &= ~9L;
		this.flags &= ~0x80L;
		this.flags |= 0x2000000000L;
	}

	/** Destroy */
	public final void destroy() {
		super.destroy();
		this.minBounds = null;
		this.maxBounds = null;
		this.targetIds = null;
		this.targetUnits = null;
	}
}
