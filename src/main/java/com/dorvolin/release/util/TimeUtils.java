/*
 * Returns the current wall-clock time as decimal strings of Unix epoch seconds or milliseconds;
 * integer division truncates, so 1999 ms gives "1".
 */
package com.dorvolin.release.util;

/**
 * 时间相关工具类
 */
public class TimeUtils {
    /**
     * 获取当前时间戳,精确到秒
     */
    public static String getCurrentTimeSeconds() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 获取当前时间戳，精确到毫秒
     */
    public static String getCurrentTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
