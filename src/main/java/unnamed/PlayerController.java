/*
 * Drives the first-person player: it reads key bits each frame, runs a small state machine for
 * standing, walking, rifle-scope aiming and death, moves the orbit camera, and owns five weapons
 * plus the four thrown-grenade slots in Effects. update is the per-frame entry point. It first
 * updates the held weapon and the step speed, then updateEntity picks the state and reads input,
 * and then the nav mesh, particles, grenades and play clock advance. Health, armor, score and ammo
 * live here and are copied into Hud.instance fields for display. load fills the saved* fields, and
 * onStart and enterLevel apply them when needsRestore or IUMidletBase.a.d() calls for a restore;
 * save writes the same fields in the same order.
 */
package unnamed;

import com.sodita.engine.framework.IUMidletBase;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class PlayerController extends Unit {

    /**
     * Set by the constructor to the most recently built controller; handleFireInput and
     * registerHit reach the camera and grenade through it.
     */
    public static PlayerController instance;
    public Grenade grenade;
    /**
     * Static unlock flags shared by every controller: enterLevel sets them by level and mode,
     * onUpdate clears them on a new game, and save and load carry hasRifle and hasMp5.
     */
    public static boolean hasGrenade;
    public static boolean hasKnife;
    /**
     * While true, no weapon fires; the flag clears on the first frame a fire bit (0x80 or 0x1000)
     * shows in heldKeys, and that frame still does not fire.
     */
    public boolean waitingRelease;
    /**
     * Set true by onEnter; while it is false, canFire and the grenade path in handleFireInput
     * refuse to fire.
     */
    public boolean inputEnabled;
    public int lastWeapon;
    /**
     * updateInputFlags skips weapon slot 2 while this is false, and slot 1 while hasMp5 is false.
     */
    public static boolean hasRifle;
    public static boolean hasMp5;
    public Mp5 mp5;
    /**
     * selectWeapon assigns this directly only when no weapon is held; later changes go through
     * switchTo.
     */
    public Weapon currentWeapon;
    public SniperRifle rifle;
    public Ak47 ak47;
    private Knife knife;
    public int score;
    public SoundPlayer tramAudio;
    public NavMesh navMesh;
    public boolean cameraReset;
    /**
     * Pause depth: pauseInput adds one, resumeInput takes one away down to zero, and updateEntity
     * does nothing while it is above zero.
     */
    public int inputCount;
    /**
     * How long the knife must be walked with before chargeState goes to 1 and the pace rises.
     */
    private static long chargeDuration;
    /**
     * 0 gives acceleration of 0.8 per frame in updateVerticalMotion and 1 gives 1.2; it is static,
     * so it is shared by all instances.
     */
    private static byte chargeState;
    private boolean dead;
    private CountdownTimer navMeshTimer;
    /**
     * Read by updateCameraZoom: 1 selects the 15-degree zoom and 2 the normal 70 degrees.
     */
    public byte cameraMode;
    /**
     * Slot as mapped in selectWeapon: 0 knife, 1 rifle, 2 AK-47, 3 MP5, 4 grenade; it also picks
     * the walking speed in updateEntity.
     */
    private int weaponIndex;
    private int hitsTaken;
    /**
     * Set by load; onStart then uses the saved ammo and armor instead of starting values, and
     * enterLevel clears it after a restore.
     */
    private boolean needsRestore;
    private CountdownTimer resetTimer;
    private CountdownTimer stateTimer;
    /**
     * Period in milliseconds for stateTimer, restarted by onStart and by a restore in enterLevel.
     */
    private long stateTimerDuration = 3000L;
    private float targetYaw;
    /**
     * Orbit placement: index 1 is the yaw that enterLevel replaces with spawnYaw, and indexes 2 to
     * 4 are the camera offset (0, 24, 0) used for placing and panning; index 0 is passed straight
     * to place.
     */
    private final float[] cameraParams = { 0.0f, -180.0f, 0.0f, 24.0f, 0.0f };
    private CountdownTimer chargeTimer;
    /**
     * The saved* fields are filled by load and applied later by onStart and enterLevel; they stay
     * zero until load runs.
     */
    private short savedAk47Shots;
    private short savedRifleShots;
    private short savedMp5Shots;
    private short savedGrenadeShots;
    private short savedHealth;
    private short savedArmor;
    private short savedLives;
    private short savedArmorPacks;
    private short savedAk47Ammo;
    private short savedRifleAmmo;
    private short savedMp5Ammo;
    private short savedGrenadeAmmo;
    private short savedAk47MaxAmmo;
    private short savedRifleMaxAmmo;
    private short savedMp5MaxAmmo;
    private short savedGrenadeMaxAmmo;
    private boolean savedHasRifle;
    private boolean savedHasMp5;
    private float savedPitch;
    private float savedTilt;
    private float savedYaw;
    private float savedBank;
    private float[] savedPosition;
    private float[] savedCameraPosition;
    private byte savedWeaponIndex;
    private int savedScore;
    private int savedHitsTaken;
    /**
     * Added to Game.instance.gameTime for the HUD play clock; load sets it to the saved play time
     * so the clock continues, and a first level or mode 1 resets it to zero.
     */
    public long timeOffset;
    public PlayerStats stats = new PlayerStats();
    public boolean hidden;
    /**
     * Share of incoming damage that armor absorbs in changeHealth when armor is used.
     */
    public float armorRatio;
    public float cameraYaw;
    /* the walking direction is Entity's heading vector */
    public final float[] moveVector = super.heading;
    /**
     * Horizontal unit vector 90 degrees from the camera yaw, rebuilt by updateHeading; registerHit
     * pushes the camera along it.
     */
    public final float[] sideVector = new float[4];
    /**
     * Direction bits read at the end of a walking frame and acted on in the next one.
     */
    public byte pendingDirection;
    /**
     * The direction moveVector was last built for; updateHeading skips the rebuild while direction
     * equals it.
     */
    public int lastDirection;
    /**
     * Target and current step speed; updateVerticalMotion moves currentSpeed toward speedLimit,
     * and resetState sets both to zero.
     */
    public float speedLimit;
    public float currentSpeed;
    public float stepAmount;
    public boolean jumping;
    public boolean landed;
    public boolean blocked;
    public int contactFlags;
    /**
     * Jump progress: while jumping, updateVerticalMotion multiplies travel by speedLimit each
     * frame and stops at travelLimit.
     */
    public float travel;
    public float travelLimit;
    /**
     * Entity whose status is set to 1 when the current jump reaches travelLimit.
     */
    public Entity pendingTrigger;
    /**
     * Spawn point, copied from the start values in enterLevel or from the saved position on a
     * restore.
     */
    public float spawnX;
    public float spawnY;
    public float spawnZ;
    public float spawnYaw;
    public int spawnPointId;
    public int spawnCount;
    public int deathCount;

    /**
     * Sets defaults and, when a camera already exists, gives it a 70-degree perspective with a
     * near plane of 0.1 and a far plane of 2500. It also starts the one-second nav mesh check and
     * makes sure Effects.instance exists before update and render use it.
     */
    public PlayerController() {
        this.needsRestore = false;
        this.chargeTimer = new CountdownTimer();
        this.targetable = true;
        new CountdownTimer();
        this.typeId = 20085018;
        this.hidden = false;
        this.objectName = "mars";
        this.cameraMode = 2;
        this.armorRatio = 0.4f;
        this.defaultState = 0;
        this.idleState = -1;
        this.moveState = 2;
        PlayerController.instance = this;
        if (this.camera != null) {
            final Displayable display = Game.canvas;
            this.camera.setViewport(0, this.camera.screenOffsetY, this.camera.screenWidth, this.camera.screenHeight);
            final EntityCamera view = this.camera;
            // Aspect is the canvas width over the camera's view height; for example, 240 / 320
            // gives 0.75.
            final float aspect = (float) display.getWidth() / this.camera.viewHeight;
            final float far = 2500.0f;
            final float near = 0.1f;
            final float fov = 70.0f;
            view.nearPlane = near;
            view.farPlane = far;
            view.fov = fov;
            view.aspect = aspect;
            // Half-width of the view at unit depth: tan(35 degrees) is about 0.700, and times 0.75
            // that gives about 0.525.
            view.horizontalExtent = (float) Math.tan(fov / 2.0f * MathUtil.degToRad()) * aspect;
            view.projection.setPerspective(fov, aspect, near, far);
            view.fovApplied = fov;
            view.fovGoal = fov;
            this.camera.fovApplied = 70.0f;
            this.camera.fovGoal = 70.0f;
        }
        // Start in the standing state, which updateEntity handles as case 2.
        this.state = 2;
        this.flags |= 0x4022001800002L;
        this.score = 0;
        this.hitsTaken = 0;
        this.resetTimer = new CountdownTimer();
        this.stateTimer = new CountdownTimer();
        this.navMeshTimer = new CountdownTimer();
        // Repeats every 1000 ms; update looks the nav mesh up again on each elapse.
        this.navMeshTimer.startRepeating(1000L);
        if (Effects.instance == null) {
            Effects.instance = new Effects();
        }
        // load writes into these buffers, so they must exist before load is called.
        this.savedPosition = new float[3];
        this.savedCameraPosition = new float[3];
    }

    /**
     * Builds the looping tram sound once; later calls do nothing while tramAudio is set, and
     * onEnter plays it.
     */
    public final void loadTramAudio() {
        if (this.tramAudio == null) {
            this.tramAudio = new SoundPlayer();
            final SoundPlayer sound = this.tramAudio;
            try {
                sound.player = Manager.createPlayer(sound.getClass().getResourceAsStream("/audio/tram.mp3"), "audio/mpeg");
                // A loop count of -1 repeats the clip without end.
                sound.player.setLoopCount(-1);
                // realize and prefetch get the player ready before play, so playback can start
                // with less delay.
                sound.player.realize();
                sound.player.prefetch();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public final void markDirty() {
        this.flags |= 0x14000000L;
    }

    /**
     * Loads the five weapons from their .sia resources in a fixed order and gives each either the
     * saved ammo (after load) or the starting ammo from Game.instance. It then copies the stats to
     * the HUD and starts stateTimer.
     */
    public final void onStart(final GameCore game) {
        this.flags |= 0x4002001800022L;
        this.rifle = (SniperRifle)GameObject.loadObject(Game.instance, "/entities/rifle.sia");
        this.rifle.onEnter();
        this.rifle.onExit();
        if (this.needsRestore) {
            this.rifle.setAmmo(this.savedRifleAmmo, this.savedRifleShots, this.savedRifleMaxAmmo);
        }
        else {
            this.rifle.setTotalAmmo(Game.instance.startRifleAmmo);
        }
        this.rifle.spawn();
        this.ak47 = (Ak47)GameObject.loadObject(Game.instance, "/entities/AK.sia");
        this.ak47.onEnter();
        this.ak47.onExit();
        if (this.needsRestore) {
            this.ak47.setAmmo(this.savedAk47Ammo, this.savedAk47Shots, this.savedAk47MaxAmmo);
        }
        else {
            this.ak47.setTotalAmmo(Game.instance.startAkAmmo);
        }
        this.ak47.spawn();
        (this.knife = (Knife)GameObject.loadObject(Game.instance, "/entities/knife.sia")).onEnter();
        this.knife.onExit();
        // The knife's ammo is set to -1 with or without a restore.
        this.knife.setTotalAmmo(-1);
        this.knife.spawn();
        this.mp5 = (Mp5)GameObject.loadObject(Game.instance, "/entities/MP5.sia");
        this.mp5.onEnter();
        this.mp5.onExit();
        if (this.needsRestore) {
            this.mp5.setAmmo(this.savedMp5Ammo, this.savedMp5Shots, this.savedMp5MaxAmmo);
        }
        else {
            this.mp5.setTotalAmmo(Game.instance.startMp5Ammo);
        }
        this.mp5.spawn();
        (this.grenade = (Grenade)GameObject.loadObject(Game.instance, "/entities/grenade.sia")).onEnter();
        this.grenade.onExit();
        if (this.needsRestore) {
            this.grenade.setAmmo(this.savedGrenadeAmmo, this.savedGrenadeShots, this.savedGrenadeMaxAmmo);
        }
        else {
            this.grenade.setTotalAmmo(Game.instance.startGrenades);
        }
        // The grenade is not spawned like the others; its state is set to 64, which
        // handleFireInput treats as throwing once the fire bits clear.
        this.grenade.state = 64;
        if (this.needsRestore) {
            this.stats.armor = this.savedArmor;
        }
        else {
            this.stats.armor = Game.instance.startArmor;
        }
        // Without a restore, the MP5 (slot 3) is picked and movement is halted; with one,
        // enterLevel picks the saved slot.
        if (!this.needsRestore) {
            this.setWeaponIndex(3);
        }
        if (!this.needsRestore) {
            // With 4 no direction bits match, so this returns 0, and the result is not kept.
            this.directionFromKeys(4);
            this.halt();
            this.timeOffset = 0L;
        }
        if (Hud.instance != null) {
            Hud.instance.health = this.stats.health;
            Hud.instance.armor = this.stats.armor;
            if (this.currentWeapon != null) {
                Hud.instance.ammo = this.currentWeapon.ammo;
            }
            Hud.instance.score = this.score;
            // Read through instance, which the constructor set to this controller.
            Hud.instance.shots = PlayerController.instance.grenade.shots;
        }
        this.stateTimer.startRepeating(this.stateTimerDuration);
    }

    /**
     * Resets stats and ammo by game mode. In mode 0 a new game restores starting values, clears
     * every unlock flag and zeroes the HUD, while mode 1 resets ammo limits and stats on every
     * call. It then selects the MP5 or, when IUMidletBase.a.d() is true, the saved slot.
     */
    @Override
    public final void onUpdate() {
        if (Game.mode == 0) {
            // Only when IUMidletBase.a.d() is false: a new game refills health and zeroes score
            // and hits, and any other start resets ammo and stats through resetWeaponStats.
            if (!IUMidletBase.a.d()) {
                if (Game.newGame) {
                    this.stats.health = 100;
                    Hud.instance.health = 100;
                    this.hitsTaken = 0;
                    this.score = 0;
                    Hud.instance.kills = 0;
                    Hud.instance.score = 0;
                }
                else {
                    this.resetWeaponStats();
                }
            }
            if (Game.newGame) {
                final PlayerController pc = this;
                pc.rifle.maxAmmo = 5;
                pc.mp5.maxAmmo = 7;
                pc.grenade.maxAmmo = 0;
                pc.rifle.shots = 2;
                pc.mp5.shots = 7;
                pc.grenade.shots = 0;
                pc.rifle.setTotalAmmo(Game.instance.startRifleAmmo);
                pc.mp5.setTotalAmmo(Game.instance.startMp5Ammo);
                pc.grenade.setTotalAmmo(Game.instance.startGrenades);
                pc.ak47.maxAmmo = 30;
                pc.ak47.shots = 15;
                pc.ak47.setTotalAmmo(Game.instance.startAkAmmo);
                // A new game starts with no spare lives or armor packs and with full health and
                // armor.
                pc.stats.lives = 0;
                pc.stats.armorPacks = 0;
                pc.stats.health = 100;
                pc.stats.armor = 100;
                pc.hitsTaken = 0;
                pc.score = 0;
                Hud.instance.kills = 0;
                Hud.instance.score = 0;
                Hud.instance.health = 100;
                Hud.instance.armor = 100;
                // All four unlock flags are cleared; enterLevel grants them again per level.
                hasRifle = false;
                hasMp5 = false;
                hasGrenade = false;
                hasKnife = false;
            }
        }
        else if (Game.mode == 1) {
            // Mode 1 applies the same limits on every call, not only on a new game.
            this.rifle.maxAmmo = 5;
            this.mp5.maxAmmo = 7;
            this.grenade.maxAmmo = 0;
            this.ak47.maxAmmo = 30;
            this.stats.lives = 0;
            this.stats.armorPacks = 0;
            this.resetWeaponStats();
        }
        // With IUMidletBase.a.d() false the MP5 is taken; otherwise the slot read by load is
        // restored.
        if (!IUMidletBase.a.d()) {
            this.setWeaponIndex(3);
        }
        else {
            this.setWeaponIndex(this.savedWeaponIndex);
            if (this.currentWeapon != null) {
                this.currentWeapon.syncAmmo();   // just after the program's start no weapon was held to switch from, which shows the ammo
            }
        }
    }

    /**
     * Brings the player back at full health without touching armor, ammo or position, and returns
     * to the standing state.
     */
    public final void respawn() {
        this.stats.health = 100;
        Hud.instance.health = this.stats.health;
        this.dead = false;
        this.resetState();
    }

    /**
     * Fires the held weapon for this frame. Every weapon except the grenade (slot 4) goes through
     * canFire. The grenade is thrown when the fire bits clear after being down, and it launches
     * from the first free one of Effects' four projectile slots.
     */
    private void handleFireInput() {
        if (this.currentWeapon.slot != 4) {
            if (this.canFire()) {
                if (!IUMidletBase.b) {}
                this.currentWeapon.onFire();
            }
            return;
        }
        // The grenade path repeats canFire's gate: disabled input, or a wait for release, ends the
        // frame.
        if (this.inputEnabled) {
            if (this.waitingRelease) {
                if ((this.heldKeys & 0x80) != 0x0 || (this.heldKeys & 0x1000) != 0x0) {
                    this.waitingRelease = false;
                }
                return;
            }
            // Weapon state 2: a press fires at once if there is ammo and the weapon is active,
            // with a HUD flash.
            if (this.currentWeapon.state == 2) {
                if ((this.pressedKeys & 0x80) != 0x0 || (this.pressedKeys & 0x1000) != 0x0) {
                    if (this.currentWeapon.hasAmmo() && this.currentWeapon.isActive()) {
                        this.currentWeapon.onFire();
                        Hud.instance.flash();
                    }
                    return;
                }
            }
            else if (this.currentWeapon.state == 64) {
                // State 64: while a fire bit is down, the HUD flashes and nothing is thrown; the
                // first frame without one throws.
                if ((this.newKeys & 0x80) != 0x0 || (this.newKeys & 0x1000) != 0x0) {
                    Hud.instance.flash();
                    return;
                }
                if ((this.newKeys & 0x80) == 0x0 && (this.newKeys & 0x1000) == 0x0) {
                    final Grenade grenade = (Grenade)this.currentWeapon;
                    // Start point: the camera orientation moved by the grenade's hand offset plus
                    // its throw offset; the translation lands in cameraMatrix elements 3, 7 and
                    // 11.
                    GameObject.sharedMatrix.setIdentity();
                    GameObject.sharedMatrix.copyFrom(PlayerController.instance.camera.orientation);
                    GameObject.sharedMatrix.postTranslate(grenade.offsetA[0] + grenade.throwOffset[0], grenade.offsetA[1] + grenade.throwOffset[1], grenade.offsetA[2] + grenade.throwOffset[2]);
                    GameObject.sharedMatrix.get(MathUtil.cameraMatrix);
                    if (grenade.target == null) {
                        // Without a target, throw along the camera's forward axis
                        GameObject.sharedMatrix.setIdentity();
                        GameObject.sharedMatrix.copyFrom(PlayerController.instance.camera.orientation);
                        // The direction is a point 200 units down the camera's -Z axis minus the
                        // start point, normalized to length 1.
                        GameObject.sharedMatrix.postTranslate(0.0f, 0.0f, -200.0f);
                        GameObject.sharedMatrix.get(MathUtil.targetMatrix);
                        MathUtil.scratchVecB[0] = MathUtil.targetMatrix[3] - MathUtil.cameraMatrix[3];
                        MathUtil.scratchVecB[1] = MathUtil.targetMatrix[7] - MathUtil.cameraMatrix[7];
                        MathUtil.scratchVecB[2] = MathUtil.targetMatrix[11] - MathUtil.cameraMatrix[11];
                        MathUtil.normalize3(MathUtil.scratchVecB);
                    }
                    final Effects instance = Effects.instance;
                    final float n = MathUtil.cameraMatrix[3];
                    final float n2 = MathUtil.cameraMatrix[7];
                    final float n3 = MathUtil.cameraMatrix[11];
                    final float n4 = MathUtil.scratchVecB[0];
                    final float n5 = MathUtil.scratchVecB[1];
                    final float n6 = MathUtil.scratchVecB[2];
                    // Launch the first free projectile slot
                    for (int i = 0; i < 4; i++) {
                        if (!instance.projectiles[i].active) {
                            // Each thrown grenade carries 120 damage into the blast that update
                            // applies.
                            instance.projectiles[i].damage = 120;
                            instance.projectiles[i].orientToward(n, n2, n3, n4, n5, n6);
                            break;
                        }
                    }
                    if (Hud.instance != null) {
                        Hud.instance.highlightAmmo();
                    }
                    // If all four slots are active, nothing is launched, yet the grenade is still
                    // taken out and the throw power is reset.
                    grenade.takeOut();
                    Hud.instance.resetThrowPower();
                    return;
                }
            }
        }
    }

    public final boolean collidesWithOthers2(final float n, final float n2, final float n3) {
        return true;
    }

    /**
     * Calls reload on the concrete weapon type; a null currentWeapon matches no instanceof test,
     * so nothing happens.
     */
    private void reloadCurrentWeapon() {
        if (this.currentWeapon instanceof Ak47) {
            ((Ak47)this.currentWeapon).reload();
        }
        else if (this.currentWeapon instanceof Grenade) {
            ((Grenade)this.currentWeapon).reload();
        }
        else if (this.currentWeapon instanceof Mp5) {
            ((Mp5)this.currentWeapon).reload();
        }
        else if (this.currentWeapon instanceof SniperRifle) {
            ((SniperRifle)this.currentWeapon).reload();
        }
        else if (this.currentWeapon instanceof Knife) {
            ((Knife)this.currentWeapon).reload();
        }
    }

    /**
     * Decides whether a non-grenade weapon fires this frame. A fire bit in pressedKeys fires any
     * active weapon that has ammo. The knife (slot 0) stops there, while other weapons can also
     * fire from newKeys when their own canFire allows it. A fire bit on an empty weapon starts a
     * reload instead of firing.
     */
    private boolean canFire() {
        if (!this.inputEnabled) {
            return false;
        }
        // The frame that clears waitingRelease still returns false.
        if (this.waitingRelease) {
            if ((this.heldKeys & 0x80) != 0x0 || (this.heldKeys & 0x1000) != 0x0) {
                this.waitingRelease = false;
            }
            return false;
        }
        if ((this.pressedKeys & 0x80) != 0x0 || (this.pressedKeys & 0x1000) != 0x0) {
            if (this.currentWeapon.hasAmmo()) {
                if (this.currentWeapon.isActive()) {
                    return true;
                }
            }
            else {
                this.reloadCurrentWeapon();
            }
        }
        // The knife is only ever fired through the pressedKeys check above.
        if (this.weaponIndex == 0) {
            return false;
        }
        if ((this.newKeys & 0x80) != 0x0 || (this.newKeys & 0x1000) != 0x0) {
            if (this.currentWeapon.hasAmmo()) {
                if (this.currentWeapon.isActive() && this.currentWeapon.canFire()) {
                    return true;
                }
            }
            else {
                this.reloadCurrentWeapon();
            }
        }
        return false;
    }

    /**
     * Back to standing (state 2) with speed and its limit at zero, so updateVerticalMotion yields
     * a step of 0.
     */
    public final void resetState() {
        this.state = 2;
        this.moving = false;
        this.speedLimit = 0.0f;
        this.currentSpeed = 0.0f;
    }

    /**
     * State 2 does a full stop: it clears flags and pending actions and halts; every other state
     * is left to Unit.setState.
     */
    public final void setState(final int n) {
        switch (n) {
            case 2: {
                this.moveState = 2;
                this.resetFlags();
                this.halt();
                this.resetState();
                this.resetPending();
                break;
            }
            default: {
                super.setState(n);
                break;
            }
        }
    }

    public final void onTick() {
    }

    /**
     * Per-frame state machine. Nothing runs while input is paused (inputCount above zero) or while
     * Game.instance is not updating. The states are 2 standing, 16 walking, 1024 rifle scope, 32
     * dead, 4 waiting for the weapon to return to state 2, and 8 running onTimeout. Any other
     * value, such as the 0 left by onTimeout, only handles the shared camera keys.
     */
    @Override
    public final void updateEntity() {
        if (this.inputCount != 0) {
            return;
        }
        if (!Game.instance.updating) {
            return;
        }
        this.readStateBits();
        final PlayerController pc = this;
        switch (pc.state) {
            default: {
                pc.updateInputFlags();
                break;
            }
            case 2: {
                if (pc.weaponIndex == 1) {   // the rifle is held in its scope (setWeaponIndex), also after a respawn, Continue or cutscene
                    pc.state = 1024;
                    break;
                }
                pc.updateInputFlags();
                final PlayerController pc2 = pc;
                pc2.moving = false;
                final byte b;
                // A new direction costs one frame: that frame only turns, and holding the same
                // direction into the next frame starts the walk.
                if ((b = pc2.readMoveDirection()) != 0) {
                    if (b != pc2.direction) {
                        pc2.setDirection(b);
                    }
                    else {
                        final PlayerController pc4 = pc2;
                        // Walking speed by weapon: knife 6.5, rifle and AK-47 7.0, MP5 and grenade
                        // 7.5; any other index keeps the old limit.
                        switch (pc2.weaponIndex) {
                            case 0: {
                                pc4.speedLimit = 6.5f;
                                break;
                            }
                            case 1: {
                                pc4.speedLimit = 7.0f;
                                break;
                            }
                            case 2: {
                                pc4.speedLimit = 7.0f;
                                break;
                            }
                            case 3: {
                                pc4.speedLimit = 7.5f;
                                break;
                            }
                            case 4: {
                                pc4.speedLimit = 7.5f;
                                break;
                            }
                        }
                        pc4.moving = true;
                        pc4.state = 16;
                    }
                }
                // The player can fire while standing, and the grenade throw is handled here too.
                pc2.handleFireInput();
                break;
            }
            case 4: {
                pc.updateInputFlags();
                if (pc.currentWeapon.state == 2) {
                    pc.resetState();
                    break;
                }
                break;
            }
            case 8: {
                pc.updateInputFlags();
                pc.onTimeout();
                break;
            }
            case 16: {
                pc.updateInputFlags();
                switch (pc.weaponIndex) {
                    // The knife charges: after chargeDuration (1300 ms) of walking, chargeState
                    // becomes 1 and the limit rises from 6.5 to 7.0, so updateVerticalMotion
                    // accelerates by 1.2 instead of 0.8.
                    case 0: {
                        if (!pc.chargeTimer.isRunning()) {
                            pc.chargeTimer.startRepeating(PlayerController.chargeDuration);
                            PlayerController.chargeState = 0;
                        }
                        pc.chargeTimer.tick();
                        if (pc.chargeTimer.checkElapsed()) {
                            PlayerController.chargeState = 1;
                            pc.speedLimit = 7.0f;
                            break;
                        }
                        break;
                    }
                    default: {
                        // Any other weapon drops back to normal acceleration.
                        PlayerController.chargeState = 0;
                        break;
                    }
                }
                // pendingDirection was read at the end of the previous frame, so releasing the
                // keys stops the walk one frame later; a value of zero returns to standing.
                if (pc.pendingDirection != 0) {
                    if (pc.pendingDirection != pc.direction) {
                        pc.setDirection(pc.pendingDirection);
                    }
                    pc.updateHeading();
                }
                else {
                    pc.resetState();
                }
                if (pc.canFire()) {
                    pc.currentWeapon.onFire();
                }
                // Read now for the next frame's decision.
                pc.pendingDirection = pc.readMoveDirection();
                break;
            }
            case 32: {
                // Death only marks the player dead once; render then skips the weapon and update
                // stops updating it.
                if (!pc.dead) {
                    pc.dead = true;
                    break;
                }
                break;
            }
            // Scope state: each key pair turns or pitches the camera slowly, and each turn
            // refreshes the view. updateInputFlags skips its own pans while weaponIndex is 1, so
            // each key acts only once.
            case 1024: {
                pc.updateInputFlags();
                if ((pc.newKeys & 0x100) != 0x0) {
                    pc.camera.turnLeftSlow();
                    pc.updateView();
                }
                if ((pc.newKeys & 0x400) != 0x0) {
                    pc.camera.turnRightSlow();
                    pc.updateView();
                }
                if ((pc.newKeys & 0x4000) != 0x0) {
                    pc.camera.pitchUpSlow();
                    pc.updateView();
                }
                if ((pc.newKeys & 0x10000) != 0x0) {
                    pc.camera.pitchDownSlow();
                    pc.updateView();
                }
                if ((pc.newKeys & 0x8) != 0x0 || (pc.newKeys & 0x200) != 0x0) {
                    pc.camera.pitchUpSlow();
                    pc.updateView();
                }
                if ((pc.newKeys & 0x20) != 0x0 || (pc.newKeys & 0x800) != 0x0) {
                    pc.camera.turnLeftSlow();
                    pc.updateView();
                }
                if ((pc.newKeys & 0x40) != 0x0 || (pc.newKeys & 0x2000) != 0x0) {
                    pc.camera.turnRightSlow();
                    pc.updateView();
                }
                if ((pc.newKeys & 0x10) != 0x0 || (pc.newKeys & 0x8000) != 0x0) {
                    pc.camera.pitchDownSlow();
                    pc.updateView();
                }
                pc.handleFireInput();
                break;
            }
        }
    }

    @Override
    public final byte getMoveDirection() {
        return super.getMoveDirection();
    }

    /**
     * Maps key bits to direction bits: 0x10 or 0x8000 give 8, 0x8 or 0x200 give 4, 0x100 adds 2
     * and 0x400 adds 1. Opposite keys cancel: 0x10 with 0x8 yields 0 and 0x100 with 0x400 yields
     * 0, while 0x8 with 0x100 yields 6.
     */
    public final byte directionFromKeys(final int n) {
        byte b = 0;
        if ((n & 0x10) != 0x0 || (n & 0x8000) != 0x0) {
            b = 8;
        }
        if ((n & 0x8) != 0x0 || (n & 0x200) != 0x0) {
            if ((b & 0x8) != 0x0) {
                b = 0;
            }
            else {
                b = 4;
            }
        }
        if ((n & 0x100) != 0x0) {
            b |= 2;
        }
        if ((n & 0x400) != 0x0) {
            if ((b & 0x2) != 0x0) {
                // -3 is ~2, so this clears only the 2 bit.
                b &= -3;
            }
            else {
                b |= 1;
            }
        }
        return b;
    }

    /**
     * Clears motion and pending actions and turns input on. It plays the tram loop when
     * IUMidletBase.b is set and loadTramAudio has built the player.
     */
    public final void onEnter() {
        this.resetFlags();
        this.halt();
        this.resetState();
        this.resetPending();
        this.updateHeading();
        this.inputEnabled = true;
        this.waitingRelease = false;
        if (IUMidletBase.b && this.tramAudio != null) {
            this.tramAudio.play();
        }
    }

    @Override
    public final boolean collidesWithOthers() {
        return true;
    }

    /**
     * Used by state 8: once resetTimer elapses, the player goes to state 0 rather than the state 2
     * that resetState sets; if the timer is not running, nothing happens.
     */
    public final void onTimeout() {
        if (this.resetTimer.isRunning()) {
            this.resetTimer.tick();
            if (this.resetTimer.checkElapsed()) {
                this.resetState();
                this.state = 0;
            }
        }
    }

    /**
     * Counts a hit into Hud.kills. At zero health, a spare life refills health to 100; without
     * one, the player enters state 32 and the game-over screen shows. Otherwise the camera jolts:
     * it moves against sideVector by (side + 0 to 0.05) * 1.2 in x and z and pitches up 1.5. For
     * example, a side x of 1.0 and nextInt 5 give -1.26.
     */
    public final void registerHit() {
        this.hitsTaken++;
        Hud.instance.kills = this.hitsTaken;
        if (this.stats.health <= 0) {
            if (this.stats.lives > 0) {
                this.stats.lives--;
                this.stats.health = 100;
                Hud.instance.health = this.stats.health;
                return;
            }
            this.state = 32;
            Hud.instance.showGameOver();
            return;
        }
        PlayerController.instance.camera.moveBy(-(PlayerController.instance.sideVector[0] + MathUtil.random.nextInt(6) * 0.01f) * 1.2f, 0.0f, -(PlayerController.instance.sideVector[2] + MathUtil.random.nextInt(6) * 0.01f) * 1.2f);
        PlayerController.instance.camera.pitch += 1.5f;
    }

    /**
     * Negative amounts are damage; positive ones are healing, capped at 100. With armor, damage *
     * armorRatio is absorbed, capped at the armor left. Example: 50 damage on armor 100 absorbs
     * 20, leaving armor at 80 and taking 30 health. With armor at 10, only 10 is absorbed and
     * armor hits 0; a spare pack refills it to 100, and health drops by 40.
     */
    public final void changeHealth(final int amount, final boolean useArmor) {
        if (amount < 0) {
            final int damage = -amount;
            int absorbed = 0;
            if (useArmor) {
                absorbed = (int) (damage * this.armorRatio);
            }
            if (this.stats.armor < absorbed) {
                absorbed = this.stats.armor;
            }
            this.stats.armor -= absorbed;
            // This also runs when nothing was absorbed, so any hit while armor is already 0 spends
            // a pack if one is left.
            if (this.stats.armor <= 0) {
                if (this.stats.armorPacks > 0) {
                    this.stats.armorPacks--;
                    this.stats.armor = 100;
                }
                else {
                    this.stats.armor = 0;
                }
            }
            this.stats.health -= damage - absorbed;
            // Health never drops below 0.
            if (this.stats.health <= 0) {
                this.stats.health = 0;
            }
            if (Hud.instance != null) {
                Hud.instance.health = this.stats.health;
                Hud.instance.armor = this.stats.armor;
            }
            return;
        }
        this.stats.health += amount;
        if (this.stats.health > 100) {
            this.stats.health = 100;
        }
        if (Hud.instance != null) {
            Hud.instance.health = this.stats.health;
        }
    }

    /**
     * Other methods cast camera to OrbitCamera, which relies on this factory.
     */
    protected final EntityCamera createCamera() {
        return new OrbitCamera(this);
    }

    /**
     * Draws the camera first, then the weapon unless the player is dead or holds none, then the
     * shared effects.
     */
    public final void render(final Engine context) {
        context.applyCamera(this);
        if (!this.dead && this.currentWeapon != null) {
            this.currentWeapon.render(context);
        }
        Effects.instance.render(context);
    }

    /**
     * Per-frame update. The living player's weapon and step speed update first, so updateEntity
     * sees them. landed, blocked and contactFlags are cleared only after updateEntity has read
     * them. The nav mesh, particles, grenades and play clock then advance.
     */
    public final void update(final GameCore game, final int delta) {
        if (!this.dead) {
            if (this.currentWeapon != null) {
                this.currentWeapon.update(game, delta);
            }
            this.updateVerticalMotion();
        }
        this.updateEntity();
        this.landed = false;
        this.blocked = false;
        this.contactFlags = 0;
        this.updateMovementState();
        // Once per second, the nav mesh is looked up again when none is set or the player has left
        // its triangles.
        if (this.navMeshTimer.isRunning()) {
            this.navMeshTimer.tick();
            if (this.navMeshTimer.checkElapsed()) {
                if (this.navMesh == null) {
                    this.navMesh = Game.instance.findNavMesh(this.positionVector[0], this.positionVector[2]);
                }
                if (this.navMesh.pickTriangle(this.positionVector[0], this.positionVector[2]) == null) {
                    this.navMesh = Game.instance.findNavMesh(this.positionVector[0], this.positionVector[2]);
                }
            }
        }
        this.updateFrame();
        final Effects effects = Effects.instance;
        // Each of the ten particle slots gets update() every frame.
        for (int i = 0; i < 10; i++) {
            effects.particles[i].update();
        }
        for (int i = 0; i < 4; i++) {
            if (effects.projectiles[i].active) {
                final ThrownGrenade projectile = effects.projectiles[i];
                // Ballistic step: the position moves by velocity, with half the gravity added for
                // y, and then gravity is added to vy. With vy 4 and angle -1, the grenade rises
                // 3.5 and vy becomes 3.
                projectile.positionVector[0] += projectile.vx;
                projectile.positionVector[2] += projectile.vz;
                projectile.positionVector[1] = (float) (projectile.positionVector[1] + (projectile.vy + 0.5 * ThrownGrenade.angle));
                projectile.vy += ThrownGrenade.angle;
                final float horizontalSpeed = MathUtil.length2(projectile.vx, projectile.vz);
                // ThrownGrenade.angle is static, so the steeper -2 pull chosen while vy exceeds
                // the horizontal speed applies to every active grenade.
                if (projectile.vy > horizontalSpeed) {
                    ThrownGrenade.angle = -2.0f;
                }
                else {
                    ThrownGrenade.angle = -1.0f;
                }
                // Friction scales horizontal speed each frame; after a floor landing it is 0.5, so
                // speed halves every frame.
                projectile.dampedVz = projectile.vz;
                projectile.dampedVz *= projectile.friction;
                projectile.vz = projectile.dampedVz;
                projectile.dampedVx = projectile.vx;
                projectile.dampedVx *= projectile.friction;
                projectile.vx = projectile.dampedVx;
                // The containing region is found once and then tracked as the grenade crosses into
                // neighbouring regions.
                if (projectile.region == null) {
                    projectile.region = Game.instance.stage.findRegion(projectile.positionVector[0], projectile.positionVector[1], projectile.positionVector[2]);
                }
                if (projectile.region != null) {
                    final float nextX = projectile.positionVector[0] + projectile.vx;
                    final float nextY = projectile.positionVector[1] + projectile.vy;
                    final float nextZ = projectile.positionVector[2] + projectile.vz;
                    final Region box = (Region) projectile.region;
                    // Inside the same region only an obstacle check is needed; onImpact runs on
                    // any obstacle at the next point.
                    if (box.containsPoint3D(nextX, nextY, nextZ)) {
                        projectile.hitTarget = box.findObstacle(nextX, nextY, nextZ);
                        if (projectile.hitTarget != null) {
                            projectile.onImpact(projectile.hitTarget);
                        }
                    }
                    else {
                        // In a neighbouring region, the obstacle check is done there and the
                        // grenade moves to that region.
                        final Region nextRegion = Game.instance.stage.findRegion(nextX, nextY, nextZ);
                        if (nextRegion != null) {
                            projectile.hitTarget = nextRegion.findObstacle(nextX, nextY, nextZ);
                            if (projectile.hitTarget != null) {
                                projectile.onImpact(projectile.hitTarget);
                            }
                            projectile.region = nextRegion;
                        }
                        else {
                            // Bounce off the walls of the current region
                            if (projectile.positionVector[0] + projectile.vx <= box.minX || projectile.positionVector[0] + projectile.vx >= box.maxX) {
                                if (projectile.vx < 0.0f) {
                                    projectile.positionVector[0] = box.minX;
                                }
                                if (projectile.vx > 0.0f) {
                                    projectile.positionVector[0] = box.maxX;
                                }
                                // The bounce keeps 45 percent and reverses, so vx 10 becomes -4.5.
                                projectile.vx *= 0.45f;
                                projectile.vx = -projectile.vx;
                            }
                            // Rising into the ceiling bounces down at 45 percent; falling onto the
                            // floor stops vy at minY and sets friction to 0.5.
                            if (projectile.positionVector[1] + projectile.vy <= box.minY || projectile.positionVector[1] + projectile.vy >= box.maxY) {
                                if (projectile.vy > 0.0f) {
                                    projectile.vy *= 0.45f;
                                    projectile.vy = -projectile.vy;
                                }
                                else if (projectile.vy <= 0.0f) {
                                    projectile.positionVector[1] = box.minY;
                                    projectile.vy = 0.0f;
                                    projectile.friction = 0.5f;
                                }
                            }
                            // The same bounce applies to z, but the test is strict, so a point
                            // exactly on minZ or maxZ does not bounce.
                            if (projectile.positionVector[2] + projectile.vz < box.minZ || projectile.positionVector[2] + projectile.vz > box.maxZ) {
                                if (projectile.vz > 0.0f) {
                                    projectile.positionVector[2] = box.maxZ;
                                }
                                if (projectile.vz < 0.0f) {
                                    projectile.positionVector[2] = box.minZ;
                                }
                                projectile.vz *= 0.45f;
                                projectile.vz = -projectile.vz;
                            }
                        }
                    }
                }
                projectile.translate(projectile.vx, projectile.vy, projectile.vz);
                projectile.setPositionArray(projectile.positionVector);
                projectile.updateTransform();
                // One sprite is shared by all grenades, so its orientation is copied from each
                // projectile in turn.
                ThrownGrenade.sharedSprite.orientation.copyFrom(projectile.orientation);
                // Explode one second after launch, damaging everything in range
                if (System.currentTimeMillis() - projectile.lastTime > 1000L) {
                    projectile.wasHit = true;
                    projectile.touchTime = System.currentTimeMillis();
                    final Vector entities = Game.instance.stage.actors;
                    final int count = entities.size();
                    // Every targetable actor not in state 32 within the blast takes the full
                    // damage with no armor absorption; maxDistance is compared with
                    // distSqToPoint's result, and each actor is cast to Unit.
                    for (int j = 0; j < count; j++) {
                        final Unit unit = (Unit) entities.elementAt(j);
                        if (unit.targetable && unit.state != 32
                                && MathUtil.distSqToPoint(unit.positionVector[0], unit.positionVector[1], unit.positionVector[2], projectile.positionVector) < projectile.maxDistance) {
                            unit.changeHealth(-projectile.damage, false);
                            unit.applyHit(projectile.hitType);
                            unit.onDamaged();
                        }
                    }
                    // The slot is freed for the next throw.
                    projectile.active = false;
                }
            }
        }
        final Vector entities = Game.instance.stage.actors;
        final int count = entities.size();
        for (int i = 0; i < count; i++) {
            entities.elementAt(i);
        }
        Game.instance.accumulateTime();
        // MathUtil.gameTime mirrors the game clock; the HUD play time stops updating once it
        // reaches 36,000,000 ms, which is 10 hours.
        if ((MathUtil.gameTime = Game.instance.gameTime) < 36000000L && Hud.instance != null) {
            Hud.instance.playTime = Game.instance.gameTime + this.timeOffset;
        }
    }

    /**
     * Pauses nest: each call adds one level and stops movement at once.
     */
    public final void pauseInput() {
        this.inputCount++;
        this.resetState();
    }

    public final void resumeInput() {
        if (this.inputCount > 0) {   // a resume from the pause overlay (resumeLevel) has let the lock go already
            this.inputCount--;
        }
    }

    /**
     * Reads a saved player record into the saved* fields and marks needsRestore; the values only
     * take effect in onStart and enterLevel. The read order must match save field for field, or
     * every later value shifts.
     */
    public final void load(final RecordInputStream reader) throws IOException {
        this.needsRestore = true;
        this.savedHasMp5 = RecordInputStream.readBoolean();
        this.savedRifleAmmo = RecordInputStream.readShort();
        this.savedRifleMaxAmmo = RecordInputStream.readShort();
        this.savedRifleShots = RecordInputStream.readShort();
        this.savedMp5Ammo = RecordInputStream.readShort();
        this.savedMp5MaxAmmo = RecordInputStream.readShort();
        this.savedMp5Shots = RecordInputStream.readShort();
        this.savedGrenadeAmmo = RecordInputStream.readShort();
        this.savedGrenadeMaxAmmo = RecordInputStream.readShort();
        this.savedGrenadeShots = RecordInputStream.readShort();
        this.savedHasRifle = RecordInputStream.readBoolean();
        this.savedWeaponIndex = RecordInputStream.readByte();
        // The spawn point id that save writes here is read and not kept, which keeps the following
        // floats aligned.
        RecordInputStream.readIntValue();
        this.savedPosition[0] = RecordInputStream.readFloat();
        this.savedPosition[1] = RecordInputStream.readFloat();
        this.savedPosition[2] = RecordInputStream.readFloat();
        this.savedCameraPosition[0] = RecordInputStream.readFloat();
        this.savedCameraPosition[1] = RecordInputStream.readFloat();
        this.savedCameraPosition[2] = RecordInputStream.readFloat();
        // Camera pitch, pitchX, yaw and yawTarget, in save's order, go to savedPitch, savedTilt,
        // savedYaw and savedBank.
        this.savedPitch = RecordInputStream.readFloat();
        this.savedTilt = RecordInputStream.readFloat();
        this.savedYaw = RecordInputStream.readFloat();
        this.savedBank = RecordInputStream.readFloat();
        this.savedAk47Ammo = RecordInputStream.readShort();
        this.savedAk47MaxAmmo = RecordInputStream.readShort();
        this.savedAk47Shots = RecordInputStream.readShort();
        this.savedHealth = RecordInputStream.readShort();
        this.savedArmor = RecordInputStream.readShort();
        this.savedScore = RecordInputStream.readShort();
        this.savedHitsTaken = RecordInputStream.readShort();
        // The saved HUD play time becomes the offset added to the game clock.
        this.timeOffset = RecordInputStream.readLong();
        this.savedLives = RecordInputStream.readShort();
        this.savedArmorPacks = RecordInputStream.readShort();
    }

    /**
     * Writes the record that load reads, in the same order: unlock flags; each weapon's ammo, max
     * ammo and shots; weapon slot; spawn point; player and camera position; camera angles; stats;
     * score and hits; play time; lives and armor packs.
     */
    public final void save(final Event writer) throws IOException {
        writer.writeBoolean(hasMp5);
        writer.writeShort(this.rifle.ammo);
        writer.writeShort(this.rifle.maxAmmo);
        writer.writeShort(this.rifle.shots);
        writer.writeShort(this.mp5.ammo);
        writer.writeShort(this.mp5.maxAmmo);
        writer.writeShort(this.mp5.shots);
        writer.writeShort(this.grenade.ammo);
        writer.writeShort(this.grenade.maxAmmo);
        writer.writeShort(this.grenade.shots);
        writer.writeBoolean(hasRifle);
        writer.writeByte(this.weaponIndex);
        writer.writeInt(this.spawnPointId);
        writer.writeFloat(this.positionVector[0]);
        writer.writeFloat(this.positionVector[1]);
        writer.writeFloat(this.positionVector[2]);
        writer.writeFloat(this.camera.positionVector[0]);
        writer.writeFloat(this.camera.positionVector[1]);
        writer.writeFloat(this.camera.positionVector[2]);
        writer.writeFloat(this.camera.pitch);
        writer.writeFloat(this.camera.pitchX);
        writer.writeFloat(this.camera.yaw);
        writer.writeFloat(this.camera.yawTarget);
        writer.writeShort(this.ak47.ammo);
        writer.writeShort(this.ak47.maxAmmo);
        writer.writeShort(this.ak47.shots);
        writer.writeShort(this.stats.health);
        writer.writeShort(this.stats.armor);
        writer.writeShort(this.score);
        writer.writeShort(this.hitsTaken);
        writer.writeLong(Hud.instance.playTime);
        writer.writeShort(this.stats.lives);
        writer.writeShort(this.stats.armorPacks);
    }

    public final void restart() {
        this.resetState(0);
        this.clearAll();
        this.resetPending();
        this.resetFlags();
        this.halt();
    }

    /**
     * Places the player when a level starts; with skipSpawn set, it stops after copying the start
     * point. When IUMidletBase.a.d() is true and the mode is 0, the whole saved record is applied:
     * weapons, stats, unlock flags, slot, position and camera. Otherwise the player stands at the
     * start point with the orbit camera set behind it. Mode and level number then decide the
     * unlock flags, and any input pauses are cleared.
     */
    public final void enterLevel() {
        super.enterLevel();
        this.alive = true;
        this.spawnX = this.startX;
        this.spawnY = this.startY;
        this.spawnZ = this.startZ;
        this.spawnYaw = this.startYaw;
        if (Game.instance.skipSpawn) {
            return;
        }
        this.spawnCount = 1;
        this.deathCount = 0;
        if (IUMidletBase.a.d()) {
            if (Game.mode == 0) {
                this.flags |= 0x4002001800022L;
                // The weapons already exist from onStart, so only their ammo is applied again; the
                // grenade is again not spawned.
                if (this.rifle != null) {
                    this.rifle.onEnter();
                    this.rifle.setAmmo(this.savedRifleAmmo, this.savedRifleShots, this.savedRifleMaxAmmo);
                    this.rifle.spawn();
                }
                if (this.ak47 != null) {
                    this.ak47.onEnter();
                    this.ak47.setAmmo(this.savedAk47Ammo, this.savedAk47Shots, this.savedAk47MaxAmmo);
                    this.ak47.spawn();
                }
                if (this.knife != null) {
                    this.knife.onEnter();
                    this.knife.setTotalAmmo(-1);
                    this.knife.spawn();
                }
                if (this.mp5 != null) {
                    this.mp5.onEnter();
                    this.mp5.setAmmo(this.savedMp5Ammo, this.savedMp5Shots, this.savedMp5MaxAmmo);
                    this.mp5.spawn();
                }
                if (this.grenade != null) {
                    this.grenade.onEnter();
                    this.grenade.setAmmo(this.savedGrenadeAmmo, this.savedGrenadeShots, this.savedGrenadeMaxAmmo);
                    this.grenade.state = 64;
                }
                this.stats.lives = this.savedLives;
                this.stats.armorPacks = this.savedArmorPacks;
                this.stats.armor = this.savedArmor;
                this.stats.health = this.savedHealth;
                hasRifle = this.savedHasRifle;
                hasMp5 = this.savedHasMp5;
                this.setWeaponIndex(this.savedWeaponIndex);
                this.spawnX = this.savedPosition[0];
                this.spawnY = this.savedPosition[1];
                this.spawnZ = this.savedPosition[2];
                this.positionVector[0] = this.spawnX;
                this.positionVector[1] = this.spawnY;
                this.positionVector[2] = this.spawnZ;
                // updateView after moving refreshes sideVector and the heading from the current
                // camera yaw, before the saved camera angles are applied.
                this.setPosition(this.savedPosition[0], this.savedPosition[1], this.savedPosition[2]);
                this.updateView();
                this.camera.setPosition(this.savedCameraPosition[0], this.savedCameraPosition[1], this.savedCameraPosition[2]);
                this.camera.pitch = this.savedPitch;
                this.camera.pitchX = this.savedTilt;
                this.camera.yaw = this.savedYaw;
                this.camera.yawTarget = this.savedBank;
                this.camera.applyAngles();
                this.score = this.savedScore;
                this.hitsTaken = this.savedHitsTaken;
                // needsRestore goes false only when the MP5 exists, which means onStart has
                // already loaded the weapons.
                if (this.mp5 != null && this.needsRestore) {
                    this.needsRestore = false;
                }
                if (Hud.instance != null) {
                    if (this.stats != null) {
                        Hud.instance.health = this.stats.health;
                        Hud.instance.armor = this.stats.armor;
                    }
                    if (this.currentWeapon != null) {
                        Hud.instance.ammo = this.currentWeapon.ammo;
                        Hud.instance.shots = this.savedGrenadeShots;
                    }
                    Hud.instance.score = this.score;
                    Hud.instance.kills = this.hitsTaken;
                }
                this.stateTimer.startRepeating(this.stateTimerDuration);
                this.resetState();
            }
            // Set in either mode when IUMidletBase.a.d() is true.
            this.camera.motionMode = 1;
        }
        else {
            this.positionVector[0] = this.spawnX;
            this.positionVector[1] = this.spawnY;
            this.positionVector[2] = this.spawnZ;
            this.setPosition(this.positionVector[0], this.positionVector[1], this.positionVector[2]);
            // Worked example: spawn (100, 0, 50) and spawnYaw 90 give place(0, 90, 100, 24, 50)
            // and an orbit offset of (0, 24, 0).
            this.cameraParams[1] = this.spawnYaw;
            ((OrbitCamera) this.camera).place(this.cameraParams[0], this.cameraParams[1], this.cameraParams[2] + this.positionVector[0], this.cameraParams[3] + this.positionVector[1], this.cameraParams[4] + this.positionVector[2]);
            ((OrbitCamera) this.camera).updateOrbitPosition(this.cameraParams[2], this.cameraParams[3], this.cameraParams[4]);
            this.updateView();
        }
        this.state = 2;
        if (Game.mode == 0) {
            // Outside a restore, the first level (objectId 0) resets the clock and takes the rifle
            // and MP5 back, and every level takes the grenade and knife back.
            if (!IUMidletBase.a.d()) {
                if (Game.instance.currentLevel.objectId == 0) {
                    this.timeOffset = 0L;
                    Hud.instance.resetClock();
                    hasRifle = false;
                    hasMp5 = false;
                }
                hasGrenade = false;
                hasKnife = false;
            }
            // Level 1 grants the rifle, MP5 and knife; level 2 adds the grenade.
            if (Game.instance.currentLevel.objectId == 1) {
                hasMp5 = true;
                hasRifle = true;
                hasKnife = true;
            }
            else if (Game.instance.currentLevel.objectId == 2) {
                hasRifle = true;
                hasMp5 = true;
                hasKnife = true;
                hasGrenade = true;
            }
            this.updateView();
            Game.instance.map.showRegion(this.spawnPointId);
        }
        else if (Game.mode == 1) {
            // Mode 1 always has the rifle and MP5, and its clock starts at zero.
            hasRifle = true;
            hasMp5 = true;
            Game.instance.map.showRegion(this.spawnPointId);
            this.timeOffset = 0L;
            Hud.instance.resetClock();
            Hud.instance.weaponSlot = this.weaponIndex;
        }
        // Clears any pause left from before the level so updateEntity runs at once; the skipSpawn
        // return above skips this.
        this.inputCount = 0;
        GameObject target;
        // Only in the level named levelNames[2] does the object with this id get bit 1 of its
        // flags cleared.
        if (Game.instance.currentLevel.objectName.equals(GameLevelScreen.levelNames[2]) && (target = Game.instance.stage.findById(2009000101)) != null) {
            target.flags &= ~1L;
        }
        if (Game.instance.map.currentDoor != null) {
            Game.instance.map.currentDoor.checkView(this);
        }
        // Ends with a right pan using the camera offset, as the right-pan keys do.
        this.resetCameraOffset();
    }

    /**
     * Sets starting ammo for each loaded weapon, full health and armor, and zero score and hits,
     * with the HUD to match; lives and armor packs are left alone.
     */
    private void resetWeaponStats() {
        if (this.rifle != null) {
            this.rifle.setTotalAmmo(Game.instance.startRifleAmmo);
        }
        if (this.ak47 != null) {
            this.ak47.setTotalAmmo(Game.instance.startAkAmmo);
        }
        if (this.mp5 != null) {
            this.mp5.setTotalAmmo(Game.instance.startMp5Ammo);
        }
        if (this.grenade != null) {
            this.grenade.setTotalAmmo(Game.instance.startGrenades);
        }
        this.stats.health = 100;
        this.stats.armor = 100;
        this.hitsTaken = 0;
        this.score = 0;
        Hud.instance.score = 0;
        Hud.instance.kills = 0;
        Hud.instance.health = 100;
        Hud.instance.armor = this.stats.armor;
        if (Hud.instance != null && this.currentWeapon != null) {
            Hud.instance.ammo = this.currentWeapon.ammo;
        }
    }

    /**
     * cameraMode 1 narrows the view to 15 degrees and 2 returns to the constructor's 70 degrees;
     * any other mode changes nothing. updateView then rebuilds the heading.
     */
    public final void updateCameraZoom() {
        switch (this.cameraMode) {
            case 1:
                this.camera.setFov(15.0f, true);
                this.updateView();
                return;
            case 2:
                this.camera.setFov(70.0f, false);
                this.updateView();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the keys that every state shares: weapon cycling, pitch reset and orbit pans. Pans
     * are skipped in the rifle scope (weaponIndex 1), which state 1024 handles itself. A pan stops
     * when its key bit leaves newKeys while it is still in heldKeys. Always returns 0.
     */
    private byte updateInputFlags() {
        // Cycle to the next available weapon
        if ((Game.keysPressed & 0x40000) != 0) {
            // Cycle example: from 0 with hasMp5 false and hasRifle true, 1 is skipped and slot 2
            // is picked; from 4 the index reaches 5 and wraps to 0. Slots 0, 3 and 4 are never
            // skipped.
            int index = this.weaponIndex;
            if (++index == 1 && !hasMp5) {
                index++;
            }
            if (index == 2 && !hasRifle) {
                index++;
            }
            if (index >= 5) {
                index = 0;
            }
            this.setWeaponIndex(index);
        }
        // 0x80000 levels the camera by zeroing both pitch values.
        if ((Game.keysPressed & 0x80000) != 0) {
            this.camera.pitch = 0.0f;
            this.camera.pitchX = 0.0f;
        }
        if ((this.newKeys & 0x20) == 0 && (this.newKeys & 0x800) == 0) {
            if ((this.heldKeys & 0x20) != 0 || (this.heldKeys & 0x800) != 0) {
                ((OrbitCamera) this.camera).stopPan();
            }
        }
        else {
            if (this.weaponIndex != 1) {
                this.camera.turnLeft(this.cameraParams[2], this.cameraParams[3], this.cameraParams[4]);
                this.updateView();
            }
            // After a horizontal pan, the current door is given the player to check against the
            // new view.
            if (Game.instance.map.currentDoor != null) {
                Game.instance.map.currentDoor.checkView(this);
            }
        }
        if ((this.newKeys & 0x40) == 0 && (this.newKeys & 0x2000) == 0) {
            if ((this.heldKeys & 0x40) != 0 || (this.heldKeys & 0x2000) != 0) {
                ((OrbitCamera) this.camera).stopPan();
            }
        }
        else {
            if (this.weaponIndex != 1) {
                // The right-pan keys use resetCameraOffset, which pans right with the same offset
                // that the left pan uses.
                this.resetCameraOffset();
            }
            if (Game.instance.map.currentDoor != null) {
                Game.instance.map.currentDoor.checkView(this);
            }
        }
        if ((this.newKeys & 0x4000) != 0) {
            if (this.weaponIndex != 1) {
                this.camera.rotateUp();
                this.updateView();
            }
        }
        else if ((this.heldKeys & 0x4000) != 0) {
            ((OrbitCamera) this.camera).stopPan();
        }
        if ((this.newKeys & 0x10000) != 0) {
            if (this.weaponIndex != 1) {
                this.camera.rotateDown();
                this.updateView();
            }
        }
        else if ((this.heldKeys & 0x10000) != 0) {
            ((OrbitCamera) this.camera).stopPan();
        }
        return 0;
    }

    private void resetCameraOffset() {
        this.camera.turnRight(this.cameraParams[2], this.cameraParams[3], this.cameraParams[4]);
        this.updateView();
    }

    /**
     * Picking the rifle (1) enters the scope state and leaves the HUD weapon display alone; other
     * slots return to standing and show the slot.
     */
    private void setWeaponIndex(final int index) {
        this.selectWeapon(index);
        if (index == 1) {
            this.state = 1024;
            return;
        }
        this.state = 2;
        if (Hud.instance != null) {
            Hud.instance.showWeapon(index);
        }
    }

    /**
     * With direction 0, updateHeading refreshes sideVector. If a heading was set before, it also
     * takes the default branch, facing yaw + 180 and moving along yaw + 90. Walking then sets the
     * direction again, which forces a rebuild with the new camera yaw.
     */
    private void updateView() {
        this.direction = 0;
        this.updateHeading();
    }

    /**
     * Rebuilds sideVector from the camera yaw on each call, but rebuilds moveVector and the body's
     * yaw only when direction differs from lastDirection. Example with yaw 0: sideVector is (0, 0,
     * -1), and direction 1 moves along x 1, z 0 and faces 90. The combined values 5, 6, 9 and 10
     * keep the old moveVector and yaw but still record the direction.
     */
    public final void updateHeading() {
        // cameraReset forces the next non-zero direction to be rebuilt even if it matches the old
        // one.
        if (this.cameraReset) {
            this.cameraReset = false;
            this.lastDirection = 0;
        }
        this.cameraYaw = this.camera.yaw;
        this.sideVector[0] = MathUtil.cos(this.cameraYaw + 90.0f);
        this.sideVector[1] = 0.0f;
        this.sideVector[2] = -MathUtil.sin(this.cameraYaw + 90.0f);
        this.sideVector[3] = 0.0f;
        if (this.lastDirection == this.direction) {
            return;
        }
        switch (this.direction) {
            case 1:
                this.moveVector[0] = MathUtil.cos(this.cameraYaw);
                this.moveVector[2] = -MathUtil.sin(this.cameraYaw);
                this.targetYaw = this.cameraYaw + 90.0f;
                break;
            case 2:
                this.moveVector[0] = MathUtil.cos(this.cameraYaw + 180.0f);
                this.moveVector[2] = -MathUtil.sin(this.cameraYaw + 180.0f);
                this.targetYaw = this.cameraYaw - 90.0f;
                break;
            case 4:
                this.moveVector[0] = MathUtil.cos(this.cameraYaw + 90.0f);
                this.moveVector[2] = -MathUtil.sin(this.cameraYaw + 90.0f);
                this.targetYaw = this.cameraYaw + 180.0f;
                break;
            case 5:
            case 6:
            case 9:
            case 10:
                break;
            case 8:
                this.moveVector[0] = MathUtil.cos(this.cameraYaw - 90.0f);
                this.moveVector[2] = -MathUtil.sin(this.cameraYaw - 90.0f);
                this.targetYaw = this.cameraYaw;
                break;
            default:
                this.moveVector[0] = MathUtil.cos(this.cameraYaw + 90.0f);
                this.moveVector[2] = -MathUtil.sin(this.cameraYaw + 90.0f);
                this.targetYaw = this.cameraYaw + 180.0f;
                break;
        }
        this.lastDirection = this.direction;
        // Turns the body about the Y axis to targetYaw.
        this.setOrientation(this.targetYaw, 0.0f, 1.0f, 0.0f);
    }

    /**
     * While jumping, travel is multiplied by speedLimit and capped at travelLimit. For example,
     * travel 2, limit 7 and cap 10 give 10 and a step of 8, and the landing sets contact bit 1 and
     * the trigger's status. Otherwise currentSpeed climbs by 0.8 (1.2 when charged) while below
     * speedLimit and is clamped once it reaches it. Toward 7.5 it goes 0.8, 1.6 and so on to 7.2,
     * then 8.0, then 7.5.
     */
    public final void updateVerticalMotion() {
        if (this.jumping) {
            this.stepAmount = 0.0f;
            float next;
            if ((next = this.travel * this.speedLimit) > this.travelLimit) {
                next = this.travelLimit;
                this.landed = true;
                this.contactFlags |= 1;
                this.jumping = false;
                if (this.pendingTrigger != null) {
                    this.pendingTrigger.status = 1;
                    this.pendingTrigger = null;
                }
            }
            this.stepAmount = next - this.travel;
            this.travel = next;
            return;
        }
        if (this.currentSpeed < this.speedLimit) {
            switch (PlayerController.chargeState) {
                case 0:
                    this.currentSpeed += 0.8f;
                    break;
                case 1:
                    this.currentSpeed += 1.2f;
                    break;
                default:
                    this.currentSpeed += 0.8f;
                    break;
            }
        }
        else {
            this.currentSpeed = this.speedLimit;
        }
        this.stepAmount = this.currentSpeed;
    }

    /**
     * Moves the player and the camera's goal by the same amount, so the camera keeps its offset.
     */
    public final void moveBy(final float dx, final float dy, final float dz) {
        this.positionVector[0] += dx;
        this.positionVector[1] += dy;
        this.positionVector[2] += dz;
        this.translate(dx, dy, dz);
        this.camera.goalX += dx;
        this.camera.goalY += dy;
        this.camera.goalZ += dz;
    }

    /**
     * The HUD slot is set first, even when weapons are not loaded yet; until the knife, rifle,
     * AK-47 and MP5 all exist, nothing else changes. With a weapon held, the change goes through
     * switchTo and currentWeapon is not assigned here. Only with none held is it set directly, and
     * a directly set grenade starts in state 2. An index outside 0 to 4 is stored but picks no
     * weapon.
     */
    public final void selectWeapon(final int index) {
        Hud.instance.weaponSlot = index;
        if (this.knife == null) {
            return;
        }
        if (this.rifle == null) {
            return;
        }
        if (this.ak47 == null) {
            return;
        }
        if (this.mp5 == null) {
            return;
        }
        this.weaponIndex = index;
        switch (index) {
            case 0:
                if (this.currentWeapon != null) {
                    this.currentWeapon.switchTo(this.knife);
                    return;
                }
                this.currentWeapon = this.knife;
                return;
            case 1:
                if (this.currentWeapon != null) {
                    this.currentWeapon.switchTo(this.rifle);
                    return;
                }
                this.currentWeapon = this.rifle;
                return;
            case 2:
                if (this.currentWeapon != null) {
                    this.currentWeapon.switchTo(this.ak47);
                    return;
                }
                this.currentWeapon = this.ak47;
                return;
            case 3:
                if (this.currentWeapon != null) {
                    this.currentWeapon.switchTo(this.mp5);
                    return;
                }
                this.currentWeapon = this.mp5;
                return;
            case 4:
                if (this.currentWeapon != null) {
                    this.currentWeapon.switchTo(this.grenade);
                    return;
                }
                this.currentWeapon = this.grenade;
                this.currentWeapon.state = 2;
                break;
            default:
                break;
        }
    }

    private void setDirection(final byte dir) {
        this.direction = dir;
    }

    // this frame's walking step along moveVector, made by updateFrame
    private void updateMovementState() {
        this.stopped = !this.moving;
        this.speed = this.stepAmount;
    }

    private byte readMoveDirection() {
        return super.getMoveDirection();
    }

    static {
        // 1300 ms, read each time state 16 restarts the charge timer.
        PlayerController.chargeDuration = 1300L;
    }
}
