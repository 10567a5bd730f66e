/*
 * checkUpdate reads the shared loader from UpdateController and sends 14 at once when no download
 * is needed. Otherwise it starts one DownloadTask, registered with TaskRunner, whose callbacks run
 * on that task's thread. On completion the server's unityNecessaryRes version is copied into the
 * local version and saved before 14 is sent. Every failure goes through fail, which clears
 * running, sets the global update state and sends the error code before 15. The running flag keeps
 * a second call from starting another download while one is under way.
 */
package my.alvinex.common.update.manager;

import android.content.Context;

import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;

import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.status.ErrorCode;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.task.DownloadListener;
import my.alvinex.common.util.task.DownloadTask;
import my.alvinex.common.util.task.TaskRunner;
import my.alvinex.common.version.loader.ServerVersionLoader;

/**
 * The resources the game needs before it starts (unityNecessaryRes): a newer server version
 * downloads and unpacks them into the files folder and records the version (message 14); a
 * failure sends 15 and its error.
 */
public class ResUpdater extends UpdateEngine {
    /**
     * Kept so that loadNecessaryRes repeats the last caller's choice.
     */
    private boolean showProgress;
    private boolean running;

    public void setContext(Context context) {
        this.context = context;
    }

    public void checkUpdate(boolean showProgress) {
        this.showProgress = showProgress;
        final ServerVersionLoader loader = UpdateController.getInstance().loader;
        // Any comparison result other than -1 counts as nothing to download.
        if (loader.compareUnityVersion() != -1) {
            UpdateController.getInstance().sendMessageCode(14);
            return;
        }
        // A call while a download runs sends nothing; the running task's message is the only
        // answer.
        if (running) {
            return;
        }
        running = true;
        DownloadTask task = new DownloadTask(loader.serverVersion.unityNecessaryResUrl, CommonUtils.getAppFilesPath(context), new DownloadListener() {
            @Override
            public void onComplete() {
                running = false;
                loader.localVersion.unityNecessaryResVersion = loader.serverVersion.unityNecessaryResVersion;
                loader.saveLocalVersion();
                UpdateController.getInstance().sendMessageCode(14);
            }

            @Override
            public void onHttpError(int responseCode) {
                // Adds the HTTP status to a fixed base, so a 404 becomes error 6001404.
                fail(responseCode + 6001000);
            }

            @Override
            public void onProgress(int progress, int total) {
                if (ResUpdater.this.showProgress) {
                    CommonUtils.sendProgressMessage(context, 40, progress, total, "soft_update_res");
                }
            }

            @Override
            public void onError(Exception e) {
                // Network-level failures give 6004; any other exception, including one from
                // unzipping, gives 6002.
                fail(e instanceof SocketException || e instanceof UnknownHostException || e instanceof ProtocolException ? 6004 : 6002);
            }
        });
        TaskRunner.register(task);
        task.start();
    }

    private void fail(int code) {
        running = false;
        GlobalConfig.updateState = ErrorCode.NecessaryRes_Load_Failed;
        CommonUtils.sendUpdateMessage(code, null);
        UpdateController.getInstance().sendMessageCode(15);
    }

    public void loadNecessaryRes() {
        checkUpdate(showProgress);
    }
}
