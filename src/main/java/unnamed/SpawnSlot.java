package unnamed;

public final class SpawnSlot {
	public int mode = 0;
	private Spawner spawner;
	public float[] color;
	public float alpha;
	public float scale;
	public Object userData;
	public SpawnSlot(Spawner spawner2) {
		this.color = new float[4];
		this.spawner = spawner2;
	}
	public final void render(GameCore mCtx, Entity entity) {
		// 100 is a squared distance, 10 units on XZ; entity flag 256 forces the parking branch
		// below.
		if (MathUtil.distSqXZ(mCtx.player.positionVector, this.color) <= 100.0f && (entity.flags & 256L) == 0L) {
			this.spawner.placeNewItem(mCtx, entity);
		}
		else {
			entity.setPositionArray(this.color);
			entity.setScale(this.scale, this.scale, this.scale);
			entity.updateTransform();
		}
	}
}
