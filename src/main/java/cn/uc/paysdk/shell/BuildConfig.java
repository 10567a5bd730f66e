package cn.uc.paysdk.shell;

public final class BuildConfig {
	/**
	 * Debug logging is off in a release build.
	 */
	public static final boolean DEBUG_MODE = false;
}
