/*
 * Base class for the level's units: a per-tick state machine keyed on single-value state codes,
 * plus movement, facing and health logic shared with subclasses. update(core, delta) runs
 * updateStateMachine, which dispatches on state and then advances tickCount; that counter also
 * invalidates the cached result of directionIndex. Health reaching zero switches the unit to state
 * 32 and status 2; updateTimerState then waits one second before die sets state 0, which no case
 * handles. Movement runs in two steps: onMoveComplete trims the velocity against other units and
 * regions, and onPositionChanged keeps the unit 70 units of altitude above its ground,
 * accelerating falls.
 */
package unnamed;

import java.util.Vector;

public class Unit extends GameEntity {

	public EntityState aiState;
	public int state;
	/**
	 * Milliseconds a unit in state 8 waits, counted from stateStartTime, before onTimeout returns
	 * it to state 2.
	 */
	public long timeoutMs = 200L;
	public int hitState;
	/**
	 * Team of the last hit this unit took, set by applyHit; resetForIdle and spawn clear it to 0.
	 */
	public int hitCount;
	public int teamId;
	public int idleState;
	public int defaultState;

	public int direction;
	public int tickCount;
	/**
	 * Starts at -1, which tickCount never equals at first, so the first directionIndex call
	 * computes.
	 */
	private int directionCacheTick;
	private long stateStartTime;

	public CountdownTimer waitTimer;
	public boolean needsRefresh;
	public CountdownTimer pauseTimer;
	public CountdownTimer attackTimer;
	public float friction = 0.6F;
	public boolean targetable = true;
	public int health = 100;

	public Unit() {
		this.attachment = new UnitBounds(this);
		this.defaultState = -1;
		this.idleState = -1;
		this.hitState = -1;

		this.lastPosition = new float[4];
		this.prevPosition = new float[4];
		this.forward = new float[4];
		this.offset = new float[4];
		this.axis = new float[4];

		this.tickCount = 0;
		this.directionCacheTick = -1;

		this.waitTimer = new CountdownTimer();
		this.pauseTimer = new CountdownTimer();
		this.attackTimer = new CountdownTimer();
	}

	public void destroy() {
		super.destroy();
		this.waitTimer = null;
	}

	public void setState(int state) {
		// Only codes 2, 1048576 and 2097152 are handled; any other value is ignored and leaves the
		// state as it was.
		switch (state) {
		case 2:
			this.moveState = 1;
			this.resetFlags();
			this.halt();
			this.resetState();
			// For code 2, resetState itself sets state to 2, so no explicit assignment follows.
			this.resetPending();
			break;
		case 1048576:
			this.moveState = 1;
			this.enterAttack();
			this.resetPending();
			// enterAttack has just set state 16; this assignment overwrites it with 1048576 and
			// keeps only its pending hit animation.
			this.state = state;
			break;
		case 2097152:
			this.moveState = 1;
			this.resetFlags();
			this.halt();
			this.resetState();
			this.resetPending();
			this.state = state;
			break;
		}
	}

	public void resetState() {
		this.stateStartTime = GameCore.instance.gameTime;
		this.state = 2;
		this.setPendingState(this.defaultState);
		this.moving = false;
		this.speed = 0.0f;
		MathUtil.random.nextInt(10);
		this.savedDir[0] = this.baseDir[0];
		this.savedDir[1] = this.baseDir[1];
		this.savedDir[2] = this.baseDir[2];
	}

	public void resetForIdle() {
		// Same as resetState except that the team of the last hit is also cleared.
		this.hitCount = 0;
		this.stateStartTime = GameCore.instance.gameTime;
		this.state = 2;
		this.setPendingState(this.defaultState);
		this.moving = false;
		this.speed = 0.0f;
		MathUtil.random.nextInt(10);
		this.savedDir[0] = this.baseDir[0];
		this.savedDir[1] = this.baseDir[1];
		this.savedDir[2] = this.baseDir[2];
	}

	public void resetFlags() {
		this.moving = false;
		this.speed = 0.0f;
	}

	public void enterAttack() {
		this.state = 16;
		// The pending state is set only when the current state is not already the hit state, so a
		// repeated attack doesn't restart it.
		if (this.currentState.id != this.hitState) {
			this.setPendingState(this.hitState);
		}
	}

	public boolean collidesWithOthers() {
		boolean hit = false;
		// Returns true at the first contact carrying the 0x20000000000000 flag, and at the first
		// player contact, which also sets collision flag 8; other contacts get a swept test and
		// the loop continues.
		for (int i = 0; i < this.contacts.size(); i++) {
			Unit unit = (Unit) this.contacts.elementAt(i);
			if ((unit.flags & 0x20000000000000L) != 0L) {
				return true;
			}
			if (unit instanceof PlayerController) {
				this.collisionFlags |= 8;
				return true;
			}

			// The test reads the shared scratchVecA without setting it and writes its results into
			// the other unit's own fields.
			float deltaTime = this.timeNow - this.timeStart;
			MathUtil.subtractXZ(this.center, unit.positionVector, MathUtil.scratchVecB);
			unit.projectedLength = MathUtil.normalizeXZInto(unit.axis, MathUtil.scratchVecB);
			float dot = MathUtil.dotXZ(unit.axis, MathUtil.scratchVecA);
			unit.projection = unit.projectedLength * dot;

			float gap = unit.projection - deltaTime;
			boolean collides = false;
			// A contact counts when it lies behind the sweep distance (gap below zero) by less
			// than the two radii, and its perpendicular distance from the line is within the
			// radii. Example: radii 5 and 5, projection 3, deltaTime 10 gives gap -7; 7 is below
			// 10, so the separation check runs.
			if (!(gap >= 0.0f) && !(-gap >= this.sensor.radius + unit.sensor.radius)) {
				MathUtil.scaleXZ(MathUtil.scratchVecA, unit.projection, MathUtil.scratchVecC);
				MathUtil.subtractXZ(MathUtil.scratchVecC, MathUtil.scratchVecB, MathUtil.scratchVecC);
				unit.separation = MathUtil.lengthXZ(MathUtil.scratchVecC);
				if (unit.separation <= unit.sensor.radius + this.sensor.radius) {
					collides = true;
				}
			}
			if (collides) {
				hit = true;
			}
		}
		return hit;
	}

	private float projectedLength;
	private float projection;
	private float separation;

	public void update() {
	}

	public void update(GameCore core, int delta) {
		this.updateStateMachine();
		this.updateFrame();
	}

	public final void updateAction(int delta) {
		if (this.state == 64) {
			// State 64 doubles the step before it is passed on, so a delta of 16 advances the
			// action by 32.
			delta <<= 1;
		}
		super.updateAction(delta);
	}

	public void attack(GameCore core, PlayerController player) {
		// A dying unit (status 2) is reset to idle instead of attacking.
		if (this.status == 2) {
			this.resetForIdle();
			return;
		}
		// Hits only while the player isn't marked with this unit's team; marking it first means
		// the team lands one hit until the player's mark changes.
		if (player.hitCount != this.teamId) {
			int dirMask = this.directionIndex(player);
			float distSq = MathUtil.distSqXZ(player.positionVector, this.positionVector);
			if (this.canAttack(core, player, dirMask, distSq)) {
				player.hitCount = this.teamId;
				player.registerHit();
			}
		}
		this.resetFlags();
	}

	public boolean canAttack(GameCore core, PlayerController player, int dirMask, float distSq) {
		// 0xE0 covers sectors 5, 6 and 7 from directionIndex, i.e. this unit lies more than 135
		// degrees from the player's facing, so no attack is made from there.
		if ((dirMask & 0xE0) != 0) {
			return false;
		}
		if (this.teamId == player.hitCount) {
			return false;
		}
		return true;
	}

	public void onTimeout() {
		if (this.status == 2) {
			this.resetForIdle();
			// The start time is set to the fixed value 100, not to the current game time.
			this.stateStartTime = 100L;
		} else if (GameCore.instance.gameTime - this.stateStartTime > this.timeoutMs) {
			this.resetState();
		}
	}

	// damage taken; at 0 the unit is dying (removed 1 s later)
	public void changeHealth(int amount, boolean useArmor) {
		if (!this.active) {
			return;   // still waiting in its spawner: not in the level
		}
		this.health += amount;
		// The status check counts the kill once: a second lethal hit on a dying unit neither
		// scores nor changes state. Example: health 10 and amount -25 give -15, clamped to 0, and
		// the score rises by one.
		if (this.health <= 0 && this.status != 2) {
			PlayerController.instance.score++;
			Hud.instance.score = PlayerController.instance.score;
			this.health = 0;
			this.status = 2;
			this.state = 32;
			this.halt();
		}
	}

	// marks the team whose hit it took
	public void applyHit(int team) {
		this.hitCount = team;
	}

	public void onDamaged() {
		if (this.status != 2) {
			this.onTargeted(PlayerController.instance);
		}
	}

	public float[] prevPosition;
	public float[] lastPosition;
	public float[] forward;
	public float[] offset;
	public float offsetLength;
	public float cosAngle;
	public float sinAngle;
	public float speedFactor;
	private float[] axis;

	/** The direction sector of other relative to this unit, as that sector's bit mask (cached once per tick) */
	public final int directionIndex(Unit other) {
		// Within one tick the cached sector is returned for any argument, even a different unit
		// than the first call used.
		if (this.directionCacheTick == this.tickCount) {
			return 1 << this.direction;
		}
		this.directionCacheTick = this.tickCount;

		// The offset points from the other unit to this one and ignores height; cosAngle and
		// sinAngle then place this unit relative to the other's facing, which is currentDir for
		// the player and baseDir for anyone else.
		this.offset[0] = this.positionVector[0] - other.positionVector[0];
		this.offset[2] = this.positionVector[2] - other.positionVector[2];
		this.offset[1] = 0.0f;
		this.offsetLength = MathUtil.normalizeXZInto(this.forward, this.offset);

		if (other == GameCore.instance.player) {
			this.cosAngle = MathUtil.dotXZ(this.forward, other.currentDir);
		} else {
			this.cosAngle = MathUtil.dotXZ(this.forward, other.baseDir);
		}
		if (other == GameCore.instance.player) {
			this.sinAngle = MathUtil.cross2DXZ(this.forward, other.currentDir);
		} else {
			this.sinAngle = MathUtil.cross2DXZ(this.forward, other.baseDir);
		}

		this.direction = 0;
		// The thresholds are the cosines of 5, 15, 45 and 75 degrees and their negatives. Sector 0
		// lies within 5 degrees and sector 6 beyond 165. In between, a non-negative sin selects 13
		// down to 7 and a negative sin selects 12, then 1 up to 5; for example 30 degrees with sin
		// below zero gives sector 1.
		if (this.cosAngle >= 0.996194698) {
			this.direction = 0;
		} else if (this.cosAngle >= 0.965925826) {
			this.direction = this.sinAngle >= 0.0f ? 13 : 12;
		} else if (this.cosAngle >= 0.707106781) {
			this.direction = this.sinAngle >= 0.0f ? 11 : 1;
		} else if (this.cosAngle >= 0.258819045) {
			this.direction = this.sinAngle >= 0.0f ? 10 : 2;
		} else if (this.cosAngle >= -0.258819045) {
			this.direction = this.sinAngle >= 0.0f ? 9 : 3;
		} else if (this.cosAngle >= -0.707106781) {
			this.direction = this.sinAngle >= 0.0f ? 8 : 4;
		} else if (this.cosAngle >= -0.965925826) {
			this.direction = this.sinAngle >= 0.0f ? 7 : 5;
		} else {
			this.direction = 6;
		}

		// The sector comes back as a bit, so sector 11 returns 2048 and callers can test several
		// sectors with one mask.
		return 1 << this.direction;
	}

	// the aim of the player's weapon: this unit becomes its target when in front of the camera, inside the weapon's
	// aim box and nearer than the target found before; its aim point is left in Weapon.aimPoint
	public final void checkTarget(Unit shooter) {
		Weapon weapon = ((PlayerController) shooter).currentWeapon;
		float[] p = MathUtil.scratchVecC;
		p[0] = this.positionVector[0];
		// The aim point sits 13 units above the unit's position, both for the projection and for
		// the stored aim point.
		p[1] = this.positionVector[1] + 13.0f;
		p[2] = this.positionVector[2];
		shooter.camera.projectPoint(p);
		if (p[3] <= 0.0f || !weapon.inBounds((int) p[0], (int) p[1])) {
			return;
		}
		// A tie in distance keeps the earlier target.
		if (weapon.target != null && MathUtil.distSq3(weapon.target.positionVector, shooter.positionVector) <= MathUtil.distSq3(this.positionVector, shooter.positionVector)) {
			return;
		}
		weapon.target = this;
		Weapon.aimPoint[0] = this.positionVector[0];
		Weapon.aimPoint[1] = this.positionVector[1] + 13.0f;
		Weapon.aimPoint[2] = this.positionVector[2];
	}

	public void resetToIdle() {
		// Unlike resetState, this leaves the pending state and stateStartTime untouched.
		this.state = 2;
		this.moving = false;
		this.speed = 0.0f;
		this.savedDir[0] = this.baseDir[0];
		this.savedDir[1] = this.baseDir[1];
		this.savedDir[2] = this.baseDir[2];
	}

	public void updateTimerState() {
		if (this.status == 2) {
			if (!this.waitTimer.isRunning()) {
				// The one-second timer is started only once; after it elapses, die sets state 0,
				// and no case of the state machine handles that state.
				this.waitTimer.start(1000L);
			}
			this.waitTimer.tick();
			if (this.waitTimer.checkElapsed()) {
				this.resetState();
				this.die();
			}
		}
	}

	public void updateStateMachine() {
		GameCore core = GameCore.instance;
		PlayerController player = (PlayerController) core.player;

		switch (this.state) {
		case 1:
			// resetForIdle sets state 2, so this branch runs for a single tick, setting flags 8, 2
			// and 0x10000000 before normal updates resume.
			this.resetForIdle();
			this.needsRefresh = true;
			this.flags |= 8L;
			this.flags |= 2L;
			this.flags |= 0x10000000L;
			break;
		case 2:
			this.update();
			break;
		case 4:
			this.attack(core, player);
			break;
		case 8:
			this.onTimeout();
			break;
		case 32:
			this.updateTimerState();
			break;
		case 64:
			this.resetToIdle();
			break;
		case 1048576:
			// The unit holds in 1048576 until recovering is set; setState then resets it and
			// leaves it in 2097152, which has no case here.
			if (this.recovering) {
				this.setState(2097152);
				this.resetFlags();
			}
			break;
		}

		// Advancing the counter after the dispatch makes the next directionIndex call recompute.
		this.tickCount++;
	}

	public void onTargeted(PlayerController player) {
		this.resetFlags();
		this.halt();
		this.enterChase();
	}

	public void enterChase() {
		this.state = 8;
		this.stateStartTime = GameCore.instance.gameTime;
		// The pending state is written directly, without setPendingState; state 8 is handled by
		// onTimeout, which returns the unit to state 2 once timeoutMs has passed.
		this.pendingStateIndex = this.idleState;
	}

	public void spawn() {
		super.spawn();
		this.hitCount = 0;
		this.teamId = 1;

		// Both position histories start at the spawn point.
		this.lastPosition[0] = this.positionVector[0];
		this.lastPosition[1] = this.positionVector[1];
		this.lastPosition[2] = this.positionVector[2];
		this.prevPosition[0] = this.positionVector[0];
		this.prevPosition[1] = this.positionVector[1];
		this.prevPosition[2] = this.positionVector[2];

		this.setState(2);
		// Without a controller, collision is enabled at once; with one, state 1 makes the next
		// tick set the collision flags.
		if (this.controller == null) {
			this.enableCollision();
		} else {
			this.state = 1;
		}

		this.flags |= 2L;
		this.setupAI();
	}

	public final void enableCollision() {
		this.flags |= 2L;
		this.flags |= 0x10000000L;
		this.needsRefresh = true;
	}

	public final void disableCollision() {
		// Clears flag 8 as well, which enableCollision does not set; state 1 sets it again.
		this.flags &= ~8L;
		this.flags &= ~2L;
		this.flags &= ~0x10000000L;
	}

	public void die() {
		// The state is zeroed before the parent's die runs.
		this.state = 0;
		super.die();
		this.disableCollision();
	}

	public void setupAI() {
		this.attachment.range = 100;
		this.setMode((byte) 4);
		this.setTarget(GameCore.instance.player);
	}

	public void restart() {
		this.clearAll();
		this.setState(2);
	}

	public void onVisibility(boolean fadeIn) {
	}

	public void onIdleTick() {
	}

	public boolean isPositionFree(float x, float y, float z) {
		Vector units = SceneWorld.instance.actors;
		int count = units.size();
		for (int i = 0; i < count; i++) {
			Unit unit = (Unit) units.elementAt(i);
			if (unit != this && unit.active) {
				float dist = MathUtil.distSqToPoint(x, y, z, unit.positionVector);
				// 49 is the square of 7, so any other active unit closer than 7 units blocks the
				// point; for example a unit 5 units away gives 25 and blocks it.
				if (dist < 49.0f) {
					return false;
				}
			}
		}
		return true;
	}

	public void onMoveComplete() {
		if (this.ground == null) {
			this.ground = SceneWorld.instance.pickRegion(this);
		}
		this.onRegion = false;

		// Inside a region's subregions, moveDir 4 and 8 climb at 1.5 units per step, in opposite
		// directions depending on whether the facing agrees with the region's normal.
		if (this.ground != null && this.ground instanceof Region) {
			GameCore.instance.map.enterRegion(this, ((Region) this.ground).index);
			if (((Region) this.ground).containsInSubRegions(this.positionVector[0], this.positionVector[1], this.positionVector[2])) {
				this.onRegion = true;
				float dot = MathUtil.cosAngleXZ(this.currentDir, ((Region) this.ground).normal);
				switch (this.moveDir) {
				case 4:
					if (!(dot > 0.0f)) {
						this.velY = 1.5f;
					} else {
						this.velY = -1.5f;
					}
					break;
				case 8:
					if (dot > 0.0f) {
						this.velY = 1.5f;
					} else {
						this.velY = -1.5f;
					}
					break;
				}
				// Horizontal motion is dropped when there is no vertical step, or when the point
				// moved vertically stays inside the subregions.
				if (this.velY < 0.0f
						? ((Region) this.ground).containsInSubRegions(this.positionVector[0], this.positionVector[1] + this.velY,
								this.positionVector[2])
						: !(this.velY > 0.0f) || ((Region) this.ground).containsInSubRegions(this.positionVector[0],
								this.positionVector[1] + this.velY, this.positionVector[2])) {
					this.velZ = 0.0f;
					this.velX = 0.0f;
				}
			}
		}

		float newX = this.positionVector[0] + this.velX;
		float newY = this.positionVector[1] + this.velY;
		float newZ = this.positionVector[2] + this.velZ;

		// When the full step is blocked, the fallbacks are tried in order: drop x, then drop z,
		// then drop both, and finally stop entirely. The method then returns without checking
		// regions.
		if (!this.isPositionFree(newX, newY, newZ)) {
			if (this.isPositionFree(this.positionVector[0], this.positionVector[1] + this.velY, this.positionVector[2] + this.velZ)) {
				this.velX = 0.0f;
			} else if (this.isPositionFree(this.positionVector[0] + this.velX, this.positionVector[1] + this.velY, this.positionVector[2])) {
				this.velZ = 0.0f;
			} else if (this.isPositionFree(this.positionVector[0], this.positionVector[1] + this.velY, this.positionVector[2])) {
				this.velZ = 0.0f;
				this.velX = 0.0f;
			} else {
				this.velX = 0.0f;
				this.velY = 0.0f;
				this.velZ = 0.0f;
			}
			return;
		}

		if (this.ground != null && ((Region) this.ground).tryEnter(this, newX, newY, newZ)) {
			return;
		}

		Area hit = SceneWorld.instance.findRegion(newX, newY, newZ);
		boolean stuck = false;
		if (hit instanceof Region) {
			Region region = (Region) hit;
			if (region.sloped) {
				float altitude;
				// The slope height at the new point is (coordinate minus the starting edge) times
				// the slope, plus minY plus 2. Example: slope 0.5, minX 0, new x 50, minY 0 give
				// 27, and a unit at y 5 is 22 below it, above the 20-unit limit, so the region is
				// refused.
				if (region.slopeMode == 0.0f) {
					if (region.flipped == 0.0f) {
						altitude = (this.positionVector[0] + this.velX - region.minX) * region.slope;
					} else {
						altitude = (this.positionVector[0] + this.velX - region.maxX) * region.slope;
					}
					altitude = altitude + region.minY + 2.0f;
				} else if (region.flipped == 0.0f) {
					altitude = (this.positionVector[2] + this.velZ - region.minZ) * region.slope;
					altitude = altitude + region.minY + 2.0f;
				} else {
					altitude = (this.positionVector[2] + this.velZ - region.maxZ) * region.slope;
					altitude = altitude + region.minY + 2.0f;
				}
				float diff = altitude - this.positionVector[1];
				if (diff > 20.0f) {
					stuck = true;
				}
			}
		}

		if (stuck) {
			hit = null;
		}

		// A region found at the new point becomes the ground; with no region and no ground nothing
		// happens; with no region but a current ground, that ground's onCollide handles the move.
		if (hit != null) {
			this.ground = hit;
			return;
		} else if (this.ground == null) {
			return;
		}

		if (this.ground != null) {
			this.ground.onCollide(this, newX, newY, newZ);
		}
	}

	public void wake(long animId) {
		if (this.aiState != null) {
			// The value reaches the AI state unchanged; TriggerArea passes each target's delay
			// here. A unit without an AI state ignores the call.
			this.aiState.wake(animId);
		}
	}

	public void onPositionChanged() {
		if ((Game.keysPressed & 0x20000) != 0) {
			return;
		}
		if (this.ground == null) {
			return;
		}
		// Climbing inside subregions is handled by onMoveComplete, so height correction is skipped
		// there.
		if (this.onRegion) {
			return;
		}

		if (((Region) this.ground).sloped) {
			float groundY;
			Region region = (Region) this.ground;
			if (region.slopeMode == 0.0f) {
				if (region.flipped == 0.0f) {
					groundY = (this.positionVector[0] - region.minX) * region.slope;
				} else {
					groundY = (this.positionVector[0] - region.maxX) * region.slope;
				}
				groundY = groundY + region.minY + 2.0f;
			} else if (region.flipped == 0.0f) {
				groundY = (this.positionVector[2] - region.minZ) * region.slope;
				groundY = groundY + region.minY + 2.0f;
			} else {
				groundY = (this.positionVector[2] - region.maxZ) * region.slope;
				groundY = groundY + region.minY + 2.0f;
			}
			// An altitude of 70 means the unit's y equals the ground height.
			this.altitude = this.positionVector[1] + 70.0f - groundY;
		} else {
			this.altitude = this.positionVector[1] + 70.0f - ((Region) this.ground).floorHeight;
		}

		// Below ground the unit is pushed up by the deficit; well above, it falls by fallSpeed,
		// which grows by 0.3 per call while under 6; within one fall step it snaps to the ground
		// and fallSpeed resets. Example: y 12 over ground 10 gives 72, and with fallSpeed 3, 69 is
		// not above 70, so velY drops by 2.
		if (this.altitude < 70.0f) {
			this.velY = this.velY + 70.0f - this.altitude;
		} else if (this.altitude - this.fallSpeed > 70.0f) {
			this.velY -= this.fallSpeed;
			if (this.fallSpeed < 6.0f) {
				this.fallSpeed += 0.3f;
			}
		} else {
			this.velY = this.velY + 70.0f - this.altitude;
			this.fallSpeed = 0.0f;
		}
	}
}
