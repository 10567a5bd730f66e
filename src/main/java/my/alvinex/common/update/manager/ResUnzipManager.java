/*
 * Unpacks the assets named in GlobalConfig.initialAssetPaths one by one into the app files
 * directory. It keeps its position in the loader's localVersion.unzipCount and saves it through
 * saveLocalVersion after every step. Each UnzipTask answers through the Handler with 6 for success
 * or a missing asset and 8 for an error, and the handler then advances the index, retries or
 * reports failure. startFirstUnzip and unzipAll each run once behind their own flags, and
 * setContext must come first because it fetches the loader and localVersion.
 */
package my.alvinex.common.update.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;

import my.alvinex.common.bridge.ActivityRouter;
import my.alvinex.common.status.ErrorCode;
import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import my.alvinex.common.util.CommonUtils;
import com.dorvolin.release.util.Logger;
import my.alvinex.common.util.task.TaskRunner;
import my.alvinex.common.util.task.UnzipListener;
import my.alvinex.common.util.task.UnzipTask;
import my.alvinex.common.version.loader.ServerVersionLoader;
import my.alvinex.common.update.version.UpdateVersionInfo;

//主要负责 资源的内嵌.
public class ResUnzipManager extends UpdateEngine {
    /**
     * Counts failures of the current asset in a row; it is reset to 0 on success and whenever a
     * run starts.
     */
    int retryCount = 0;
    UnzipTask unzipThread;
    /**
     * When true, code 30 is sent as the index reaches 2.
     */
    boolean fromStart = false;
    public boolean loadingStarted = false;
    public boolean initialStarted = false;
    ServerVersionLoader loader;
    UpdateVersionInfo localVersion;

    public void setContext(Context context) {
        this.context = context;
        loader = UpdateController.getInstance().loader;
        localVersion = loader.localVersion;
    }

    public void unzipResource(String asset) {
        // Interrupting first matters because unzipThread is about to be replaced, and after that
        // the old task could no longer be reached to cancel it.
        cancelUnzip();
        InputStream inputStream = ResUnzipManager.class.getResourceAsStream(asset);
        // A missing asset posts 6, the success message, so the index still moves past it.
        if (inputStream == null) { //如果没有获取到文件 则跳过解压
            Logger.warn("没有获取到文件，跳过解压" + asset);
            handler.sendEmptyMessage(6);
            return;
        }
        Logger.info("开始解压:" + asset);
        String destination = CommonUtils.getAppFilesPath(context);
        // Callbacks post messages instead of calling onUnzipSuccess or onUnzipError directly, so
        // index changes run on the thread whose Looper the handler was created with.
        unzipThread = new UnzipTask(inputStream, destination, new UnzipListener() {
            @Override
            public void onComplete() {
                handler.sendEmptyMessage(6);
                Logger.info("解压完成:");
            }

            @Override
            public void onProgress(int progress, int total) {

            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(8);
                Logger.error("解压GameRes失败" + e.getMessage());
            }

            @Override
            public void onSourceMissing() {
                // Sends no message, so the index does not advance and no retry starts.
                Logger.warn("没有拿到压缩资源");
            }
        });
        TaskRunner.register(unzipThread);
        unzipThread.start();
    }

    public void startFirstUnzip(boolean isGameNeedsUnzip) {
        if (initialStarted) {
            return;
        }
        initialStarted = true;
        fromStart = isGameNeedsUnzip;
        retryCount = 0;
        // An index already at 2 sends code 30 here, since onUnzipSuccess only sends it when it
        // moves the index onto 2.
        if (isGameNeedsUnzip && localVersion.unzipCount == 2) {
            UpdateController.getInstance().sendMessageCode(30);
        }
        loader.saveLocalVersion();
        ActivityRouter.send(ActivityRouter.KEY_UNZIP_INDEX, String.valueOf(localVersion.unzipCount));
        if (localVersion.unzipCount < 0) {
            return;
        }
        if (localVersion.unzipCount < GlobalConfig.initialAssetPaths.length) {
            unzipCurrent();
            return;
        }
        // Clamps an index past the end, e.g. 5 with three paths becomes 3.
        localVersion.unzipCount = GlobalConfig.initialAssetPaths.length;
    }

    public int getProgressIndex() {
        return localVersion.unzipCount;
    }

    public void unzipAll(boolean isGameNeedsUnzip) {
        if (loadingStarted) {
            return;
        }
        loadingStarted = true;
        fromStart = isGameNeedsUnzip;
        retryCount = 0;
        // Without auto update, local mode restarts from index 0 and other modes resume at the
        // saved index. When nothing is left, or with auto update, only message 19 is posted, and
        // code 30 follows only when fromStart is true.
        if (!GlobalConfig.isAutoUpdate) {
            if (isLocalMode()) {
                localVersion.unzipCount = 0;
                unzipCurrent();
                return;
            } else {
                if (localVersion.unzipCount < GlobalConfig.initialAssetPaths.length) {
                    unzipCurrent();
                    return;
                }
                handler.sendEmptyMessage(19);
                if (!fromStart) {
                    return;
                }
            }

        } else {
            handler.sendEmptyMessage(19);
            if (!fromStart) {
                return;
            }
        }

        UpdateController.getInstance().sendMessageCode(30);
    }

    public boolean isLocalMode() {
        return GlobalConfig.isCacheInvalid || GlobalConfig.isApkUpgraded;
    }

    public void cancelUnzip() {
        if (unzipThread != null) {
            unzipThread.interrupt();
        }
    }

    /**
     * Empty, so message 19 changes nothing here.
     */
    public void onUnzipComplete() {
    }

    public boolean hasRemaining() {
        return getUnzipIndex() < GlobalConfig.initialAssetPaths.length;
    }

    public void resume() {
        unzipAll(fromStart);
    }

    public void onUnzipError() {
        if (++retryCount >= 3) {
            // On the third failure in a row the error is 8001 if no asset was unpacked yet,
            // otherwise 8002; failures one and two retry the same index.
            int error = 8001;
            if (localVersion.unzipCount > 0) {
                error = 8002;
            }
            GlobalConfig.updateState = ErrorCode.unzip_reszip_failed;
            CommonUtils.sendUpdateMessage(error, null);
            // the error window's retry (resume) unzips again
            loadingStarted = false;
            return;
        }
        unzipCurrent();
    }

    public void onUnzipSuccess() {
        retryCount = 0;
        // A success moves the index on and, like startFirstUnzip, saves it, sends it through
        // ActivityRouter and starts the next asset.
        localVersion.unzipCount += 1;
        if (fromStart && localVersion.unzipCount == 2) {
            UpdateController.getInstance().sendMessageCode(30);
        }

        loader.saveLocalVersion();
        ActivityRouter.send(ActivityRouter.KEY_UNZIP_INDEX, String.valueOf(localVersion.unzipCount));
        if (localVersion.unzipCount < 0) {
            return;
        }
        if (localVersion.unzipCount < GlobalConfig.initialAssetPaths.length) {
            unzipCurrent();
            return;
        }

        localVersion.unzipCount = GlobalConfig.initialAssetPaths.length;
    }

    public int getUnzipIndex() {
        // Before setContext this reports the end, so hasRemaining returns false.
        if (loader == null || localVersion == null) {
            return GlobalConfig.initialAssetPaths.length;
        }
        return localVersion.unzipCount;
    }

    void unzipCurrent() {
        int index = localVersion.unzipCount;
        // Only indexes 0 to length-1 start a task; any other index leaves the chain stopped.
        if (index < 0 || index > GlobalConfig.initialAssetPaths.length || index >= GlobalConfig.initialAssetPaths.length) {
            return;
        }

        unzipResource(GlobalConfig.initialAssetPaths[index]);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 6:
                    onUnzipSuccess();
                    break;

                case 8:
                    onUnzipError();
                    break;

                case 19:
                    onUnzipComplete();
                    break;
            }

        }
    };
}
