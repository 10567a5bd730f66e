/*
 * Results of UnzipTask; progress counts compressed bytes read against the stream's starting size.
 */
package my.alvinex.common.util.task;

public interface UnzipListener {
    void onComplete();

    void onProgress(int progress, int total);

    void onError(Exception e);

    void onSourceMissing();
}
