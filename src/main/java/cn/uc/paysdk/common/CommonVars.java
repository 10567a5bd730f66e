package cn.uc.paysdk.common;

/**
 * Global state of the pay SDK.
 */
public class CommonVars {
	/**
	 * Turns on debug logging (DebugLog); also set by a debug flag file (LogConfig).
	 */
	public static boolean debugMode = false;

	/**
	 * Version of the running SDK, taken from the bundled entry.xml at start-up. Empty until then.
	 */
	public static String SDK_VERSION = "";

	/**
	 * Id of the game that runs the SDK, reported with errors.
	 */
	public static String GAME_ID;
}
