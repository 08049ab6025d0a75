/*
 * A first-person weapon that stays attached to the camera, drives its muzzle flash and target
 * scan, and runs a numbered state machine. update(GameCore, int) stores the level and tick value
 * and calls update(), which advances the flash timer, scans actors for a target, then handles
 * state 4 (firing), 8 (swapping weapons), 16 (taking out) and 32 (reloading), most of them
 * finishing when actionCode is 2. onFire, reload, switchTo and takeOut only set the state and
 * queue an animation index; render later advances and draws it using the stored level and tick.
 */
package unnamed;

import java.util.Vector;

public final class Mp5 extends Weapon {

    public Mp5() {
        this.kind = 1;
        // Includes the 0x800000 bit that render tests before calling tickChildren.
        this.flags |= 0x2000800000L;
        this.lastPosition = new float[4];
        this.defaultState = 0;
        this.hitState = this.fireAnimation;
        this.offsetA[0] -= 2.0f;
        this.offsetC[1] += 2.0f;
        this.offsetC[2] = -46.0f;
        this.radius = 30.0f;
        this.effect = new SpriteEffect();
        // Counts the flash parts: onFire picks nextInt(facing), which needs at least 1, so with
        // one part it always shows part 0, and update hides parts 0 to facing-1.
        this.facing = 1;
        this.effect.addSprite("/textures/shot3_45x42.png");
        this.effect.setTranslation(this.offsetC[0], this.offsetC[1], this.offsetC[2]);
        this.effect.setScale(15, 15, 15);
        this.effect.updateTransform();
        this.effect.updateWorldPosition();
        addChild(this.effect);
        this.rightDelay = 50;
        this.offsetB[1] += 2.0f;
        this.offsetB[0] += 2.0f;
        this.maxAmmo = 7;
        this.upDelay = 150;
        this.slot = 1;
    }

    public final void update(GameCore screen, int score) {
        // The cast requires a GameLevelScreen; score is kept as the tick value that render passes
        // to updateState and tickChildren.
        this.game = (GameLevelScreen) screen;
        this.score = score;
        this.update();
    }

    public void updateTransform() {
        // With a parent and flag 0x2000000 clear, the orientation is the parent's composed with
        // this object's own transform; otherwise it follows the camera orientation shifted by
        // offsetA, keeping the weapon fixed in view.
        if (this.parent != null && (this.flags & 33554432) == 0) {
            this.orientation.copyFrom(this.parent.orientation);
            this.transform.getCompositeMatrix(GameObject.sharedMatrix);
            this.orientation.multiplyBy(GameObject.sharedMatrix);
            return;
        }
        this.orientation.copyFrom(PlayerController.instance.camera.orientation);
        GameObject.sharedMatrix.setIdentity();
        GameObject.sharedMatrix.postTranslate(this.offsetA[0], this.offsetA[1], this.offsetA[2]);
        this.orientation.multiplyBy(GameObject.sharedMatrix);
    }

    public void update() {
        int i;
        if (this.leftMove.isRunning()) {
            this.leftMove.tick();
            // When the flash timer started in onFire runs out, every flash part is hidden again.
            if (this.leftMove.checkElapsed())
                for (i = 0; i < this.facing; i++)
                    this.effect.modelTemplate.partAt(i).setVisible(false);
        }
        if (this.upMove.isRunning()) {
            this.upMove.tick();
            this.upMove.checkElapsed();
        }
        this.updateTarget();
        switch (this.state) {
            case 2:
                this.onIdle();
                break;
            case 4:
                // On one tick of the firing state the camera is pushed opposite sideVector with a
                // jitter of 0 to 0.05: for sideVector x of 1 and nextInt returning 3, x moves by
                // -(1+0.03)*0.8 = -0.824, and pitch rises by 1.2.
                if (this.stateTick == 80) {
                    PlayerController.instance.camera.translate(
                            -(PlayerController.instance.sideVector[0] + MathUtil.random.nextInt(6) * 0.01f) * 0.8f, 0.0f,
                            -(PlayerController.instance.sideVector[2] + MathUtil.random.nextInt(6) * 0.01f) * 0.8f);
                    PlayerController.instance.camera.pitch += 1.2f;
                }
                if (this.actionCode == 2)
                    this.resetState();
                break;
            case 8: {
                GameLevelScreen level = this.game;
                // Once the put-away finishes, the stored weapon becomes current, is taken out and
                // updated twice with the step time, and the input disabled by switchTo is enabled
                // again; next is cleared so the swap is not repeated.
                if (this.actionCode == 2) {
                    this.world.currentWeapon = this.next;
                    this.next.takeOut();
                    this.next.update(level, GameCore.instance.stepMs);
                    this.next.update(level, GameCore.instance.stepMs);
                    this.next = null;
                    this.resetState();
                    this.onLand();
                    Weapon.enableInput();
                }
                break;
            }
            case 16:
                if (this.actionCode == 2)
                    this.resetState();
                break;
            case 32:
                // Reload sequence: 8 starts the delay, 2 waits for it, 16 refills the clip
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
                            // Refill from the reserve: with shots 10 the clip gets 7 and 3 remain;
                            // with shots 5 or exactly 7 the clip takes all and shots drop to 0.
                            // Resetting fired to 8 lets the next reload start the sequence again.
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
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scans the stage's actors, then tracks the projected position of the current target.
     */
    private void updateTarget() {
        Unit actor;
        Vector actors = this.game.stage.actors;
        // target is cleared before the scan, so the aim branch below runs only if it is set again
        // during the checkTarget calls.
        this.target = null;
        for (int n = 0; n < this.game.stage.actors.size(); n++) {
            actor = (Unit) actors.elementAt(n);
            if (actor.active && actor.hitCount != this.teamId &&
                    actor.state != 1 && actor.state != 32) {
                actor.tickCount++;
                actor.checkTarget(this.world);
            }
        }
        if (this.target != null) {
            // aimPoint is copied into the shared scratch vector because projectPoint's result is
            // read back from its argument, leaving aimPoint itself unchanged.
            MathUtil.scratchVecB[0] = Weapon.aimPoint[0];
            MathUtil.scratchVecB[1] = Weapon.aimPoint[1];
            MathUtil.scratchVecB[2] = Weapon.aimPoint[2];
            MathUtil.scratchVecB[3] = Weapon.aimPoint[3];
            PlayerController.instance.camera.projectPoint(MathUtil.scratchVecB);
            int x = (int) MathUtil.scratchVecB[0];
            int y = (int) MathUtil.scratchVecB[1];
            if (this.inBounds(x, y)) {
                if (Hud.instance != null) {
                    Hud.instance.showAim(x, y);
                    this.target.onVisibility(true);
                }
            } else {
                Hud.instance.clearAimAndHandleKeys();
                this.target = null;
            }
        } else Hud.instance.clearAimAndHandleKeys();
    }

    /**
     * Starts the reload sequence unless it is already running.
     */
    public final void reload() {
        // Returning while already in state 32 keeps a repeated call from restarting the reload
        // sequence.
        if (this.state == 32)
            return;
        this.state = 32;
        this.fired = 8;
        this.pendingStateIndex = this.putAwayAnimation;
    }

    /**
     * Takes the weapon out: state 16 and its take-out animation.
     */
    public void takeOut() {
        super.takeOut();
        this.state = 16;
        this.pendingStateIndex = this.takeOutAnimation;
    }

    /**
     * Store the weapon that replaces this one and disable input until the swap is done.
     */
    public void switchTo(Weapon newTarget) {
        this.next = newTarget;
        this.state = 8;
        this.pendingStateIndex = this.putAwayAnimation;
        // Input stays off until the swap in update's state 8 completes and calls enableInput.
        Weapon.disableInput();
    }

    /**
     * Fires the shot when in state 2.
     */
    public void onFire() {
        // Only fires from state 2; the chosen flash part is hidden again when leftMove, started
        // with leftDelay, elapses in update.
        if (this.state == 2) {
            this.effect.modelTemplate.partAt(MathUtil.random.nextInt(this.facing)).setVisible(true);
            this.leftMove.start(this.leftDelay);

            // Emit a trail from the camera position along the camera-forward direction
            GameObject.sharedMatrix.setIdentity();
            GameObject.sharedMatrix.copyFrom(PlayerController.instance.camera.orientation);
            GameObject.sharedMatrix.postTranslate(0.0f, 0.0f, 0.0f);
            GameObject.sharedMatrix.get(MathUtil.cameraMatrix);
            GameObject.sharedMatrix.setIdentity();
            GameObject.sharedMatrix.copyFrom(PlayerController.instance.camera.orientation);
            GameObject.sharedMatrix.postTranslate(0.0f, 0.0f, -200.0f);
            GameObject.sharedMatrix.get(MathUtil.targetMatrix);
            // Entries 3, 7 and 11 of the two matrices differ by the -200 local z translation, so
            // their difference, normalized, is the direction passed to spawn, with the
            // camera-matrix entries as the start and radius 30.
            MathUtil.scratchVecB[0] = MathUtil.targetMatrix[3] - MathUtil.cameraMatrix[3];
            MathUtil.scratchVecB[1] = MathUtil.targetMatrix[7] - MathUtil.cameraMatrix[7];
            MathUtil.scratchVecB[2] = MathUtil.targetMatrix[11] - MathUtil.cameraMatrix[11];
            MathUtil.normalize3(MathUtil.scratchVecB);
            Effects.instance.spawn(true, MathUtil.cameraMatrix[3], MathUtil.cameraMatrix[7],
                    MathUtil.cameraMatrix[11], MathUtil.scratchVecB[0], MathUtil.scratchVecB[1],
                    MathUtil.scratchVecB[2], this.radius, 51);

            if (Hud.instance != null)
                Hud.instance.kickCrosshair();

            super.onFire();
            this.state = 4;
            this.pendingStateIndex = this.fireAnimation;
        }
    }

    /**
     * Per-frame render: advance state and render the visible mesh and the flash.
     *
     * @param renderer The rendering engine to draw with.
     */
    public void render(Engine renderer) {
        // applyState runs only when the core state is 7; the stored level and tick from
        // update(GameCore, int) drive updateState, and the flash is drawn after the weapon model.
        if (GameCore.instance.state == 7)
            this.applyState();
        GameLevelScreen game = this.game;
        int tick = this.score;
        this.updateState(game, tick);
        this.updateTransform();
        if ((this.flags & 0x800000L) != 0)
            this.tickChildren(game, tick);
        renderer.render(this.modelTemplate, this.orientation);
        this.effect.draw(renderer);
    }

    /**
     * Release resources.
     */
    public void destroy() {
        super.destroy();
    }
}
