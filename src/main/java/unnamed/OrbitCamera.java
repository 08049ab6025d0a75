/*
 * A third-person camera that follows or orbits a player-controlled unit, with motionMode choosing
 * its behaviour each update. Mode 0 snaps the camera onto the player, and mode 1 eases position,
 * yaw and pitch toward goal values. Modes 2 and 3 interpolate over a time span and then fall back
 * to mode 1, and mode 4 refreshes the player's zoom before entering mode 2. The turn and tilt
 * methods change yaw and pitch by a step that grows while they keep being called, and turning also
 * recomputes the goal point around the player. setFov either applies a field of view at once or
 * steps it on a timer that update advances.
 */
package unnamed;

public final class OrbitCamera extends EntityCamera
{
	private PlayerController player;
	private boolean active;
	/**
	 * Time still left in a mode 2 or 3 interpolation; any positive value means an interpolation is
	 * running.
	 */
	private long interpTimeLeft;
	/**
	 * Time the current interpolation was last measured from; it moves forward on each rotation
	 * step.
	 */
	private long interpStart;
	private CountdownTimer fovTimer;
	/**
	 * X component of the pitch rotation axis, so pitch turns about X.
	 */
	private static float rotationAxisX = 1.0F;
	private static float rotationAxisY;
	private static float rotationAxisZ;
	/**
	 * Scratch homogeneous vector reused by updateOrbitPosition.
	 */
	private float[] tmpVec;
	/**
	 * Degrees added to the applied field of view per timer tick; setFov gives it the sign that
	 * points toward the goal.
	 */
	private float fovStep;
	/**
	 * Current per-call turn or tilt increment, grown from 1 toward a cap of 3.5 by
	 * updateAcceleration.
	 */
	private float angleStep;
	private float accelIncrement;
	private long accelTimer;

	/**
	 * The owner is cast to PlayerController, so it must be one. The camera starts in follow mode
	 * 0. The vertical margin defaults to a sixth of the screen height, replaced by a fixed value
	 * for the listed quality levels. The viewport height loses both margins, e.g. a margin of 37
	 * removes 74 pixels.
	 */
	public OrbitCamera (Unit owner)
	{
		super(owner);
		this.active = false;
		this.player = (PlayerController) owner;
		this.goalZ = this.player.positionVector[2] + this.defaultFov;
		this.motionMode = 0;
		this.tmpVec = new float[4];
		this.fovStep = 8.0F;
		this.fovTimer = new CountdownTimer();
		this.screenOffsetX = 0;
		this.screenOffsetY = GameCanvas.screenHeight / 6;
		switch (GameFlags.quality)
		{
			case 1:
			case 2:
				this.screenOffsetY = 28;
				break;
			case 3:
			case 4:
				this.screenOffsetY = 37;
				break;
			case 5:
			case 9:
				this.screenOffsetY = 45;
				break;
			case 6:
			case 7:
				this.screenOffsetY = 51;
				break;
			case 8:
				this.screenOffsetY = 41;
		}

		this.screenWidth = GameCanvas.screenWidth;
		this.screenHeight = GameCanvas.screenHeight - 2 * this.screenOffsetY;
		this.angleStep = 1.0F;
		this.accelIncrement = 0.5F;
	}

	/**
	 * When stepped is false, the value is applied at once and goal and applied value are made
	 * equal, so no stepping runs.
	 */
	public final void setFov (float fovValue, boolean stepped)
	{
		if (stepped)
		{
			// step the field of view towards the new value on a timer
			this.fovGoal = fovValue;
			// E.g. applied 60 and goal 40 make the step -8; ticks give 52 and 44, and then the
			// last 4 is within one step, so the goal is set directly.
			if (this.fovGoal > this.fovApplied)
			{
				this.fovStep = Math.abs(this.fovStep);
			}
			else
			{
				this.fovStep = -Math.abs(this.fovStep);
			}
			this.zoomAspect = (float) this.viewWidth / this.viewHeight;
			super.projection.setPerspective(this.fovApplied, this.zoomAspect, this.nearPlane, this.farPlane);
			this.fovTimer.startRepeating(100L);
		}
		else
		{
			this.fov = fovValue;
			super.projection.setPerspective(this.fov, (float) this.viewWidth / this.viewHeight, this.nearPlane, this.farPlane);
			this.fovApplied = this.fov;
			this.fovGoal = this.fovApplied;
		}
	}

	/**
	 * Switches to easing mode 1. Pitch, its target and pitchY are made equal, and so are yaw and
	 * its target, so only the position eases toward the point.
	 */
	public final void place (float pitchValue, float yawValue, float x, float y, float z)
	{
		this.motionMode = 1;
		this.pitchX = pitchValue;
		this.pitch = pitchValue;
		this.pitchY = pitchValue;
		this.yaw = yawValue;
		this.yawTarget = yawValue;
		this.setTargetPosition(x, y, z);
	}

	private void setTargetPosition (float x, float y, float z)
	{
		this.goalX = x;
		this.goalY = y;
		this.goalZ = z;
	}

	/**
	 * Moves a fraction of the remaining distance equal to the elapsed time divided by the time
	 * left. E.g. 50 ms elapsed of 200 ms left moves a quarter of the way. Once elapsed reaches the
	 * time left, the whole remainder is applied so the goal is hit exactly. The time and fraction
	 * are kept in MathUtil scratch fields that interpolateRotation reads, so this must run first.
	 */
	private void interpolatePosition()
	{
		if (this.interpTimeLeft > 0L)
		{
			GameCore.instance.accumulateTime();
			MathUtil.scratchTime = GameCore.instance.currentTime;
			MathUtil.scratchValue = (float) (MathUtil.scratchTime - this.interpStart) / (float) this.interpTimeLeft;
		 	super.stepX = (this.goalX - super.positionVector[0]) * MathUtil.scratchValue;
		 	super.stepY = (this.goalY - super.positionVector[1]) * MathUtil.scratchValue;
		 	super.stepZ = (this.goalZ - super.positionVector[2]) * MathUtil.scratchValue;
		 	if (this.interpTimeLeft - MathUtil.scratchTime + this.interpStart <= 0L)
		 	{
		 		super.stepX = this.goalX - super.positionVector[0];
		 		super.stepY = this.goalY - super.positionVector[1];
		 		super.stepZ = this.goalZ - super.positionVector[2];
		 	}

			moveBy(super.stepX, super.stepY, super.stepZ);
		}
	}

	/**
	 * Wraps yaw by one turn if it is beyond ±360, then eases yaw and pitchX by the same fraction.
	 * It also shrinks the time left by the elapsed time. When the time runs out, both angles snap
	 * to their targets.
	 */
	private void interpolateRotation()
	{
		if (this.yaw > 360.0F)
		{
			this.yaw -= 360.0F;
		}
		else if (this.yaw < -360.0F)
		{
			this.yaw += 360.0F;
		}

		if (this.interpTimeLeft > 0L)
		{
			this.yaw += (this.yawTarget - this.yaw) * MathUtil.scratchValue;
			this.pitchX += (this.pitch - this.pitchX) * MathUtil.scratchValue;
			this.interpTimeLeft = this.interpTimeLeft - MathUtil.scratchTime + this.interpStart;
			this.interpStart = MathUtil.scratchTime;
			if (this.interpTimeLeft <= 0L)
			{
				this.yaw = this.yawTarget;
				this.pitchX = this.pitch;
			}

			this.setOrientation(this.yaw, 0.0F, 1.0F, 0.0F);
			this.postRotate(this.pitchX, rotationAxisX, 0.0F, 0.0F);
			this.getOrientation(super.angleAxis);
		}

	}

	/**
	 * Freezes the goal at the current position so the easing modes stop moving the camera, then
	 * rebuilds the orientation from yaw and pitchX.
	 */
	public final void applyAngles()
	{
		this.setTargetPosition(super.positionVector[0], super.positionVector[1], super.positionVector[2]);
		this.setOrientation(this.yaw, 0.0F, 1.0F, 0.0F);
		this.postRotate(this.pitchX, rotationAxisX, 0.0F, 0.0F);
		this.getOrientation(super.angleAxis);
	}

	/**
	 * The mode step writes angleAxis, so the view direction has to be derived after it.
	 */
	public final void update (GameCore core, int time)
	{
		super.update(core, time);
		OrbitCamera self = this;
		switch (super.motionMode)
		{
			// Follow mode jumps straight onto the player and eases only pitch, by pitchEaseStep
			// per update, snapping once within 1 degree.
			case 0:
				self.goalX = self.player.positionVector[0];
				self.goalY = self.player.positionVector[1];
				self.goalZ = self.player.positionVector[2];
				self.stepX = self.goalX - self.positionVector[0];
				self.stepY = self.goalY - self.positionVector[1];
				self.stepZ = self.goalZ - self.positionVector[2];
				self.moveBy(self.stepX, self.stepY, self.stepZ);

				while (self.yaw > 360.0F)
				{
					self.yaw -= 360.0F;
				}

				while (self.yaw < -360.0F)
				{
					self.yaw += 360.0F;
				}

				self.setOrientation(self.yaw, 0.0F, 1.0F, 0.0F);
				if (MathUtil.withinRange(self.pitchX - self.pitch, 1.0F))
				{
					self.pitchX = self.pitch;
				}
				else if (self.pitchX < self.pitch)
				{
					self.pitchX += self.pitchEaseStep;
				}
				else if (self.pitchX > self.pitch)
				{
					self.pitchX -= self.pitchEaseStep;
				}

				self.postRotate(self.pitchX, rotationAxisX, 0.0F, 0.0F);
				self.getOrientation(self.angleAxis);
				break;
			// Each axis moves half the remaining distance per update and snaps when the rest
			// passes withinRange with 1. E.g. starting 10 away leaves 5, 2.5, 1.25 and 0.625, then
			// it snaps.
			case 1:
				if (MathUtil.withinRange(this.goalX - self.positionVector[0], 1.0F))
				{
					self.stepX = self.goalX - self.positionVector[0];
				}
				else
				{
					self.stepX = (self.goalX - self.positionVector[0]) * 0.5F;
				}

				if (MathUtil.withinRange(self.goalY - self.positionVector[1], 1.0F))
				{
					self.stepY = self.goalY - self.positionVector[1];
				}
				else
				{
					self.stepY = (self.goalY - self.positionVector[1]) * 0.5F;
				}

				if (MathUtil.withinRange(self.goalZ - self.positionVector[2], 1.0F))
				{
					self.stepZ = self.goalZ - self.positionVector[2];
				}
				else
				{
					self.stepZ = (self.goalZ - self.positionVector[2]) * 0.5F;
				}

				self.moveBy(self.stepX, self.stepY, self.stepZ);
				self.yaw = normalizeAngle(self.yaw);
				self.yawTarget = normalizeAngle(self.yawTarget);
				// shortest signed yaw difference in [-180, 180]
				MathUtil.scratchValue = self.yawTarget - self.yaw;

				// Wrapping the difference turns yaw the short way. E.g. yaw 350 and target 10 give
				// +20, not -340.
				while (MathUtil.scratchValue < -180.0F)
				{
					MathUtil.scratchValue += 360.0F;
				}

				while (MathUtil.scratchValue > 180.0F)
				{
					MathUtil.scratchValue -= 360.0F;
				}

				if (MathUtil.withinRange(MathUtil.scratchValue, self.yawEaseStep))
				{
					self.yaw = self.yawTarget;
				}
				else if (MathUtil.scratchValue > 0.0F)
				{
					self.yaw += self.yawEaseStep;
				}
				else
				{
					self.yaw -= self.yawEaseStep;
				}

				self.setOrientation(self.yaw, 0.0F, 1.0F, 0.0F);
				if (MathUtil.withinRange(self.pitchX - self.pitch, self.pitchEaseStep))
				{
					self.pitchX = self.pitch;
				}
				else if (self.pitchX < self.pitch)
				{
					self.pitchX += self.pitchEaseStep;
				}
				else if (self.pitchX > self.pitch)
				{
					self.pitchX -= self.pitchEaseStep;
				}

				self.postRotate(self.pitchX, rotationAxisX, 0.0F, 0.0F);
				self.getOrientation(self.angleAxis);
				break;
			// Timed modes run both interpolations and return to ease mode 1 when the time is used
			// up.
			case 2:
				self.interpolatePosition();
				self.interpolateRotation();
				if (self.interpTimeLeft <= 0L)
				{
					self.motionMode = 1;
				}
				break;
			case 3:
				self.interpolatePosition();
				self.interpolateRotation();
				if (self.interpTimeLeft <= 0L)
				{
					self.motionMode = 1;
					// Mode 3 additionally asks the player to refresh the zoom when it finishes.
					self.player.updateCameraZoom();
				}
				break;
			case 4:
				// Refreshes the zoom once; timed interpolation then begins on the next update.
				self.player.updateCameraZoom();
				self.motionMode = 2;
		}

		EntityCamera camera = this;
		// Rotates the forward axis (0, 0, -1) by the orientation's angle-axis; w is 0, so no
		// translation is applied.
		GameObject.sharedMatrix.setIdentity();
		GameObject.sharedMatrix.postRotate(camera.angleAxis[0], camera.angleAxis[1], camera.angleAxis[2], camera.angleAxis[3]);
		MathUtil.scratchVecA[0] = 0.0F;
		MathUtil.scratchVecA[1] = 0.0F;
		MathUtil.scratchVecA[2] = -1.0F;
		MathUtil.scratchVecA[3] = 0.0F;
		GameObject.sharedMatrix.transform(MathUtil.scratchVecA);
		MathUtil.copy3(MathUtil.scratchVecA, camera.viewDirection);
		if (this.fovTimer.isRunning())
		{
			this.fovTimer.tick();
			if (this.fovTimer.checkElapsed())
			{
				// While more than one step remains, the applied value moves one step; otherwise
				// the timer pauses and the value lands exactly on the goal.
				if (Math.abs(super.fovGoal - super.fovApplied) > Math.abs(this.fovStep))
				{
					super.fovApplied += this.fovStep;
				}
				else
				{
					this.fovTimer.pause();
					super.fovApplied = super.fovGoal;
				}

				super.projection.setPerspective(super.fovApplied, super.zoomAspect, super.nearPlane, super.farPlane);
			}
		}

	}

	/**
	 * Tilts up by the accelerated angleStep. All three pitch values clamp to 90 when adding
	 * rotateStep would pass 90.
	 */
	public final void rotateUp()
	{
		this.updateAcceleration();
		if (this.pitch + this.rotateStep > 90.0F)
		{
			this.pitchX = 90.0F;
			this.pitchY = 90.0F;
			this.pitch = 90.0F;
		}
		else
		{
			this.pitchX += this.angleStep;
			this.pitchY += this.angleStep;
			this.pitch += this.angleStep;
		}

	}

	/**
	 * Mirror of rotateUp, clamping at -90.
	 */
	public final void rotateDown()
	{
		this.updateAcceleration();
		if (this.pitch - this.rotateStep < -90.0F)
		{
			this.pitchX = -90.0F;
			this.pitchY = -90.0F;
			this.pitch = -90.0F;
		}
		else
		{
			this.pitchX -= this.angleStep;
			this.pitchY -= this.angleStep;
			this.pitch -= this.angleStep;
		}

	}

	/**
	 * Yaw and its target change together so ease mode does not lag behind the turn.
	 */
	public final void turnLeft (float dx, float dy, float dz)
	{
		this.updateAcceleration();
		this.yaw += this.angleStep;
		this.yawTarget += this.angleStep;
		this.updateOrbitPosition(dx, dy, dz);
	}

	/**
	 * Adds the frame step to a timer. Each time the timer passes 200 ms, angleStep grows by
	 * accelIncrement, capped at 3.5, e.g. five such periods take it from 1.0 to 3.5.
	 */
	private void updateAcceleration()
	{
		this.accelTimer += Game.instance.stepMs;
		if (this.accelTimer > 200L)
		{
			this.angleStep += this.accelIncrement;
			if (this.angleStep > 3.5F)
			{
				this.angleStep = 3.5F;
			}

			this.accelTimer = 0L;
		}

	}

	public final void stopPan()
	{
		this.accelTimer = 0L;
		this.angleStep = 1.0F;
	}

	public final void turnRight (float dx, float dy, float dz)
	{
		this.updateAcceleration();
		this.yaw -= this.angleStep;
		this.yawTarget -= this.angleStep;
		this.updateOrbitPosition(dx, dy, dz);
	}

	/**
	 * Wraps into the range 0 to 360 with 360 kept, e.g. 725 becomes 5 and -30 becomes 330.
	 */
	private static float normalizeAngle (float angle)
	{
		while (angle > 360.0F)
		{
			angle -= 360.0F;
		}

		while (angle < 0.0F)
		{
			angle += 360.0F;
		}

		return angle;
	}

	/**
	 * Rotates the horizontal offset (dx, dz) by the current yaw about Y and adds it to the player
	 * position, with dy added unrotated. The result becomes the goal for ease mode. It overwrites
	 * sharedMatrix.
	 */
	public final void updateOrbitPosition(float dx, float dy, float dz)
	{
		this.tmpVec[0] = dx;
		this.tmpVec[1] = 0.0F;
		this.tmpVec[2] = dz;
		this.tmpVec[3] = 1.0F;
		GameObject.sharedMatrix.setIdentity();
		this.yaw = normalizeAngle(this.yaw);
		GameObject.sharedMatrix.postRotate(this.yaw, 0.0F, 1.0F, 0.0F);
		GameObject.sharedMatrix.transform(this.tmpVec);
		this.tmpVec[0] = this.player.positionVector[0] + this.tmpVec[0];
		this.tmpVec[1] = this.player.positionVector[1] + dy;
		this.tmpVec[2] = this.player.positionVector[2] + this.tmpVec[2];
		this.setTargetPosition(this.tmpVec[0], this.tmpVec[1], this.tmpVec[2]);
	}
}
