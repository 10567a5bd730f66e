/*
 * Holds one LogConfig, built from the app Context, and names the encoding that log files use.
 */
package cn.uc.paysdk.log;

import android.content.Context;

/**
 * The logging settings of an app, and the encoder its log files are written with.
 */
public class LogContext {
	/**
	 * Name of the encoding that log files are written in.
	 */
	public static final String M9_LOG_ENCODER = "m9";

	private final LogConfig config;

	/**
	 * The config is built once here, and every getConfig call returns that same instance.
	 */
	public LogContext(Context context) {
		this.config = new LogConfig(context);
	}

	public LogConfig getConfig() {
		return config;
	}
}
