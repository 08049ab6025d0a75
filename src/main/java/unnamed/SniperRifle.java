/*
 * A sniper weapon driven by a state machine keyed on state, and in reload state 32 on the
 * sub-phase kept in fired. Most steps advance when actionCode is 2. Taking out and landing enter
 * state 16, which resets after a 500 ms delay and returns the world camera to mode 1. switchTo
 * enters state 8, which hands over to the next weapon, and reload runs phases 8, 2 and 16 to
 * refill ammo. Firing spawns an effect along the camera's forward direction and starts a timer
 * that jolts the camera pitch while idle.
 */
package unnamed;

public final class SniperRifle extends Weapon
{
	/**
	 * Phase indices handed to pendingStateIndex or setPendingState.
	 */
	private byte phaseIdle;
	private byte phaseReady;
	private byte phaseHold;
	private CountdownTimer delayTimer;
	/**
	 * Started by onFire; while it runs, onIdle kicks the camera pitch.
	 */
	private CountdownTimer shakeTimer;

	/**
	 * A full load is maxAmmo rounds, and rightDelay is the 1500 ms wait inside reload.
	 */
	public SniperRifle()
	{
		this.phaseIdle = 0;
		this.phaseReady = 1;
		this.phaseHold = 2;
		this.kind = 1;
		this.flags |= 137438953472L;
		this.lastPosition = new float[4];
		this.defaultState = 0;
		this.delayTimer = new CountdownTimer();
		this.maxAmmo = 5;
		this.rightDelay = 1500L;
		this.radius = 50.0F;
		this.shakeTimer = new CountdownTimer();
		this.slot = 2;
	}

	/**
	 * Adds a random pitch of under 4 degrees each time the shake timer reports elapsed.
	 */
	public final void onIdle()
	{
		if (this.shakeTimer.isRunning())
		{
			this.shakeTimer.tick();
			if (this.shakeTimer.checkElapsed())
			{
				PlayerController.instance.camera.pitchX += MathUtil.random.nextFloat() * 4.0F;
			}
		}
	}

	public final void update()
	{
		GameCore core = GameCore.instance;
		SniperRifle self;
		switch (this.state)
		{
			case 2:
				this.onIdle();
				return;
			case 4:
				self = this;
				if (this.actionCode == 2)
				{
					self.resetState();
				}

				return;
			// The next weapon becomes current and is taken out and updated twice with the frame
			// step. The link to it is then cleared before this weapon lands and input is restored.
			case 8:
				self = this;
				if (this.actionCode == 2)
				{
					self.world.currentWeapon = this.next;
					self.next.takeOut();
					self.next.update(core, GameCore.instance.stepMs);
					self.next.update(core, GameCore.instance.stepMs);
					self.next = null;
					self.world.state = 2;
					self.onLand();
					self.enableInput();
				}

				return;
			case 16:
				self = this;
				if (this.actionCode == 2)
				{
					// The 500 ms delay is started only when it is not already running.
					if (!self.delayTimer.isRunning())
					{
						self.delayTimer.start(500L);
					}

					self.delayTimer.tick();
					if (self.delayTimer.checkElapsed())
					{
						self.resetState();
						self.world.cameraMode = 1;
						self.world.updateCameraZoom();
						if (Hud.instance != null)
						{
							Hud.instance.setKick(1);
						}
					}
				}

				return;
			case 32:
				switch (this.fired)
				{
					// Waits out rightDelay, then selects the ready phase and moves to refill phase
					// 16.
					case 2:
						self = this;
						if (this.rightMove.isRunning())
						{
							self.rightMove.tick();
							if (self.rightMove.checkElapsed())
							{
								self.pendingStateIndex = self.phaseReady;
								self.fired = 16;
							}
						}

						return;
					case 8:
						self = this;
						if (this.actionCode == 2)
						{
							// Starts the wait that phase 2 counts down.
							self.rightMove.start(self.rightDelay);
							self.fired = 2;
						}

						return;
					case 16:
						self = this;
						if (this.actionCode == 2)
						{
							self.world.cameraMode = 1;
							self.world.updateCameraZoom();
							if (Hud.instance != null)
							{
								Hud.instance.setKick(1);
							}

							// refill the loaded ammo from the reserve, at most maxAmmo at once
							if (self.shots > self.maxAmmo)
							{
								// E.g. 12 in reserve loads 5 and leaves 7.
								self.ammo = self.maxAmmo;
								self.shots -= self.maxAmmo;
							}
							else
							{
								// E.g. 3 in reserve loads all 3 and empties the reserve.
								self.ammo = self.shots;
								self.shots = 0;
							}

							if (Hud.instance != null)
							{
								Hud.instance.ammo = self.ammo;
							}
							self.fired = 8;
							self.resetState();
						}

						return;
				}
		}
	}

	/**
	 * Does nothing while already reloading. Otherwise it puts the world camera in mode 2 with the
	 * margin-reduced viewport, sets the HUD kick to 10 and begins at phase 8.
	 */
	public final void reload()
	{
		if (this.state != 32)
		{
			this.world.cameraMode = 2;
			this.world.camera.setViewport(0, this.world.camera.screenOffsetY, this.world.camera.screenWidth, this.world.camera.screenHeight);
			this.world.updateCameraZoom();
			if (Hud.instance != null)
			{
				Hud.instance.setKick(10);
			}

			this.state = 32;
			this.fired = 8;
			this.pendingStateIndex = this.phaseHold;
		}
	}

	public final void takeOut()
	{
		super.takeOut();
		this.state = 16;
		this.pendingStateIndex = this.phaseReady;
	}

	/**
	 * Stores the target weapon, moves the camera into mode 2 with the reduced viewport, and
	 * disables input until state 8 finishes in update.
	 */
	public final void switchTo(Weapon next)
	{
		this.next = next;
		this.pendingStateIndex = this.phaseHold;
		this.world.cameraMode = 2;
		this.world.camera.setViewport(0, this.world.camera.screenOffsetY, this.world.camera.screenWidth, this.world.camera.screenHeight);
		this.world.updateCameraZoom();
		this.disableInput();
		this.state = 8;
	}

	public final void render(Engine engine)
	{
		// Nothing is drawn in state 2.
		if (this.state != 2)
		{
			super.render(engine);
		}

	}

	public final void onLand()
	{
		this.state = 16;
		this.setPendingState(this.phaseReady);
	}

	/**
	 * Reads elements 3, 7 and 11 from the camera orientation twice, once as is and once moved 200
	 * units along -Z. Their normalized difference is the direction passed to Effects, starting
	 * from the first point.
	 */
	public final void onFire()
	{
		super.onFire();
		GameObject.sharedMatrix.setIdentity();
		GameObject.sharedMatrix.copyFrom(PlayerController.instance.camera.orientation);
		GameObject.sharedMatrix.postTranslate(0.0F, 0.0F, 0.0F);
		GameObject.sharedMatrix.get(MathUtil.cameraMatrix);
		GameObject.sharedMatrix.setIdentity();
		GameObject.sharedMatrix.copyFrom(PlayerController.instance.camera.orientation);
		GameObject.sharedMatrix.postTranslate(0.0F, 0.0F, -200.0F);
		GameObject.sharedMatrix.get(MathUtil.targetMatrix);
		// direction from the origin point to a point 200 units ahead
		MathUtil.scratchVecB[0] = MathUtil.targetMatrix[3] - MathUtil.cameraMatrix[3];
		MathUtil.scratchVecB[1] = MathUtil.targetMatrix[7] - MathUtil.cameraMatrix[7];
		MathUtil.scratchVecB[2] = MathUtil.targetMatrix[11] - MathUtil.cameraMatrix[11];
		MathUtil.normalize3(MathUtil.scratchVecB);
		Effects.instance.spawn(true, MathUtil.cameraMatrix[3], MathUtil.cameraMatrix[7], MathUtil.cameraMatrix[11], MathUtil.scratchVecB[0], MathUtil.scratchVecB[1], MathUtil.scratchVecB[2], this.radius, 101);
		this.shakeTimer.start(150L);
	}

	/**
	 * Both timers are reset and dropped, so update, onIdle and onFire must not be called
	 * afterwards.
	 */
	public final void destroy()
	{
		super.destroy();
		this.delayTimer.reset();
		this.delayTimer = null;
		this.shakeTimer.reset();
		this.shakeTimer = null;
	}
}
