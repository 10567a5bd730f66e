/*
 * Results of ArchiveTask, called on its thread; progress counts the bytes of whole files.
 */
package my.alvinex.common.util.task;

public interface ArchiveListener {
    void onComplete();

    void onProgress(long progress, long total);

    void onFailed();
}
