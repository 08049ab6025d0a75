/*
 * Runs a trap that, once the player comes within 50 units (squared distance under 2500), rises in
 * 50 ms steps until its rising speed turns negative. It then hurts a player within 65 units on the
 * XZ plane and plays a four-step blast on the sprite it shares with ThrownGrenade. tick acts only
 * while the trap is enabled and flag 0x80 is set, and the last blast step disables it. draw shows
 * the trap model before the blast and the shared sprite during it.
 */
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
		if (riseTimer.isRunning())
		{
			riseTimer.tick();
			if (riseTimer.checkElapsed()) {
				riseSpeed += gravity;
				translate(0.0F, riseSpeed, 0.0F);
				if (riseSpeed < 0.0F) {
					state = 0;
					explosionTimer.startWithRepeat(450L, 100L);
					// The shared sprite is moved to the trap's pose before the blast steps scale
					// it.
					ThrownGrenade.sharedSprite.orientation.copyFrom(orientation);
					riseTimer.reset();
					exploding = true;
					float distance;
					if ((distance = MathUtil.distXZ(positionVector, PlayerController.instance.positionVector)) < 65F) {
						// damage falls off linearly with the distance to the player
						float damage = 75F * (65F - distance) / 65F;
						// Example: at distance 13 the damage is 75 × 52 / 65 = 60; the int cast
						// drops any fraction.
						Hud.instance.showHurt(true);
						PlayerController.instance.changeHealth(-(int)damage, true);
						PlayerController.instance.registerHit();
					}
				}
			}
		}
		if (exploding && explosionTimer.isRunning()) {
			explosionTimer.tick();
			if (explosionTimer.checkElapsed()) {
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
					exploding = false;
					triggered = true;
					enabled = false;
					flags &= ~0x80L;
					flags &= ~9L;
					flags |= 0x2000000000L;
					riseTimer.reset();
					explosionTimer.reset();
				}
			}
		}
		updateTransform();
		if (!triggered && MathUtil.distSq3(positionVector, GameCore.instance.player.positionVector) < 2500F)
			trigger();
	}

	public final void draw(Engine engine){
		if (!enabled)
			return;
		if (modelTemplate == null)
			return;
		if (!exploding) {
			if ((flags & 0x80L) != 0L)
				engine.render(modelTemplate, orientation);
		} else {
			engine.render(ThrownGrenade.sharedSprite.modelTemplate, ThrownGrenade.sharedSprite.orientation);
		}
	}

	@Override
	public final void trigger() {
		triggered = true;
		riseTimer.startRepeating(50L);
	}
}
