/*
 * The base thread's run handles the status and exceptions. This class replaces onResponse to
 * stream the body into dest, so the callback's onStream is never reached. HTTP errors and
 * exceptions pass through that callback to the listener.
 */
package my.alvinex.common.util.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import my.alvinex.common.util.download.ConfigDownloadThread;
import my.alvinex.common.util.download.DownloadCallback;

/**
 * Downloads one file by HTTP GET to a path, reporting the bytes received against the length.
 */
public class FileDownloadTask extends ConfigDownloadThread {
    private final File dest;
    private final FileDownloadListener listener;

    public FileDownloadTask(String url, String destPath, final FileDownloadListener listener) {
        super(url, new DownloadCallback() {
            @Override
            public void onError(int code) {
                listener.onHttpError(code);
            }

            @Override
            public void onStream(InputStream stream) {
            }

            @Override
            public void onException(Exception e) {
                listener.onError(e);
            }
        });
        this.dest = new File(destPath);
        this.listener = listener;
    }

    @Override
    protected void onResponse(HttpURLConnection connection) throws IOException {
        // getContentLength gives -1 when the length is unknown, and total then keeps -1.
        float total = connection.getContentLength();
        // Creates dest's folder; an existing file is overwritten.
        dest.getParentFile().mkdirs();
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                done += len;
                // A read brings at most 8192 bytes, so a 20000-byte body gives at least three
                // calls, the last with 20000.
                listener.onProgress(done, total);
            }
        } finally {
            in.close();
            out.close();
        }
        // Reached only once both streams are closed; an exception before this goes to onError
        // instead.
        listener.onComplete(dest);
    }
}
