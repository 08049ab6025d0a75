/*
 * Keeps process-wide settings and run state in public static fields with no synchronization, so
 * any class can read or write them directly; only started sets its starting value explicitly.
 */
package unnamed;

/**
 * Global game settings and state flags.
 */
public final class GameFlags {

	public static boolean soundOn;
	public static byte quality;
	public static boolean debugMode;
	public static boolean fullscreen;
	public static boolean vibrate;
	public static boolean paused;
	public static boolean touchEnabled;
	public static byte difficulty;
	public static boolean showFps;
	public static boolean started = false;
	public static boolean finished;
	public static boolean exiting;
	
}
