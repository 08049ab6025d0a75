package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 触发区域。检测玩家进入后触发目标单位的动画。
 */
public final class TriggerArea extends NamedEntity {

	/** 包围盒最小点 */
	private float[] minBounds = new float[3];
	/** 包围盒最大点 */
	private float[] maxBounds = new float[3];

	/** 触发目标 ID 数组：[objectId, animationId] */
	private int[][] targetIds;
	/** 触发目标单位引用 */
	private Unit[] targetUnits;

	/** 是否已启用（未触发过） */
	private boolean enabled = true;
	/** 是否触发后不销毁 */
	private boolean triggered;
	/** 是否强制触发（进入即触发） */
	private boolean forced;

	/** 初始化：构建触发目标映射表 */
	public final void onStart(GameCore game) {
		this.flags &= ~0x2000000000L;

		if (this.targetIds != null) {
			this.targetUnits = new Unit[this.targetIds.length];
			SceneWorld world = SceneWorld.instance;
			for (int i = 0; i < this.targetIds.length; i++) {
				int typeId = this.targetIds[i][0];
				GameObject obj = world.findById(typeId);
				if (obj instanceof Unit && obj.typeId == typeId) {
					this.targetUnits[i] = (Unit) obj;
				}
			}
		}
		this.flags &= ~9L;
	}

	/** 创建（空操作） */
	public final void onCreate() {
	}

	/** 反序列化附加数据：包围盒、触发模式、目标列表 */
	public final void readExtra(DataInputStream in) throws IOException {
		if (!SceneLoader.loading) {
			return;
		}

		this.triggered = in.readByte() == 1;
		this.forced = in.readBoolean();

		this.minBounds[0] = in.readFloat();
		this.minBounds[1] = in.readFloat();
		this.minBounds[2] = in.readFloat();
		this.maxBounds[0] = in.readFloat();
		this.maxBounds[1] = in.readFloat();
		this.maxBounds[2] = in.readFloat();

		int count = in.readInt();
		if (count == 0) {
			return;
		}
		this.targetIds = new int[count][2];
		for (int i = 0; i < count; i++) {
			this.targetIds[i][0] = in.readInt();
			this.targetIds[i][1] = in.readInt();
		}
	}

	/** 每帧更新：检测玩家位置是否在包围盒内，触发目标动画 */
	public final void tick(GameCore game, int deltaTime) {
		Entity playerXform = PlayerController.instance;
		if (playerXform.positionVector[0] < this.minBounds[0] || playerXform.positionVector[0] > this.maxBounds[0]
				|| playerXform.positionVector[2] < this.minBounds[2] || playerXform.positionVector[2] > this.maxBounds[2]) {
			return;
		}

		if (this.forced) {
			this.disable();
			if (!GameCore.instance.currentLevel.objectName.equals(GameLevelScreen.levelNames[0])) {
				GameCore.instance.onFocusChanged(false);
			}
			return;
		}

		Unit[] tUnits = this.targetUnits;
		// 没有目标时不存在映射表
		if (tUnits == null) {
			return;
		}
		int tLen = tUnits.length;
		if (!this.enabled) {
			return;
		}
		for (int idx = 0; idx < tLen; idx++) {
			Unit tUnit = tUnits[idx];
			if (tUnit != null) {
				if (tUnit instanceof FadeScene) {
					((FadeScene) tUnit).playAnimation(0L);
				} else if (!(!tUnit.active || tUnit.state == 1 || tUnit.state == 32)) {
					tUnit.playAnimation((long) this.targetIds[idx][1]);
					if (!this.triggered) {
						this.disable();
					}
				}
			}
		}
	}

	/** 渲染（空操作） */
	public final void draw(Engine renderer) {
	}

	/** 禁用触发区域 */
	private void disable() {
		this.enabled = false;
		this.flags &= ~9L;
		this.flags &= ~0x80L;
		this.flags |= 0x2000000000L;
	}

	/** 销毁 */
	public final void destroy() {
		super.destroy();
		this.minBounds = null;
		this.maxBounds = null;
		this.targetIds = null;
		this.targetUnits = null;
	}
}
