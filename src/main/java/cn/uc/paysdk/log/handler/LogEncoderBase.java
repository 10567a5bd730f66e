/*
 * Shared base for encoding handlers; the encoder name stays null until setEncoder is called.
 */
package cn.uc.paysdk.log.handler;

import cn.uc.paysdk.log.LogHandler;

/**
 * A handler that encodes a record with the named encoder.
 */
public abstract class LogEncoderBase implements LogHandler {
	String encoder;

	public void setEncoder(String encoder) {
		this.encoder = encoder;
	}
}
