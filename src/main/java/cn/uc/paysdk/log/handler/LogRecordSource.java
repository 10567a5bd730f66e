/*
 * Immutable holder of a record's text, which is the first step of a filter chain.
 */
package cn.uc.paysdk.log.handler;

/**
 * The input filter: the text of a record.
 */
public class LogRecordSource {
	final String data;

	public LogRecordSource(String data) {
		this.data = data;
	}
}
