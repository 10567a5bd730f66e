/*
 * Immutable flag, fixed at construction, that says whether the file is flushed after each record.
 */
package cn.uc.paysdk.log.handler;

/**
 * The last filter: whether the file is flushed after each record.
 */
public class LogFlushFilter {
	final boolean flush;

	public LogFlushFilter(boolean flush) {
		this.flush = flush;
	}
}
