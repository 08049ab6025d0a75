/*
 * Reads an exit's placement from a scene stream and, when run, switches the game to the level its
 * destination entry names. LevelLoader.findExitAt treats the x, y and z read here as box
 * half-sizes around the exit's position, and the overlay properties set its destination and its
 * enabled and hidden flags. run swaps the level resource, restarts units, resets the level and
 * loads the destination's main, overlay and nav-mesh paths. Both Area containment tests return
 * false and collisions are ignored, so exits are matched only through findExitAt.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;


public class ExitZone extends NamedEntity implements Area, Tickable,
		Runnable {

	private byte fieldFlags;
	public ResourceEntry destination;
	public byte state = 0;
	public float x, y, z;
	private float[] direction = new float[3];

    public final void destroy() {
	}

    public final void onStart(GameCore game) {
	}

    /**
     * When SceneLoader.loading is false, one float is consumed and nothing is stored. Otherwise
     * the record is an optional model index, a skipped float, the three box values, a flags byte
     * and then the optional fields that byte selects.
     */
    public final void readExtra(DataInputStream stream) throws IOException {
		byte textureIndex;
		if (!SceneLoader.loading) {
			stream.readFloat();
			return;
		}
		SceneLoader source = LevelLoader.currentResource;
		// A positive byte indexes the string that LevelLoader.currentResource holds for the model;
		// zero or a negative byte attaches no model.
		if ((textureIndex = stream.readByte()) > 0) {
			attachModel(source.getString(textureIndex));
		}
		stream.readFloat();
		// In findExitAt, x bounds the X distance, y bounds the Z distance and z bounds the Y
		// distance, each strictly.
		x = stream.readFloat();
		y = stream.readFloat();
		z = stream.readFloat();
		fieldFlags = stream.readByte();
		// The fields selected by bits 0x4, 0x8 and 0x40 are read only to keep the stream position
		// right; their values are discarded.
		if ((fieldFlags & 0x4) != 0) {
			stream.readInt();
		}
		if ((fieldFlags & 0x8) != 0) {
			stream.readInt();
		}
		if ((fieldFlags & 0x40) != 0) {
			source.getString(stream.readByte());
		}
	}

	public void run() {
		GameCore game = Game.instance;
		// A null destination, left when no library alias matched the overlay property, makes run
		// do nothing.
		if (this.destination != null) {
			
			// The new resource is recorded and the old units and level state are reset before the
			// destination's three paths are loaded.
			game.currentLevel.resource = this.destination;
			game.stage.runPostUpdate();
			game.map.restartUnits();
			game.currentLevel.reset();
			game.map.loadLevel(this.destination.path, this.destination.overlayPath,
					this.destination.navMeshPath);
			// The player gets one zero-delta tick before it is marked active again; state 5 and a
			// zero game time are set only after loading.
			game.player.tick(game, 0);
			game.player.active = true;
			game.progress.setSegment(0, 32);
			game.state = 5;
			game.gameTime = 0L;
			System.gc();
			try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
			Game.canvas.repaint();
		}
	}

    /**
     * Ignores dx and dz and stores a heading from angle in degrees: sine in X, cosine in Z, with Y
     * fixed at 1. For angle 90 this gives (1, 1, about 0).
     */
    public final void onMove(float dx, float angle, float dz) {
		direction[0] = (float) Math.sin(Math.toRadians(angle));
		direction[2] = (float) Math.cos(Math.toRadians(angle));
		direction[1] = 1f;
	}
	
    public final void onCollide(Entity actor, float dx, float dy, float dz) {
	}

    /**
     * Always false, so nothing finds an exit zone through the Area containment test.
     */
    public final boolean containsPoint(float dx, float dz) {
		return false;
	}

    public final boolean containsPoint3D(float x, float y, float z) {
		return false;
	}

    public final void tick() {
		Game.canvas.repaint();
	}
}
