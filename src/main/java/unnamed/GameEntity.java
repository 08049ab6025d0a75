/*
 * Base for game entities that turn key masks into a four-bit move direction, run one movement step
 * per frame with collision against neighbours, and keep an axis-aligned box around the position.
 * update runs updateEntity for input and then updateFrame, which dispatches the action flags
 * gathered during the frame to callbacks, clears them and moves the entity. The hook methods left
 * empty here are for subclasses to override.
 */
package unnamed;

public class GameEntity extends Entity {
    public byte kind = 2;
    public byte variant;
    public ViewBounds attachment;
    public Region boundingBox;
    public EntityCamera camera;
    public int pressedKeys;
    public int heldKeys;
    public int newKeys;
    public long timeStamp;
    public float lastX;
    public float lastY;
    public float lastZ;
    public float velocity;
    public float fade;
    public float startX;
    public float startY;
    public float startZ;
    public float startYaw;

    public GameEntity() {
        this.camera = this.createCamera();
        this.boundingBox = new Region((byte) 0);
    }

    protected EntityCamera createCamera() {
        return new EntityCamera(this);
    }

    /**
     * Builds direction bits from pressedKeys (8 and 4 on one axis, 2 and 1 on the other, opposite
     * keys cancelling) and merges the newKeys direction with its bits opposite to any key pressed
     * now masked out. Example: pressedKeys with 16 gives 8 and keepMask ~4; a newKeys direction of
     * 6 becomes 6 & ~4 = 2, so the result is 10.
     */
    public byte getMoveDirection() {
        byte heldDir = this.directionFromKeys(this.newKeys);
        byte dir = 0;
        byte keepMask = -1;
        int keys = this.pressedKeys;
        if ((keys & 16) != 0 || (keys & 0x8000) != 0) {
            dir = 8;
            keepMask = -5;
        }

        if ((keys & 8) != 0 || (keys & 512) != 0) {
            if ((dir & 8) != 0) {
                dir = 0;
            } else {
                dir = 4;
            }

            keepMask &= -9;
        }

        if ((keys & 32) != 0 || (keys & 2048) != 0) {
            dir = (byte) (dir | 2);
            keepMask &= -2;
        }

        if ((keys & 64) != 0 || (keys & 8192) != 0) {
            if ((dir & 2) != 0) {
                dir = (byte) (dir & -3);
            } else {
                dir = (byte) (dir | 1);
            }

            keepMask &= -3;
        }

        return (byte) (dir | heldDir & keepMask);
    }

    /**
     * Same mapping without masking: each direction accepts two key bits, and pressing both keys of
     * one axis yields no movement on it.
     */
    public byte directionFromKeys(int keys) {
        byte dir = 0;
        if ((keys & 16) != 0 || (keys & 0x8000) != 0) {
            dir = 8;
        }

        if ((keys & 8) != 0 || (keys & 512) != 0) {
            if ((dir & 8) != 0) {
                dir = 0;
            } else {
                dir = 4;
            }
        }

        if ((keys & 32) != 0 || (keys & 2048) != 0) {
            dir = (byte) (dir | 2);
        }

        if ((keys & 64) != 0 || (keys & 8192) != 0) {
            if ((dir & 2) != 0) {
                dir = (byte) (dir & -3);
            } else {
                dir = (byte) (dir | 1);
            }
        }

        return dir;
    }

    /**
     * Copies the three global key masks into fields as assigned here: heldKeys takes keysReleased
     * and newKeys takes keysHeld.
     */
    public final void readStateBits() {
        this.pressedKeys = Game.keysPressed;
        this.heldKeys = Game.keysReleased;
        this.newKeys = Game.keysHeld;
    }

    /**
     * kind 1 runs update(); other kinds react only when the core flags a key change, and apply a
     * direction only when it is non-zero and differs from moveDir.
     */
    public void updateEntity() {
        if (this.kind == 1) {
            this.update();
        } else {
            if (GameCore.instance.keysChanged) {
                this.readStateBits();
                byte flags;
                if ((flags = this.getMoveDirection()) != 0) {
                    if (flags != this.moveDir) {
                        this.applyFlags(flags);
                    }
                }
            }

        }
    }

    public final void updateState(GameCore core, int time) {
        super.updateState(core, time);
    }

    /**
     * Only a positive level from fallLevel applies flags and triggers onMoved.
     */
    protected final void applyFallDamage(float distance) {
        byte level;
        if ((level = Entity.fallLevel(distance)) > 0) {
            this.applyFlags(level);
            this.onMoved();
        }
    }

    public void destroy() {
        super.destroy();
        // Releases the camera and clears the attachment's owner, so neither still points at this
        // entity.
        if (this.camera != null) {
            this.camera.destroy();
            this.camera = null;
        }

        if (this.attachment != null) {
            ViewBounds bounds;
            if ((bounds = this.attachment).owner != null) {
                bounds.owner = null;
            }

            this.attachment = null;
        }

    }

    public final void updateFrame() {
        // Move (1) takes precedence over hurt (8) and land (4) over fall (2); flags and step count
        // are then cleared so each is handled once per frame.
        if ((this.actionFlags & 1) != 0) {
            this.onMoved();
        } else if ((this.actionFlags & 8) != 0) {
            this.onHurt();
        }

        if ((this.actionFlags & 4) != 0) {
            this.onLand();
        } else if ((this.actionFlags & 2) != 0) {
            this.onFall();
        }

        this.stepCount = 0;
        this.actionFlags = 0;
        if (this.stopped) {
            this.speed = 0.0F;
            this.momentumX = 0.0F;
            this.momentumZ = 0.0F;
        }

        // Velocities are zeroed before the door check, so a dead entity moves by zero; a live one
        // gets fresh velocities from applyMovement.
        this.velZ = 0.0F;
        this.velY = 0.0F;
        this.velX = 0.0F;
        GameCore.instance.map.updateDoors(this);
        if (!this.alive) {
            this.onPositionChanged();
            this.moveBy(this.velX, this.velY, this.velZ);
        } else {
            this.notifyListeners();
            this.applyMovement();
            // With flag bit 0x4000000000000 set, the exit zone under the entity is stored on the
            // core and dispatched when one is found.
            if ((this.flags & 0x4000000000000L) != 0L) {
                GameCore core;
                (core = GameCore.instance).exitZone = core.map.findExitAt(this);
                if (core.exitZone != null) {
                    Entity.dispatch(core.exitZone);
                }
            }
        }

    }

    protected final void applyMovement() {
        this.velZ = 0.0F;
        this.velY = 0.0F;
        this.velX = 0.0F;
        // Scales speed by timeScale percent and stores it back, e.g. speed 4 at timeScale 50
        // becomes 2; only x and z follow heading, velY stays zero.
        this.speed = Game.timeScale * this.speed / 100.0F;
        if (!MathUtil.isTiny(this.speed)) {
            this.velX = this.speed * this.heading[0];
            this.velZ = this.speed * this.heading[2];
        }

        // With flag bit 2 the step is tested first: the stage reports neighbours into contacts,
        // and if any were collected collidesWithOthers decides blocking and dirtyMask gains bit 4;
        // a blocked step moves by zero.
        if ((this.flags & 2L) != 0L) {
            this.nextPosition[0] = this.positionVector[0] + this.velX;
            this.nextPosition[1] = this.positionVector[1] + this.velY;
            this.nextPosition[2] = this.positionVector[2] + this.velZ;
            this.contacts.removeAllElements();
            boolean blocked = GameCore.instance.stage.notifyNeighbors(this);
            if (this.contacts.size() > 0) {
                blocked = this.collidesWithOthers();
                this.dirtyMask = (byte) (this.dirtyMask | 4);
                this.contacts.removeAllElements();
            }

            if (blocked) {
                this.velZ = 0.0F;
                this.velY = 0.0F;
                this.velX = 0.0F;
            }
        }

        // A pending index of -1 means none; otherwise it is applied before the hooks and the final
        // move.
        if (this.pendingStateIndex != -1) {
            this.applyPending();
        }

        this.onMoveComplete();
        this.onPositionChanged();
        this.moveBy(this.velX, this.velY, this.velZ);
    }

    public void update(GameCore core, int delta) {
        this.updateEntity();
        this.updateFrame();
    }

    public void notifyListeners() {
        this.updateBounds();
    }

    // before the next part is loaded
    public void prepare() {
        this.active = false;
        this.halt();
    }

    // after the player is placed in a newly loaded part
    public void enterLevel() {
        this.ground = null;
        this.contacts.removeAllElements();
        this.resetPending();
    }

    public void onMoveComplete() {
    }

    public void onPositionChanged() {
    }

    public void onReset() {
    }

    public void applyFlag(int flag, boolean enabled) {
    }

    /**
     * The box is 10 units wide in x and z, centred on the position, and 33 high from its y;
     * position (0, 0, 0) gives -5..5, 0..33, -5..5.
     */
    public void updateBounds() {
        if (this.boundingBox != null) {
            this.boundingBox.minX = this.positionVector[0] - 5.0F;
            this.boundingBox.minY = this.positionVector[1];
            this.boundingBox.minZ = this.positionVector[2] - 5.0F;
            this.boundingBox.maxX = this.positionVector[0] + 5.0F;
            this.boundingBox.maxY = this.positionVector[1] + 33.0F;
            this.boundingBox.maxZ = this.positionVector[2] + 5.0F;
        }

    }

    /**
     * Inclusive test against the box as last set by updateBounds, so a point on a face counts as
     * inside.
     */
    public final boolean containsPoint(float x, float y, float z) {
        if (x < this.boundingBox.minX) {
            return false;
        } else if (x > this.boundingBox.maxX) {
            return false;
        } else if (y < this.boundingBox.minY) {
            return false;
        } else if (y > this.boundingBox.maxY) {
            return false;
        } else if (z < this.boundingBox.minZ) {
            return false;
        } else if (z > this.boundingBox.maxZ) {
            return false;
        } else {
            return true;
        }
    }
}
