/*
 * Ending filter that caps an uploaded log file by byte size, a size fixed at construction.
 */
package cn.uc.paysdk.log.handler;

/**
 * Ends the chain of a log file that is uploaded: at most maxSize bytes in a file.
 */
public class LogUploadSink implements LogFormatter {
	final int maxSize;

	public LogUploadSink(int maxSize) {
		this.maxSize = maxSize;
	}
}
