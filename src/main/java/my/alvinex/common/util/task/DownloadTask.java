/*
 * The parent FileDownloadTask saves the zip beside the target folder, named after it plus .zip, so
 * files is unzipped from files.zip. When that download completes, the zip is unzipped on the same
 * download thread and then deleted. Download progress and errors pass straight to the listener;
 * the unzip's own progress is dropped.
 */
package my.alvinex.common.util.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Downloads a zip and unzips it into a folder.
 */
public class DownloadTask extends FileDownloadTask {
    public DownloadTask(String url, String destDir, DownloadListener listener) {
        this(url, new File(destDir), listener);
    }

    public DownloadTask(String url, final File destDir, final DownloadListener listener) {
        super(url, destDir.getPath() + ".zip", new FileDownloadListener() {
            @Override
            public void onComplete(File zip) {
                try {
                    // run, not start: the unzip happens on this thread, so the listener's
                    // onComplete comes only after every entry is written.
                    new UnzipTask(new FileInputStream(zip), destDir.getPath(), new UnzipListener() {
                        @Override
                        public void onComplete() {
                            listener.onComplete();
                        }

                        @Override
                        public void onProgress(int progress, int total) {
                        }

                        @Override
                        public void onError(Exception e) {
                            listener.onError(e);
                        }

                        // The stream given is never null, so this case does not arise.
                        @Override
                        public void onSourceMissing() {
                        }
                    }).run();
                } catch (IOException e) {
                    listener.onError(e);
                }
                // The zip is deleted after success and failure alike.
                zip.delete();
            }

            @Override
            public void onProgress(float progress, float total) {
                // The cast to int keeps an unknown length of -1 as -1.
                listener.onProgress((int) progress, (int) total);
            }

            @Override
            public void onHttpError(int responseCode) {
                listener.onHttpError(responseCode);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }
        });
    }
}
