/*
 * Console logger gated by two flags: the public enabled switch and a debug flag read from a
 * properties file on external storage. The file is read once when the class loads, and again on
 * every log call while both flags are off, so creating it with showLog=true turns logging on
 * without a restart. The error overload that takes a Throwable ignores both flags and always logs.
 * send posts a byte body to a URL on a new thread.
 */
package com.dorvolin.release.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public class Logger {


    private static String tag = "release";

    /**
     * The name on disk is the MD5 hex of a fixed file name, so it is 32 characters long.
     */
    private static String configFileName = DigestUtils.md5Hex(
            "yoyolog.properties");

    /**
     * Resolved once at class load, under a fixed folder at the external storage root.
     */
    private static String configFilePath = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator
            + "min77"
            + File.separator
            + configFileName;

    /**
     * Once true, this flag is never reset here, so removing the file or changing showLog does not
     * turn logging off until the process restarts.
     */
    private static boolean debugEnabled = false;


    /**
     * Callers set this to force logging, whatever the file says.
     */
    public static boolean enabled = false;

    static {
        // Runs at class load, so the flag is known before the first log call.
        Logger.loadConfig();
    }

    /**
     * Only a showLog value of true, in any letter case, turns logging on. A missing file, a
     * missing key or any other value leaves the flag as it was, and a read error is printed.
     */
    private static void loadConfig() {
        try {
            Properties props = loadProperties(configFilePath);
            if (props != null) {
                String showLog = props.getProperty("showLog", "");
                if ("true".equalsIgnoreCase(showLog)) {
                    debugEnabled = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void debug(String msg) {
        // Re-reads the file on every call while logging is off, which costs a file check per call;
        // once either flag is true, no further reads happen.
        if (!(enabled || debugEnabled)) {
            loadConfig();
        }
        if (enabled || debugEnabled)
            Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (!(enabled || debugEnabled)) {
            loadConfig();
        }
        if (enabled || debugEnabled)
            Log.d(tag, msg);
    }

    public static void error(String msg) {
        if (!(enabled || debugEnabled)) {
            loadConfig();
        }
        if (enabled || debugEnabled)
            Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (!(enabled || debugEnabled)) {
            loadConfig();
        }
        if (enabled || debugEnabled)
            Log.e(tag, msg);
    }

    /**
     * Unlike every other method here, this one ignores both flags and always logs.
     */
    public static void error(String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /** posts a form body to url on a thread of its own; a failure is logged */
    public static void send(final String url, final byte[] body) {
        // Runs on its own thread, so the caller never waits and learns nothing of the outcome.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                    // Reading the response code makes the request complete; the code is only
                    // logged.
                    Log.d(tag, url + " " + connection.getResponseCode());
                } catch (IOException e) {
                    // Failures are logged with the URL and not passed on.
                    Log.e(tag, url, e);
                }
            }
        }.start();
    }

    public static void info(String msg) {
        if (!(enabled || debugEnabled)) {
            loadConfig();
        }
        if (enabled || debugEnabled)
            Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (!(enabled || debugEnabled)) {
            loadConfig();
        }
        if (enabled || debugEnabled)
            Log.i(tag, msg);
    }

    public static void warn(String msg) {
        if (!(enabled || debugEnabled)) {
            loadConfig();
        }
        if (enabled || debugEnabled)
            Log.w(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (!(enabled || debugEnabled)) {
            loadConfig();
        }
        if (enabled || debugEnabled)
            Log.w(tag, msg);
    }

    /**
     * Gives null when there is no such file; the stream is closed even when loading fails.
     */
    private static Properties loadProperties(String filePath)
            throws IOException {
        InputStream input = openConfigStream(filePath);
        if (input != null) {
            Properties props = new Properties();
            try {
                props.load(input);
            } finally {
                input.close();
            }
            return props;
        }
        return null;
    }

    private static InputStream openConfigStream(String filePath)
            throws FileNotFoundException {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        // A folder or a missing path gives null rather than an exception.
        if (file.isFile() && file.exists()) {
            return new FileInputStream(file);
        }
        return null;
    }

}
