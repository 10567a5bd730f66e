/*
 * Ending filter that caps a file by record count, a count fixed at construction.
 */
package cn.uc.paysdk.log.handler;

/**
 * Ends an action-log chain: at most maxCount records in a file.
 */
public class LogCountSink implements LogFormatter {
	final int maxCount;

	public LogCountSink(int maxCount) {
		this.maxCount = maxCount;
	}
}
