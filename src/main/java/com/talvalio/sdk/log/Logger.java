package com.talvalio.sdk.log;

import android.util.Log;

/** The channel SDK's logcat logger. */
public final class Logger {

    private static final Logger dev = new Logger("TalvaLioSdk");

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger dev() {
        return dev;
    }

    public void i(String message) {
        Log.i(tag, message);
    }

    public void e(String message) {
        Log.e(tag, message);
    }
}
