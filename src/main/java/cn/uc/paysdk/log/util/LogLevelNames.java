/*
 * Maps a numeric log level to its name by array index.
 */
package cn.uc.paysdk.log.util;

public class LogLevelNames {
	/**
	 * One name for each row of LogHandlerFactory's level table, 0 to 8.
	 */
	private static final String[] NAMES = { "none", "verbose", "debug", "info", "warn", "error", "fatal", "stat", "all" };

	/**
	 * A level outside 0 to 8 throws ArrayIndexOutOfBoundsException; for example, 4 gives "warn".
	 */
	public static String getName(int level) {
		return NAMES[level];
	}
}
