package unnamed;

public final class Player4 extends PlayerBase {
	public static HelpMenu sharedSprite;
	public float moveX;
	public float moveZ;
	public float friction;
	public int maxDistance;
	public long lastTime;
	public long touchTime;
	public static float angle;

	public boolean wasHit;
	private float speedScale;

	public final void bounceOffBounds(InputListener area)
	{
		if (positionVector[0] + velocityX > ((Region) (area)).minX && positionVector[0] + velocityX < ((Region) (area)).maxX)
		{
			if (velocityX < 0.0F)
				positionVector[0] = ((Region) (area)).maxX;
			else
			if (velocityX > 0.0F)
				positionVector[0] = ((Region) (area)).minX;
			velocityX *= 0.45F;
			velocityX = -velocityX;
		}
		if (positionVector[1] + velocityY > ((Region) (area)).minY && positionVector[1] + velocityY < ((Region) (area)).maxY)
			if (velocityY > 0.0F)
			{
				positionVector[1] = ((Region) (area)).minY;
				velocityY *= 0.45F;
				velocityY = -velocityY;
			} else
			if (velocityY < 0.0F)
			{
				positionVector[1] = ((Region) (area)).maxY;
				velocityY = 0.0F;
				friction = 0.5F;
			}
		if (positionVector[2] + velocityZ > ((Region) (area)).minZ && positionVector[2] + velocityZ < ((Region) (area)).maxZ)
		{
			if (velocityZ > 0.0F)
				positionVector[2] = ((Region) (area)).minZ;
			else
			if (velocityZ < 0.0F)
				positionVector[2] = ((Region) (area)).maxZ;
			velocityZ *= 0.45F;
			velocityZ = -velocityZ;
		}
	}

	@Override
	public final void draw(Engine engine) {
		long l;
		if ((l = System.currentTimeMillis() - touchTime) <= 250L) {
			if (l < 80L) {
				if (!stage1Done) {
					stage1Done = true;
					sharedSprite.orientation.postScale(12F, 12F, 1.0F);
				}
				engine.render(sharedSprite.sprite, sharedSprite.orientation);
			} else if (l < 150L) {
				if (!stage2Done) {
					stage2Done = true;
					sharedSprite.orientation.postScale(1.7F, 1.7F, 1.0F);
				}
				engine.render(sharedSprite.sprite, sharedSprite.orientation);
			} else if (l < 210L) {
				if (!stage3Done) {
					stage3Done = true;
					sharedSprite.orientation.postScale(1.4F, 1.4F, 1.0F);
				}
				engine.render(sharedSprite.sprite, sharedSprite.orientation);
			} else {
				if (!stage4Done) {
					stage4Done = true;
					sharedSprite.setScale(1.4F, 1.4F, 1.0F);
				}
				engine.render(sharedSprite.sprite, sharedSprite.orientation);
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
		sharedSprite.release();
		sharedSprite = null;
	}

	private boolean stage1Done;
	private boolean stage2Done;
	private boolean stage3Done;
	private boolean stage4Done;
	public Player4(ModelTemplate model) {
		super(model);
		maxDistance = 5625;
		angle = -0.7F;
		visible = false;
		setScale(3F, 3F, 3F);
		new UserProfile();
		if (sharedSprite == null) {
			sharedSprite = new HelpMenu();
			sharedSprite.addTextItem("/textures/explore_40x40.png");
			sharedSprite.updateTransform();
			sharedSprite.resetOrientation();
			sharedSprite.sprite.select(0).hide(true);
		}
	}

	public final void orientToward(float x, float y, float z, float dirX, float dirY, float dirZ){
		lastTime = System.currentTimeMillis();
		setTranslation(x, y, z);
		setOrientation(90F, 0F, 0.0F, 1.0F);
		float invLength = 1.0F / MathUtil.length3(dirX, dirY, dirZ);
		float yaw = MathUtil.angleFromCos((double) (dirX * (1.0F / MathUtil.length2(dirX, dirZ))));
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
		float pitch = MathUtil.angleFromCos((double) (dirY * invLength));
		if (!(dirY > 0.0F))
			pitch = -pitch;
		postRotate(pitch, 1.0F, 0.0F, 0.0F);
		transform.copyFrom(orientation);
		resetOrientation();
		friction = 1.0F;
		// faster audio playback gives a slower launch
		float speed;
		if ((speed = AudioPlayer.instance.speed) < 120D)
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
		velocityX = moveX = dirX * speedScale;
		velocityY = dirY * speedScale;
		velocityZ = moveZ = dirZ * speedScale;
		visible = true;
	}
}
