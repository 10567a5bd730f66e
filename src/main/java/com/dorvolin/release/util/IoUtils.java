/*
 * Null-safe closing of streams. close and closeQuietly behave the same, and an IOException is
 * printed, never thrown.
 */
package com.dorvolin.release.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes the stream if there is one; a failure to close is only printed.
     */
    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
