package unnamed;

import java.util.Vector;

public final class ShotEntity extends Sprite {
    public ShotEntity() {
        this.kind = 1;
        this.flagBits |= 0x2000800000L;
        this.lastPosition = new float[4];
        this.defaultState = 0;
        this.hitState = this.stateWalk;
        this.effect = new EffectModel();
        this.facing = 2;
        this.effect.addTextItem("/textures/shot1_45x42.png");
        this.effect.addTextItem("/textures/shot2_45x42.png");
        this.effect.setPosition(this.offsetC[0], this.offsetC[1], this.offsetC[2]);
        this.effect.setScale(15, 15, 15);
        this.effect.updateTransform();
        this.effect.resetOrientation();
        this.addChild(this.effect);
        this.maxAmmo = 30;
        this.rightDelay = 100L;
        this.upDelay = 150L;
        this.radius = 50.0F;
        this.slot = 0;
    }

    public final void setOwner(GameCore core, int score) {
        this.game = (GameLevelScreen) core;
        this.score = score;
    }

    public final void updateAim() {
        if (this.parent == null || (this.flagBits & 33554432L) != 0L) {
            this.orientation.copyFrom(PlayerController.instance.renderState.orientation);
            GameObject.sharedNode.setIdentity();
            GameObject.sharedNode.postTranslate(this.offsetA[0], this.offsetA[1], this.offsetA[2]);
            this.orientation.multiplyBy(GameObject.sharedNode);
        } else {
            this.orientation.copyFrom(this.parent.orientation);
            this.transform.multiplyBy(GameObject.sharedNode);
            this.orientation.multiplyBy(GameObject.sharedNode);
        }

    }

    public final void update() {
        if (this.leftMove.isReady()) {
            this.leftMove.consume();
            if (this.leftMove.isLast()) {
                for (int i = 0; i < this.facing; ++i) {
                    this.effect.group.partAt(i).hide(false);
                }
            }
        }

        if (this.upMove.isReady()) {
            this.upMove.consume();
            this.upMove.isLast();
        }

        Vector actors = this.game.stage.actors;
        this.target = null;

        for (int i = 0; i < actors.size(); ++i) {
            Unit unit;
            if ((unit = (Unit) actors.elementAt(i)).alive && unit.hitCount != this.ownerId && unit.state != 1 && unit.state != 32) {
                float range = 0.0F;
                unit.tickCount++;
                unit.checkTarget((Unit) this.world);
            }
        }

        if (this.target != null) {
            MathUtil.scratchVecB[0] = defaultOffset[0];
            MathUtil.scratchVecB[1] = defaultOffset[1];
            MathUtil.scratchVecB[2] = defaultOffset[2];
            MathUtil.scratchVecB[3] = defaultOffset[3];
            PlayerController.instance.renderState.projectPoint(MathUtil.scratchVecB);
            int screenX = (int) MathUtil.scratchVecB[0];
            int screenY = (int) MathUtil.scratchVecB[1];
            if (this.inBounds(screenX, screenY)) {
                if (AudioPlayer.instance != null) {
                    AudioPlayer.instance.setPointer(screenX, screenY);
                    this.target.onVisibility(true);
                }
            } else {
                AudioPlayer.instance.stopSound();
                this.target = null;
            }
        } else {
            AudioPlayer.instance.stopSound();
        }

        switch (this.state) {
            case 2:
                this.onIdle();
                break;
            case 4:
                // Recoil on the first tick of a shot
                if (this.stateTick == 0) {
                    PlayerController.instance.renderState.lukAngleX += (float) (MathUtil.random.nextInt(19) - 9) * 0.2F;
                    PlayerController.instance.renderState.pitchAngleX += 3.0F;
                }

                if (this.actionCode == 2) {
                    this.resetState();
                }
                break;
            case 8:
                GameLevelScreen owner = this.game;
                if (this.actionCode == 2) {
                    this.world.next = this.next;
                    this.next.onHit();
                    this.next.setOwner(owner, GameCore.instance.frameTime);
                    this.next.setOwner(owner, GameCore.instance.frameTime);
                    this.next = null;
                    this.finishSwitch();
                    Sprite.enableInput();
                }
                break;
            case 16:
                if (this.actionCode == 2) {
                    this.resetState();
                }
                break;
            case 32:
                switch (this.fired) {
                    case 2:
                        if (this.rightMove.isReady()) {
                            this.rightMove.consume();
                            if (this.rightMove.isLast()) {
                                this.pendingState = this.stateJump;
                                this.fired = 16;
                            }
                        }
                        break;
                    case 8:
                        if (this.actionCode == 2) {
                            this.rightMove.start(this.rightDelay);
                            this.fired = 2;
                        }
                        break;
                    case 16:
                        if (this.actionCode == 2) {
                            if (this.shots > this.maxAmmo) {
                                this.ammo = this.maxAmmo;
                                this.shots -= this.maxAmmo;
                            } else {
                                this.ammo = this.shots;
                                this.shots = 0;
                            }

                            AudioPlayer.instance.ammoDisplay = this.ammo;

                            this.fired = 8;
                            this.resetState();
                        }
                }
        }

    }

    public final void startReload() {
        if (this.state == 32) {
            return;
        } else {
            this.state = 32;
            this.fired = 8;
            this.pendingState = this.stateFall;
        }
    }

    public final boolean canFire() {
        if (this.state == 2) {
            return true;
        } else {
            return this.state == 4 && !this.upMove.isReady();
        }
    }

    public final boolean isActive() {
        return this.canFire();
    }

    public final void onHit() {
        super.onHit();
        this.state = 16;
        this.pendingState = this.stateJump;
    }

    public final void replaceWith(Sprite replacement) {
        this.next = replacement;
        this.state = 8;
        this.pendingState = this.stateFall;
        Sprite.disableInput();
    }

    public final void onFire() {
        if (this.effect != null) {
            this.effect.group.partAt(MathUtil.random.nextInt(this.facing)).hide(true);
            this.leftMove.start(this.leftDelay);
            GameObject.sharedNode.setIdentity();
            GameObject.sharedNode.copyFrom(PlayerController.instance.renderState.orientation);
            GameObject.sharedNode.postTranslate(0.0F, 0.0F, 0.0F);
            GameObject.sharedNode.get(MathUtil.cameraMatrix);
            GameObject.sharedNode.setIdentity();
            GameObject.sharedNode.copyFrom(PlayerController.instance.renderState.orientation);
            GameObject.sharedNode.postTranslate(0.0F, 0.0F, -200.0F);
            GameObject.sharedNode.get(MathUtil.targetMatrix);
            MathUtil.scratchVecB[0] = MathUtil.targetMatrix[3] - MathUtil.cameraMatrix[3];
            MathUtil.scratchVecB[1] = MathUtil.targetMatrix[7] - MathUtil.cameraMatrix[7];
            MathUtil.scratchVecB[2] = MathUtil.targetMatrix[11] - MathUtil.cameraMatrix[11];
            MathUtil.normalize3(MathUtil.scratchVecB);
            Effects.instance.spawnTrail(true, MathUtil.cameraMatrix[3], MathUtil.cameraMatrix[7], MathUtil.cameraMatrix[11], MathUtil.scratchVecB[0], MathUtil.scratchVecB[1], MathUtil.scratchVecB[2], this.radius, 34);
            if (AudioPlayer.instance != null) {
                AudioPlayer.instance.playSound();
            }
        }

        this.state = 4;
        this.pendingState = this.stateWalk;
        this.upMove.start(this.upDelay);
        super.onFire();
    }

    public final void render(Engine engine) {
        if (GameCore.instance.state == 7) {
            this.applyState();
        }

        GameLevelScreen owner = this.game;
        int ownerScore = this.score;
        this.updateState(owner, ownerScore);
        this.updateAim();
        if ((this.flagBits & 8388608L) != 0L) {
            this.tickChildren(owner, ownerScore);
        }

        engine.render(this.model, this.orientation);
        this.effect.render(engine);
    }

    public final void destroy() {
        super.destroy();
    }
}
