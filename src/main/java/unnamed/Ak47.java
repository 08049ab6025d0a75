/*
 * Drives one first-person automatic weapon: a muzzle-flash effect built in the constructor, a
 * per-frame update that runs timers, picks an aim target and steps a state machine, and render,
 * which applies that state and draws the model and flash. update(core, score) must run before
 * render, because it stores the screen and score that render passes on. The state selects idle
 * (2), firing (4), switching away (8), taking out (16) or reloading (32); onFire, reload, takeOut
 * and switchTo only set the state and a pending animation, and update waits for actionCode 2
 * before moving on.
 */
package unnamed;

import java.util.Vector;

public final class Ak47 extends Weapon {
    public Ak47() {
        this.kind = 1;
        this.flags |= 0x2000800000L;
        this.lastPosition = new float[4];
        this.defaultState = 0;
        this.hitState = this.fireAnimation;
        this.effect = new SpriteEffect();
        // facing is used as the number of flash sprites: update hides parts 0 to facing-1 and
        // onFire shows one picked by nextInt(facing), so it must equal the two sprites added
        // below.
        this.facing = 2;
        this.effect.addSprite("/textures/shot1_45x42.png");
        this.effect.addSprite("/textures/shot2_45x42.png");
        this.effect.setPosition(this.offsetC[0], this.offsetC[1], this.offsetC[2]);
        this.effect.setScale(15, 15, 15);
        this.effect.updateTransform();
        this.effect.updateWorldPosition();
        this.addChild(this.effect);
        this.maxAmmo = 30;
        // rightDelay times the pause in the middle of a reload; upDelay is the cooldown after each
        // shot, during which canFire returns false.
        this.rightDelay = 100L;
        this.upDelay = 150L;
        this.radius = 50.0F;
        this.slot = 0;
    }

    /**
     * Keeps the owning screen and score for render, which passes them to updateState and
     * tickChildren; core must be a GameLevelScreen or the cast throws.
     */
    public final void update(GameCore core, int score) {
        this.game = (GameLevelScreen) core;
        this.score = score;
        this.update();
    }

    public final void updateAim() {
        // Follows the player camera, offset by offsetA, when the weapon has no parent or flag bit
        // 33554432 is set; otherwise combines the parent's orientation with this object's own
        // transform.
        if (this.parent == null || (this.flags & 33554432L) != 0L) {
            this.orientation.copyFrom(PlayerController.instance.camera.orientation);
            GameObject.sharedMatrix.setIdentity();
            GameObject.sharedMatrix.postTranslate(this.offsetA[0], this.offsetA[1], this.offsetA[2]);
            this.orientation.multiplyBy(GameObject.sharedMatrix);
        } else {
            this.orientation.copyFrom(this.parent.orientation);
            this.transform.getCompositeMatrix(GameObject.sharedMatrix);
            this.orientation.multiplyBy(GameObject.sharedMatrix);
        }

    }

    public final void update() {
        // onFire starts leftMove; once leftDelay has elapsed every flash sprite is hidden again,
        // so each flash lasts one timer run.
        if (this.leftMove.isRunning()) {
            this.leftMove.tick();
            if (this.leftMove.checkElapsed()) {
                for (int i = 0; i < this.facing; ++i) {
                    this.effect.modelTemplate.partAt(i).setVisible(false);
                }
            }
        }

        // The elapsed result is not used here; canFire reads upMove.isRunning directly, so the
        // shot cooldown ends when this timer stops.
        if (this.upMove.isRunning()) {
            this.upMove.tick();
            this.upMove.checkElapsed();
        }

        Vector actors = this.game.stage.actors;
        // Cleared every frame so a target persists only while the scan finds one; the scan calls
        // checkTarget on each active unit whose hitCount differs from teamId and whose state is
        // neither 1 nor 32.
        this.target = null;

        for (int i = 0; i < actors.size(); ++i) {
            Unit unit;
            if ((unit = (Unit) actors.elementAt(i)).active && unit.hitCount != this.teamId && unit.state != 1 && unit.state != 32) {
                unit.tickCount++;
                unit.checkTarget(this.world);
            }
        }

        // The aim point is projected to screen coordinates; the HUD shows the aim marker only
        // while that point passes inBounds, and a target that projects outside is dropped.
        if (this.target != null) {
            MathUtil.scratchVecB[0] = aimPoint[0];
            MathUtil.scratchVecB[1] = aimPoint[1];
            MathUtil.scratchVecB[2] = aimPoint[2];
            MathUtil.scratchVecB[3] = aimPoint[3];
            PlayerController.instance.camera.projectPoint(MathUtil.scratchVecB);
            int screenX = (int) MathUtil.scratchVecB[0];
            int screenY = (int) MathUtil.scratchVecB[1];
            if (this.inBounds(screenX, screenY)) {
                if (Hud.instance != null) {
                    Hud.instance.showAim(screenX, screenY);
                    this.target.onVisibility(true);
                }
            } else {
                Hud.instance.clearAimAndHandleKeys();
                this.target = null;
            }
        } else {
            Hud.instance.clearAimAndHandleKeys();
        }

        switch (this.state) {
            case 2:
                this.onIdle();
                break;
            case 4:
                // Recoil on the first tick of a shot
                if (this.stateTick == 0) {
                    // nextInt(19) - 9 ranges from -9 to 9, so yaw jitters by up to 1.8 either way,
                    // e.g. a draw of 4 gives -1.0, while pitchX always rises by 3.
                    PlayerController.instance.camera.yaw += (MathUtil.random.nextInt(19) - 9) * 0.2F;
                    PlayerController.instance.camera.pitchX += 3.0F;
                }

                if (this.actionCode == 2) {
                    this.resetState();
                }
                break;
            case 8:
                GameLevelScreen owner = this.game;
                // Once the put-away animation reports actionCode 2, the next weapon becomes
                // current and is taken out and updated twice with the frame step; next is cleared
                // and input re-enabled, undoing disableInput from switchTo.
                if (this.actionCode == 2) {
                    this.world.currentWeapon = this.next;
                    this.next.takeOut();
                    this.next.update(owner, GameCore.instance.stepMs);
                    this.next.update(owner, GameCore.instance.stepMs);
                    this.next = null;
                    this.resetState();
                    this.onLand();
                    Weapon.enableInput();
                }
                break;
            case 16:
                if (this.actionCode == 2) {
                    this.resetState();
                }
                break;
            case 32:
                // fired holds the reload phase: reload sets 8 with the put-away animation;
                // actionCode 2 then starts the rightDelay pause (2); when it elapses the take-out
                // animation starts (16); its actionCode 2 refills the magazine and returns to 8.
                switch (this.fired) {
                    case 2:
                        if (this.rightMove.isRunning()) {
                            this.rightMove.tick();
                            if (this.rightMove.checkElapsed()) {
                                this.pendingStateIndex = this.takeOutAnimation;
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
                            // Refills from the reserve, at most maxAmmo rounds: with shots 45 and
                            // maxAmmo 30, ammo becomes 30 and shots 15; with shots 12, ammo
                            // becomes 12 and shots 0. The HUD copy is updated to match.
                            if (this.shots > this.maxAmmo) {
                                this.ammo = this.maxAmmo;
                                this.shots -= this.maxAmmo;
                            } else {
                                this.ammo = this.shots;
                                this.shots = 0;
                            }

                            Hud.instance.ammo = this.ammo;

                            this.fired = 8;
                            this.resetState();
                        }
                }
        }

    }

    public final void reload() {
        if (this.state == 32) {
            return;
        } else {
            this.state = 32;
            this.fired = 8;
            this.pendingStateIndex = this.putAwayAnimation;
        }
    }

    public final boolean canFire() {
        // Firing is allowed when idle, or during a shot once the upDelay cooldown has run out,
        // which paces automatic fire.
        if (this.state == 2) {
            return true;
        } else {
            return this.state == 4 && !this.upMove.isRunning();
        }
    }

    public final boolean isActive() {
        return this.canFire();
    }

    public final void takeOut() {
        super.takeOut();
        this.state = 16;
        this.pendingStateIndex = this.takeOutAnimation;
    }

    public final void switchTo(Weapon replacement) {
        this.next = replacement;
        this.state = 8;
        this.pendingStateIndex = this.putAwayAnimation;
        Weapon.disableInput();
    }

    public final void onFire() {
        if (this.effect != null) {
            this.effect.modelTemplate.partAt(MathUtil.random.nextInt(this.facing)).setVisible(true);
            this.leftMove.start(this.leftDelay);
            // Builds two matrices from the camera orientation, one untranslated and one moved -200
            // along z; the difference of elements 3, 7 and 11 between them, normalized, is the
            // forward direction passed to the spawned effect.
            GameObject.sharedMatrix.setIdentity();
            GameObject.sharedMatrix.copyFrom(PlayerController.instance.camera.orientation);
            GameObject.sharedMatrix.postTranslate(0.0F, 0.0F, 0.0F);
            GameObject.sharedMatrix.get(MathUtil.cameraMatrix);
            GameObject.sharedMatrix.setIdentity();
            GameObject.sharedMatrix.copyFrom(PlayerController.instance.camera.orientation);
            GameObject.sharedMatrix.postTranslate(0.0F, 0.0F, -200.0F);
            GameObject.sharedMatrix.get(MathUtil.targetMatrix);
            MathUtil.scratchVecB[0] = MathUtil.targetMatrix[3] - MathUtil.cameraMatrix[3];
            MathUtil.scratchVecB[1] = MathUtil.targetMatrix[7] - MathUtil.cameraMatrix[7];
            MathUtil.scratchVecB[2] = MathUtil.targetMatrix[11] - MathUtil.cameraMatrix[11];
            MathUtil.normalize3(MathUtil.scratchVecB);
            Effects.instance.spawn(true, MathUtil.cameraMatrix[3], MathUtil.cameraMatrix[7], MathUtil.cameraMatrix[11], MathUtil.scratchVecB[0], MathUtil.scratchVecB[1], MathUtil.scratchVecB[2], this.radius, 34);
            if (Hud.instance != null) {
                Hud.instance.kickCrosshair();
            }
        }

        this.state = 4;
        this.pendingStateIndex = this.fireAnimation;
        this.upMove.start(this.upDelay);
        super.onFire();
    }

    public final void render(Engine engine) {
        // applyState runs only while the core is in state 7; updateState and updateAim always run
        // before drawing, and children tick only when flag bit 8388608 is set.
        if (GameCore.instance.state == 7) {
            this.applyState();
        }

        GameLevelScreen owner = this.game;
        int ownerScore = this.score;
        this.updateState(owner, ownerScore);
        this.updateAim();
        if ((this.flags & 8388608L) != 0L) {
            this.tickChildren(owner, ownerScore);
        }

        engine.render(this.modelTemplate, this.orientation);
        this.effect.draw(engine);
    }

    public final void destroy() {
        super.destroy();
    }
}
