/*
 * Forwards start-up messages to the Android log at debug, warn or error level. Each call checks
 * CommonVars.debugMode again, so turning the flag on later takes effect at once, and nothing is
 * written while it is off.
 */
package cn.uc.paysdk.startup;

import android.util.Log;

import cn.uc.paysdk.common.CommonVars;

/**
 * Console log of the start-up code, written only in debug mode (CommonVars.debugMode).
 */
public class DebugLog {

	public static void debug(String tag, String msg) {
		if (CommonVars.debugMode) {
			Log.d(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (CommonVars.debugMode) {
			Log.w(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (CommonVars.debugMode) {
			Log.e(tag, msg);
		}
	}
}
