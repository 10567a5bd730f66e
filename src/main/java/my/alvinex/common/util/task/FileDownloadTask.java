package my.alvinex.common.util.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file by HTTP GET to a path, reporting the bytes received against the length.
 */
public class FileDownloadTask extends Thread {
    private final String url;
    private final File dest;
    private final FileDownloadListener listener;

    public FileDownloadTask(String url, String destPath, FileDownloadListener listener) {
        this.url = url;
        this.dest = new File(destPath);
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onHttpError(code);
                return;
            }
            float total = connection.getContentLength();
            dest.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(done, total);
                }
            } finally {
                in.close();
                out.close();
            }
            listener.onComplete(dest);
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
