/*
 * Immutable value that carries one log entry's level, type and text to the handlers.
 */
package cn.uc.paysdk.log;

/**
 * One log entry: its level (a row of LogHandlerFactory's table), its type (1 and 5 size-limited
 * files, 2 and 4 count-limited action files, 3 encoded only) and its text.
 */
public class LogRecord {
	private final int level;
	private final int type;
	private final String data;

	/**
	 * No range is checked here: a level outside 0 to 8 fails only when LogLevelNames.getName
	 * indexes its table with it.
	 */
	public LogRecord(int level, int type, String data) {
		this.level = level;
		this.type = type;
		this.data = data;
	}

	public int getLevel() {
		return level;
	}

	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
