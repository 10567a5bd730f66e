/*
 * run opens a GET connection and reads the status. A status other than 200 goes to onError; a 200
 * goes to onResponse, which subclasses override to consume the body themselves, as
 * FileDownloadTask does.
 */
package my.alvinex.common.util.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the update config by HTTP GET and hands the body to the callback, on this thread.
 */
public class ConfigDownloadThread extends Thread {
    private final String url;
    private final DownloadCallback callback;

    public ConfigDownloadThread(String url, DownloadCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /** The answer of a 200. */
    protected void onResponse(HttpURLConnection connection) throws IOException {
        callback.onStream(connection.getInputStream());
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onError(code);
            } else {
                onResponse(connection);
            }
        } catch (Exception e) {
            // Also catches what onResponse or the callback throws, so a failure while reading the
            // body is reported through onException.
            callback.onException(e);
        }
    }
}
