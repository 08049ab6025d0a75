package unnamed;

public final class OrbitCamera extends EntityCamera
{
	private PlayerController player;
	private boolean active;
	private long interpTimeLeft;
	private long interpStart;
	private CountdownTimer speedTimer;
	private static float rotationAxisX = 1.0F;
	private static float rotationAxisY;
	private static float rotationAxisZ;
	private float[] tmpVec;
	private float fovStep;
	private float angleStep;
	private float accelIncrement;
	private long accelTimer;

	public OrbitCamera (Unit owner)
	{
		super(owner);
		this.active = false;
		this.player = (PlayerController) owner;
		this.height = this.player.positionVector[2] + this.defaultFov;
		this.sortMode = 0;
		this.tmpVec = new float[4];
		this.fovStep = 8.0F;
		this.speedTimer = new CountdownTimer();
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

	public final void setFov (float fovValue, boolean instant)
	{
		if (instant)
		{
			// step the field of view towards the new value on a timer
			this.fovCurrent = fovValue;
			if (this.fovCurrent > this.fovTarget)
			{
				this.fovStep = Math.abs(this.fovStep);
			}
			else
			{
				this.fovStep = -Math.abs(this.fovStep);
			}
			this.targetY = (float) this.viewWidth / this.viewHeight;
			super.projection.setPerspective(this.fovTarget, this.targetY, this.nearPlane, this.farPlane);
			this.speedTimer.startRepeating(100L);
		}
		else
		{
			this.fov = fovValue;
			super.projection.setPerspective(this.fov, (float) this.viewWidth / this.viewHeight, this.nearPlane, this.farPlane);
			this.fovTarget = this.fov;
			this.fovCurrent = this.fovTarget;
		}
	}

	public final void place (float pitchValue, float yawValue, float x, float y, float z)
	{
		this.sortMode = 1;
		this.pitchX = pitchValue;
		this.pitch = pitchValue;
		this.pitchY = pitchValue;
		this.yaw = yawValue;
		this.offsetX = yawValue;
		this.setTargetPosition(x, y, z);
	}

	private void setTargetPosition (float x, float y, float z)
	{
		this.targetZ = x;
		this.distance = y;
		this.height = z;
	}

	private void interpolatePosition()
	{
		if (this.interpTimeLeft > 0L)
		{
			GameCore.instance.accumulateTime();
			MathUtil.buildTimestamp = GameCore.instance.currentTime;
			MathUtil.defaultScale = (float) (MathUtil.buildTimestamp - this.interpStart) / (float) this.interpTimeLeft;
		 	super.stepX = (this.targetZ - super.positionVector[0]) * MathUtil.defaultScale;
		 	super.stepY = (this.distance - super.positionVector[1]) * MathUtil.defaultScale;
		 	super.stepZ = (this.height - super.positionVector[2]) * MathUtil.defaultScale;
		 	if (this.interpTimeLeft - MathUtil.buildTimestamp + this.interpStart <= 0L)
		 	{
		 		super.stepX = this.targetZ - super.positionVector[0];
		 		super.stepY = this.distance - super.positionVector[1];
		 		super.stepZ = this.height - super.positionVector[2];
		 	}

			moveBy(super.stepX, super.stepY, super.stepZ);
		}
	}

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
			this.yaw += (this.offsetX - this.yaw) * MathUtil.defaultScale;
			this.pitchX += (this.pitch - this.pitchX) * MathUtil.defaultScale;
			this.interpTimeLeft = this.interpTimeLeft - MathUtil.buildTimestamp + this.interpStart;
			this.interpStart = MathUtil.buildTimestamp;
			if (this.interpTimeLeft <= 0L)
			{
				this.yaw = this.offsetX;
				this.pitchX = this.pitch;
			}

			this.setOrientation(this.yaw, 0.0F, 1.0F, 0.0F);
			this.postRotate(this.pitchX, rotationAxisX, 0.0F, 0.0F);
			this.getOrientation(super.tmp);
		}

	}

	public final void onFrame()
	{
		this.setTargetPosition(super.positionVector[0], super.positionVector[1], super.positionVector[2]);
		this.setOrientation(this.yaw, 0.0F, 1.0F, 0.0F);
		this.postRotate(this.pitchX, rotationAxisX, 0.0F, 0.0F);
		this.getOrientation(super.tmp);
	}

	public final void update (GameCore core, int time)
	{
		super.update(core, time);
		OrbitCamera self = this;
		switch (super.sortMode)
		{
			case 0:
				self.targetZ = self.player.positionVector[0];
				self.distance = self.player.positionVector[1];
				self.height = self.player.positionVector[2];
				self.stepX = self.targetZ - self.positionVector[0];
				self.stepY = self.distance - self.positionVector[1];
				self.stepZ = self.height - self.positionVector[2];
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
					self.pitchX += self.zoomStep;
				}
				else if (self.pitchX > self.pitch)
				{
					self.pitchX -= self.zoomStep;
				}

				self.postRotate(self.pitchX, rotationAxisX, 0.0F, 0.0F);
				self.getOrientation(self.tmp);
				break;
			case 1:
				if (MathUtil.withinRange(this.targetZ - self.positionVector[0], 1.0F))
				{
					self.stepX = self.targetZ - self.positionVector[0];
				}
				else
				{
					self.stepX = (self.targetZ - self.positionVector[0]) * 0.5F;
				}

				if (MathUtil.withinRange(self.distance - self.positionVector[1], 1.0F))
				{
					self.stepY = self.distance - self.positionVector[1];
				}
				else
				{
					self.stepY = (self.distance - self.positionVector[1]) * 0.5F;
				}

				if (MathUtil.withinRange(self.height - self.positionVector[2], 1.0F))
				{
					self.stepZ = self.height - self.positionVector[2];
				}
				else
				{
					self.stepZ = (self.height - self.positionVector[2]) * 0.5F;
				}

				self.moveBy(self.stepX, self.stepY, self.stepZ);
				self.yaw = normalizeAngle(self.yaw);
				self.offsetX = normalizeAngle(self.offsetX);
				// shortest signed yaw difference in [-180, 180]
				MathUtil.defaultScale = self.offsetX - self.yaw;

				while (MathUtil.defaultScale < -180.0F)
				{
					MathUtil.defaultScale += 360.0F;
				}

				while (MathUtil.defaultScale > 180.0F)
				{
					MathUtil.defaultScale -= 360.0F;
				}

				if (MathUtil.withinRange(MathUtil.defaultScale, self.zoomMin))
				{
					self.yaw = self.offsetX;
				}
				else if (MathUtil.defaultScale > 0.0F)
				{
					self.yaw += self.zoomMin;
				}
				else
				{
					self.yaw -= self.zoomMin;
				}

				self.setOrientation(self.yaw, 0.0F, 1.0F, 0.0F);
				if (MathUtil.withinRange(self.pitchX - self.pitch, self.zoomStep))
				{
					self.pitchX = self.pitch;
				}
				else if (self.pitchX < self.pitch)
				{
					self.pitchX += self.zoomStep;
				}
				else if (self.pitchX > self.pitch)
				{
					self.pitchX -= self.zoomStep;
				}

				self.postRotate(self.pitchX, rotationAxisX, 0.0F, 0.0F);
				self.getOrientation(self.tmp);
				break;
			case 2:
				self.interpolatePosition();
				self.interpolateRotation();
				if (self.interpTimeLeft <= 0L)
				{
					self.sortMode = 1;
				}
				break;
			case 3:
				self.interpolatePosition();
				self.interpolateRotation();
				if (self.interpTimeLeft <= 0L)
				{
					self.sortMode = 1;
					self.player.updateCameraZoom();
				}
				break;
			case 4:
				self.player.updateCameraZoom();
				self.sortMode = 2;
		}

		EntityCamera camera = this;
		GameObject.sharedNode.setIdentity();
		GameObject.sharedNode.postRotate(camera.tmp[0], camera.tmp[1], camera.tmp[2], camera.tmp[3]);
		MathUtil.scratchVecA[0] = 0.0F;
		MathUtil.scratchVecA[1] = 0.0F;
		MathUtil.scratchVecA[2] = -1.0F;
		MathUtil.scratchVecA[3] = 0.0F;
		GameObject.sharedNode.transform(MathUtil.scratchVecA);
		MathUtil.copy3(MathUtil.scratchVecA, camera.transform);
		if (this.speedTimer.isRunning())
		{
			this.speedTimer.tick();
			if (this.speedTimer.checkElapsed())
			{
				if (Math.abs(super.fovCurrent - super.fovTarget) > Math.abs(this.fovStep))
				{
					super.fovTarget += this.fovStep;
				}
				else
				{
					this.speedTimer.pause();
					super.fovTarget = super.fovCurrent;
				}

				super.projection.setPerspective(super.fovTarget, super.targetY, super.nearPlane, super.farPlane);
			}
		}

	}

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

	public final void moveForward (float dx, float dy, float dz)
	{
		this.updateAcceleration();
		this.yaw += this.angleStep;
		this.offsetX += this.angleStep;
		this.updateOrbitPosition(dx, dy, dz);
	}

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

	public final void moveBackward (float dx, float dy, float dz)
	{
		this.updateAcceleration();
		this.yaw -= this.angleStep;
		this.offsetX -= this.angleStep;
		this.updateOrbitPosition(dx, dy, dz);
	}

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

	public final void updateOrbitPosition(float dx, float dy, float dz)
	{
		this.tmpVec[0] = dx;
		this.tmpVec[1] = 0.0F;
		this.tmpVec[2] = dz;
		this.tmpVec[3] = 1.0F;
		GameObject.sharedNode.setIdentity();
		this.yaw = normalizeAngle(this.yaw);
		GameObject.sharedNode.postRotate(this.yaw, 0.0F, 1.0F, 0.0F);
		GameObject.sharedNode.transform(this.tmpVec);
		this.tmpVec[0] = this.player.positionVector[0] + this.tmpVec[0];
		this.tmpVec[1] = this.player.positionVector[1] + dy;
		this.tmpVec[2] = this.player.positionVector[2] + this.tmpVec[2];
		this.setTargetPosition(this.tmpVec[0], this.tmpVec[1], this.tmpVec[2]);
	}
}
