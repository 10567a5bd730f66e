/*
 * Closes a stream for callers that have nothing to do if closing fails: a null stream is skipped
 * and an IOException is dropped.
 */
package cn.uc.paysdk.common.security;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {

	/**
	 * Closes the stream, if any, and ignores a failure to close it.
	 */
	public static void close(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			// nothing left to do with a stream that cannot be closed
		}
	}
}
