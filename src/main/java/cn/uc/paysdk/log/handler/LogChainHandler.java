/*
 * Gathers, through setters, everything one log file needs: its name, its encoder name, the encoder
 * handler, the filter chain and the flush filter.
 */
package cn.uc.paysdk.log.handler;

import cn.uc.paysdk.log.LogHandler;

/**
 * A named log file: the record is encoded, passed through the filter chain into the file, then
 * flushed.
 */
public class LogChainHandler implements LogHandler {
	/**
	 * Holds an encoder name such as LogContext.M9_LOG_ENCODER. Every field stays null until its
	 * setter runs, and nothing here checks that all of them are set.
	 */
	String encoder;
	LogFilterChain filterChain;
	LogFlushFilter flushFilter;
	String name;
	LogEncoderBase encoderHandler;

	public void setEncoder(String encoder) {
		this.encoder = encoder;
	}

	public void setFilterChain(LogFilterChain filterChain) {
		this.filterChain = filterChain;
	}

	public void setFlushFilter(LogFlushFilter flushFilter) {
		this.flushFilter = flushFilter;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEncoderHandler(LogEncoderBase encoderHandler) {
		this.encoderHandler = encoderHandler;
	}
}
