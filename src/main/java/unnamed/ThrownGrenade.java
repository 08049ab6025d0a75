/*
 * Launches a projectile with orientToward from a point along a direction, at a speed chosen from
 * the HUD's throw power. onImpact bounces it off a Region's box, and draw plays a flash for 250 ms
 * after touchTime. The flash uses the static sharedSprite, which BounceTrap also scales. The
 * constructor builds the sprite when it is null, and destroy releases it.
 */
package unnamed;

public final class ThrownGrenade extends Projectile {
	public static SpriteEffect sharedSprite;
	public float dampedVx;
	public float dampedVz;
	public float friction;
	public int maxDistance;
	public long lastTime;
	public long touchTime;
	public static float angle;

	public boolean wasHit;
	public int damage;
	public int hitType;
	public Area region;
	public Region hitTarget;
	private float speedScale;

	public final void onImpact(Area area)
	{
		// On each axis where the next step lands inside the box, the grenade snaps to the face it
		// came from and rebounds at 45%, so vx 10 becomes -4.5. Falling onto the top instead stops
		// vertical motion and sets friction to 0.5.
		if (positionVector[0] + vx > ((Region) (area)).minX && positionVector[0] + vx < ((Region) (area)).maxX)
		{
			if (vx < 0.0F)
				positionVector[0] = ((Region) (area)).maxX;
			else
			if (vx > 0.0F)
				positionVector[0] = ((Region) (area)).minX;
			vx *= 0.45F;
			vx = -vx;
		}
		if (positionVector[1] + vy > ((Region) (area)).minY && positionVector[1] + vy < ((Region) (area)).maxY)
			if (vy > 0.0F)
			{
				positionVector[1] = ((Region) (area)).minY;
				vy *= 0.45F;
				vy = -vy;
			} else
			if (vy < 0.0F)
			{
				positionVector[1] = ((Region) (area)).maxY;
				vy = 0.0F;
				friction = 0.5F;
			}
		if (positionVector[2] + vz > ((Region) (area)).minZ && positionVector[2] + vz < ((Region) (area)).maxZ)
		{
			if (vz > 0.0F)
				positionVector[2] = ((Region) (area)).minZ;
			else
			if (vz < 0.0F)
				positionVector[2] = ((Region) (area)).maxZ;
			vz *= 0.45F;
			vz = -vz;
		}
	}

	@Override
	public final void draw(Engine engine) {
		long l;
		// Each scale step runs once per flash, guarded by its flag, and the steps compound (12,
		// ×1.7, ×1.4) before setScale fixes the size. After 250 ms nothing is drawn, and the flags
		// reset so the next touch replays the flash.
		if ((l = System.currentTimeMillis() - touchTime) <= 250L) {
			if (l < 80L) {
				if (!stage1Done) {
					stage1Done = true;
					sharedSprite.orientation.postScale(12F, 12F, 1.0F);
				}
				engine.render(sharedSprite.modelTemplate, sharedSprite.orientation);
			} else if (l < 150L) {
				if (!stage2Done) {
					stage2Done = true;
					sharedSprite.orientation.postScale(1.7F, 1.7F, 1.0F);
				}
				engine.render(sharedSprite.modelTemplate, sharedSprite.orientation);
			} else if (l < 210L) {
				if (!stage3Done) {
					stage3Done = true;
					sharedSprite.orientation.postScale(1.4F, 1.4F, 1.0F);
				}
				engine.render(sharedSprite.modelTemplate, sharedSprite.orientation);
			} else {
				if (!stage4Done) {
					stage4Done = true;
					sharedSprite.setScale(1.4F, 1.4F, 1.0F);
				}
				engine.render(sharedSprite.modelTemplate, sharedSprite.orientation);
			}
		} else {
			stage4Done = false;
			stage3Done = false;
			stage2Done = false;
			stage1Done = false;
			wasHit = false;
		}
	}

	@Override
	public final void destroy() {
		super.destroy();
		sharedSprite.destroy();
		sharedSprite = null;
	}

	private boolean stage1Done;
	private boolean stage2Done;
	private boolean stage3Done;
	private boolean stage4Done;
	public ThrownGrenade(ModelTemplate model) {
		super(model);
		maxDistance = 5625;
		// Every new grenade resets the static angle.
		angle = -0.7F;
		active = false;
		setScale(3F, 3F, 3F);
		new PlayerStats();
		if (sharedSprite == null) {
			sharedSprite = new SpriteEffect();
			sharedSprite.addSprite("/textures/explore_40x40.png");
			sharedSprite.updateTransform();
			sharedSprite.updateWorldPosition();
			sharedSprite.modelTemplate.partAt(0).setVisible(true);
		}
	}

	public final void orientToward(float x, float y, float z, float dirX, float dirY, float dirZ){
		lastTime = System.currentTimeMillis();
		region = Game.instance.stage.findRegion(x, y, z);   // the launch point's floor box, not the last throw's
		setTranslation(x, y, z);
		setOrientation(90F, 0F, 0.0F, 1.0F);
		float invLength = 1.0F / MathUtil.length3(dirX, dirY, dirZ);
		float yaw = MathUtil.angleFromCos(dirX * (1.0F / MathUtil.length2(dirX, dirZ)));
		// By quadrant: yaw is negated when dirZ < 0 and dirX ≥ 0, kept when both are negative,
		// becomes 180 − yaw when only dirX is negative, and yaw + 180 when neither is.
		if (dirZ < 0.0F)
		{
			if (!(dirX < 0.0F))
				yaw = -yaw;
		} else
		if (dirX < 0.0F)
			yaw = 180F - yaw;
		else
			yaw += 180F;
		postRotate(yaw, 0.0F, 1.0F, 0.0F);
		float pitch = MathUtil.angleFromCos(dirY * invLength);
		if (!(dirY > 0.0F))
			pitch = -pitch;
		postRotate(pitch, 1.0F, 0.0F, 0.0F);
		transform.getCompositeMatrix(orientation);
		updateWorldPosition();
		friction = 1.0F;
		// a higher throw power (the HUD's meter) gives a slower launch
		float speed;
		if ((speed = Hud.instance.throwPower) < 120D)
			speedScale = 16;
		else
		if (speed < 140D)
			speedScale = 14;
		else
		if (speed < 160D)
			speedScale = 12;
		else
		if (speed < 180D)
			speedScale = 10;
		else
			speedScale = 8;
		// Velocity scales the raw direction, so a longer vector also throws faster: power 130
		// gives speedScale 14, and direction (0.6, 0.8, 0) gives vx 8.4 and vy 11.2.
		vx = dampedVx = dirX * speedScale;
		vy = dirY * speedScale;
		vz = dampedVz = dirZ * speedScale;
		active = true;
	}
}
