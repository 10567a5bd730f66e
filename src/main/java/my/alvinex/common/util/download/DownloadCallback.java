/*
 * The answers of ConfigDownloadThread: a non-200 status, the body of a 200, or an exception.
 */
package my.alvinex.common.util.download;

import java.io.InputStream;

public interface DownloadCallback {
    void onError(int code);

    void onStream(InputStream stream);

    void onException(Exception e);
}
