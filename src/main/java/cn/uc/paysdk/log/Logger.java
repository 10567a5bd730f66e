/*
 * Writes the SDK's failure and error marks straight to the Android log under one tag. Unlike
 * DebugLog, it does not check debug mode first.
 */
package cn.uc.paysdk.log;

import android.util.Log;

/**
 * Marks failures and errors of the SDK's stages in the log, whether debug mode is on or not.
 */
public class Logger {

	private static final String TAG = "paysdk";

	/**
	 * A call from "from" failed with errCode.
	 */
	public static void markFail(String from, String errCode, String extra) {
		// Logs at warning level; null arguments print as the text "null" through string
		// concatenation.
		Log.w(TAG, "fail from=" + from + " code=" + errCode + " extra=" + extra);
	}

	/**
	 * The stage hit the error code while running for the game gameId.
	 */
	public static void markError(String stage, String code, String gameId) {
		Log.e(TAG, "error stage=" + stage + " code=" + code + " game=" + gameId);
	}
}
