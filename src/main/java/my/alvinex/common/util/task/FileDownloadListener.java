/*
 * Results of FileDownloadTask on its thread; onComplete gets the written file.
 */
package my.alvinex.common.util.task;

import java.io.File;

public interface FileDownloadListener {
    void onComplete(File file);

    void onProgress(float progress, float total);

    void onHttpError(int responseCode);

    void onError(Exception e);
}
