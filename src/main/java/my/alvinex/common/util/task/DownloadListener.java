/*
 * Results of DownloadTask, all called on the download thread.
 */
package my.alvinex.common.util.task;

public interface DownloadListener {
    void onComplete();

    void onHttpError(int responseCode);

    void onProgress(int progress, int total);

    void onError(Exception e);
}
