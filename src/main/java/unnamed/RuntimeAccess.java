package unnamed;

public final class RuntimeAccess {
	private static RuntimeAccess instance;
	private static Runtime runtime;
	/**
	 * The wrapper is created once and never returned; every call yields Runtime.getRuntime().
	 */
	public static Runtime getInstance() {
		if (instance == null) {
			instance = new RuntimeAccess();
			runtime = Runtime.getRuntime();
			return runtime;
		} else
			return runtime;
	}
}
