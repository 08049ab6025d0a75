package unnamed;

/**
 * 每帧调用的更新接口。
 */
public interface Tickable {

	void tick();
}
