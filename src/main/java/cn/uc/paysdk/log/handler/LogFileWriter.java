/*
 * Writer step of a filter chain, built fluently with withSource first and withFormatter last.
 * withFormatter's return type ends the chain as a LogFilterChain.
 */
package cn.uc.paysdk.log.handler;

/**
 * Writes the source's record into the log file, up to the ending filter's limit.
 */
public class LogFileWriter implements LogFilterChain {
	LogRecordSource source;
	LogFormatter formatter;

	public LogFileWriter withSource(LogRecordSource source) {
		this.source = source;
		return this;
	}

	public LogFilterChain withFormatter(LogFormatter formatter) {
		this.formatter = formatter;
		return this;
	}
}
