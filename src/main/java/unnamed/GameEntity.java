package unnamed;

public class GameEntity extends Entity {
    public byte kind = 2;
    public byte variant;
    public ViewBounds attachment;
    public Region boundingBox;
    public Camera2 renderState;
    public int stateFlags;
    public int stateX;
    public int stateY;
    public long timeStamp;
    public float lastX;
    public float lastY;
    public float lastZ;
    public float velocity;

    public GameEntity() {
        this.renderState = this.createCamera();
        this.boundingBox = new Region((byte) 0);
    }

    protected Camera2 createCamera() {
        return new Camera2(this);
    }

    public byte getTerrainFlags() {
        byte heldDir = this.computeTerrainFlags(this.stateY);
        byte dir = 0;
        byte keepMask = -1;
        int keys = this.stateFlags;
        if ((keys & 16) != 0 || (keys & '耀') != 0) {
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

    public byte computeTerrainFlags(int keys) {
        byte dir = 0;
        if ((keys & 16) != 0 || (keys & '耀') != 0) {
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

    public final void readStateBits() {
        this.stateFlags = Game.flags;
        this.stateX = Game.posX;
        this.stateY = Game.posY;
    }

    public void updateEntity() {
        if (this.kind == 1) {
            this.update();
        } else {
            if (GameCore.instance.dirty) {
                this.readStateBits();
                byte flags;
                if ((flags = this.getTerrainFlags()) != 0) {
                    if (flags != this.terrain) {
                        this.applyFlags(flags);
                    }
                }
            }

        }
    }

    public final void updateState(GameCore core, int time) {
        super.updateState(core, time);
    }

    protected final void applyFallDamage(float distance) {
        byte level;
        if ((level = Entity.fallLevel(distance)) > 0) {
            this.applyFlags(level);
            this.onMoved();
        }
    }

    public void destroy() {
        super.destroy();
        if (this.renderState != null) {
            this.renderState.release();
            this.renderState = null;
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

        this.deltaZ = 0.0F;
        this.deltaY = 0.0F;
        this.deltaX = 0.0F;
        GameCore.instance.map.register(this);
        if (!this.alive) {
            this.onPositionChanged();
            this.applyVelocity(this.deltaX, this.deltaY, this.deltaZ);
        } else {
            this.notifyListeners();
            this.applyMovement();
            if ((this.flagBits & 0x4000000000000L) != 0L) {
                GameCore core;
                (core = GameCore.instance).activeObject = core.map.lookup(this);
                if (core.activeObject != null) {
                    Entity.dispatch(core.activeObject);
                }
            }
        }

    }

    protected final void applyMovement() {
        this.deltaZ = 0.0F;
        this.deltaY = 0.0F;
        this.deltaX = 0.0F;
        this.speed = Game.timeScale * this.speed / 100.0F;
        if (!MathUtil.isTiny(this.speed)) {
            this.deltaX = this.speed * this.heading[0];
            this.deltaZ = this.speed * this.heading[2];
        }

        if ((this.flagBits & 2L) != 0L) {
            this.nextPosition[0] = this.position[0] + this.deltaX;
            this.nextPosition[1] = this.position[1] + this.deltaY;
            this.nextPosition[2] = this.position[2] + this.deltaZ;
            this.contacts.removeAllElements();
            boolean blocked = GameCore.instance.stage.notifyNeighbors(this);
            if (this.contacts.size() > 0) {
                blocked = this.resolveCollision();
                this.dirtyMask = (byte) (this.dirtyMask | 4);
                this.contacts.removeAllElements();
            }

            if (blocked) {
                this.deltaZ = 0.0F;
                this.deltaY = 0.0F;
                this.deltaX = 0.0F;
            }
        }

        if (this.pendingState != -1) {
            this.flushPending();
        }

        this.onMoveComplete();
        this.onPositionChanged();
        this.applyVelocity(this.deltaX, this.deltaY, this.deltaZ);
    }

    public void onMoveComplete() {
    }

    public void onPositionChanged() {
    }

    public void onReset() {
    }

    public void applyFlag(int flag, boolean enabled) {
    }

    public void updateBounds() {
        if (this.boundingBox != null) {
            this.boundingBox.minX = this.position[0] - 5.0F;
            this.boundingBox.minY = this.position[1];
            this.boundingBox.minZ = this.position[2] - 5.0F;
            this.boundingBox.maxX = this.position[0] + 5.0F;
            this.boundingBox.maxY = this.position[1] + 33.0F;
            this.boundingBox.maxZ = this.position[2] + 5.0F;
        }

    }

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
