package unnamed;

public final class BounceTrap extends Actor {

	public final void tick(GameCore game, int i){
		if (!enabled)
		{
			return;
		}
		if ((flags & 0x80L) == 0L)
		{
			return;
		}
		if (idleTimer.isRunning())
		{
			idleTimer.tick();
			if (idleTimer.checkElapsed()) {
				maxAngle += minAngle;
				translate(0.0F, maxAngle, 0.0F);
				if (maxAngle < 0.0F) {
					state = 0;
					moveTimer.startWithRepeat(450L, 100L);
					ThrownGrenade.sharedSprite.orientation.copyFrom(orientation);
					idleTimer.reset();
					dirty = true;
					float distance;
					if ((distance = MathUtil.distXZ(positionVector, PlayerController.instance.positionVector)) < 65F) {
						// damage falls off linearly with the distance to the player
						float damage = 75F * (65F - distance) / 65F;
						Hud.instance.setPaused(true);
						PlayerController.instance.changeHealth(-(int)damage, true);
						PlayerController.instance.registerHit();
					}
				}
			}
		}
		if (dirty && moveTimer.isRunning()) {
			moveTimer.tick();
			if (moveTimer.checkElapsed()) {
				state++;
				if (state == 1)
					ThrownGrenade.sharedSprite.orientation.postScale(12F, 12F, 1.0F);
				else
				if (state == 2)
					ThrownGrenade.sharedSprite.orientation.postScale(1.7F, 1.7F, 1.0F);
				else
				if (state == 3)
					ThrownGrenade.sharedSprite.orientation.postScale(1.4F, 1.4F, 1.0F);
				else
				if (state == 4) {
					ThrownGrenade.sharedSprite.setScale(1.4F, 1.4F, 1.0F);
					dirty = false;
					active2 = true;
					enabled = false;
					flags &= ~0x80L;
					flags &= ~9L;
					flags |= 0x2000000000L;
					idleTimer.reset();
					moveTimer.reset();
				}
			}
		}
		updateTransform();
		if (!active2 && MathUtil.distSq3(positionVector, GameCore.instance.level.positionVector) < 2500F)
			onInit();
	}

	public final void draw(Engine engine){
		if (!enabled)
			return;
		if (modelTemplate == null)
			return;
		if (!dirty) {
			if ((flags & 0x80L) != 0L)
				engine.render(modelTemplate, orientation);
		} else {
			engine.render(ThrownGrenade.sharedSprite.modelTemplate, ThrownGrenade.sharedSprite.orientation);
		}
	}

	@Override
	public final void onInit() {
		active2 = true;
		idleTimer.startRepeating(50L);
	}
}
