/*
 * Downloads native libraries into ABI-specific directories and loads them. startDownload fetches
 * into the patch lib directory when GlobalConfig.newSoVersion is newer than the stored libSoInfo
 * version. startInitialDownload is reached from SoftUpdateManager after a background archive; it
 * fetches into the cache lib directory and then finishes that background assets update.
 * onLoadFinished records the version and background flag in updateConfig. loadSoLibs later picks
 * either the asset libraries or the downloaded ones, first moving cached libraries into place in
 * background mode, and passes them to SoLoader with a filter list.
 */
package my.alvinex.common.update.manager;

import android.content.Context;

import java.io.File;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import my.alvinex.common.bridge.ActivityRouter;
import my.alvinex.common.status.ErrorCode;
import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.settings.PatchPaths;
import my.alvinex.common.update.EngineBootstrap;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.loader.SoLoader;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import my.alvinex.common.updateui.UpdateWindow;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.FileCopier;
import com.dorvolin.release.util.Logger;
import my.alvinex.common.util.task.DownloadListener;
import my.alvinex.common.util.task.DownloadTask;
import my.alvinex.common.util.task.TaskRunner;

//so 文件下载管理.
public class SoUpdateManager extends UpdateEngine {
    private boolean showProgress = false;
    public String soUrl;
    /**
     * Set by loadSoLibs and never cleared here, so libraries are loaded at most once per instance.
     */
    public boolean running = false;
    /**
     * Selects the cache directory over the patch directory, becomes the stored background flag and
     * triggers finishUpdate; nothing in this class sets it back to false.
     */
    public boolean initialUpdate = false;

    private void onLoadFinished() {
        // The stored version is only raised: if it already compares greater (1), it is kept.
        if (CommonUtils.compareVersion(EngineBootstrap.updateConfig.libSoInfo.version, GlobalConfig.newSoVersion) != 1) {
            EngineBootstrap.updateConfig.libSoInfo.version = GlobalConfig.newSoVersion;
        }

        EngineBootstrap.updateConfig.libSoInfo.background = initialUpdate;
        EngineBootstrap.updateConfig.saveConfig();
        if (showProgress) {
            UpdateController.getInstance().sendMessageCode(24);
        }

        if (initialUpdate) {
            // Background assets finishing is deferred to this point, because SoftUpdateManager's
            // archive step calls startInitialDownload instead of finishUpdate.
            SoftUpdateManager.getInstance(SoftUpdateManager.class).finishUpdate();
            ActivityRouter.send("IL2CPPDownloaded", null);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void startInitialDownload(Context context, String url) {
        this.context = context;
        this.soUrl = url;
        this.showProgress = false;
        this.initialUpdate = true;
        asyncToDownloadSo(null);
    }

    public void startDownload(String url, String version, boolean showProgress) {
        this.soUrl = url;
        GlobalConfig.newSoVersion = version;
        this.showProgress = showProgress;
        startIfNew();
    }

    void asyncToDownloadSo(List<String> key) {
        if (showProgress) {
            UpdateWindow.getInstance().showDownloadWnd();
        }
        File fileDst;
        if (initialUpdate) {
            fileDst = new File(PatchPaths.getCacheLibDir(context, GlobalConfig.cpuAbi));
        } else {
            fileDst = new File(PatchPaths.getPatchLibDir(context, GlobalConfig.cpuAbi));
        }

        // The 0-of-1 message is sent even when showProgress is false; the later progress messages
        // are not.
        CommonUtils.sendProgressMessage(context, 10, 0, 1, "soft_update_libso");
        DownloadTask downloadTask = new DownloadTask(soUrl, fileDst, new DownloadListener() {
            @Override
            public void onComplete() {
                if (showProgress) {
                    CommonUtils.sendProgressMessage(context, 10, 1, 1, "soft_update_libso");
                }
                SoUpdateManager.this.onLoadFinished();
            }

            @Override
            public void onHttpError(int responseCode) {
                GlobalConfig.updateState = ErrorCode.so_Load_Failed;
                // The HTTP status is offset into the error code, e.g. 503 becomes 5001503.
                CommonUtils.sendUpdateMessage(responseCode + 5001000, null);
            }

            @Override
            public void onProgress(int progress, int total) {
                if (showProgress) {
                    CommonUtils.sendProgressMessage(context, 10, progress, total, "soft_update_libso");
                }
            }

            @Override
            public void onError(Exception e) {
                GlobalConfig.updateState = ErrorCode.so_Load_Failed;
                Logger.error(soUrl + "  " + "startDownServerUpdate" + "   " + e.getMessage());
                // Socket, unknown-host and protocol exceptions report 5005; any other exception
                // reports 5002.
                CommonUtils.sendUpdateMessage(!(e instanceof SocketException) && !(e instanceof UnknownHostException)
                        && !(e instanceof ProtocolException) ? 5002 : 5005, null);
            }
        });
        TaskRunner.register(downloadTask);
        downloadTask.start();
    }

    public void startIfNew() {
        // When the stored version is not older, code 24 is sent at once, the same code a finished
        // download sends when showProgress is set.
        if (CommonUtils.compareVersion(EngineBootstrap.updateConfig.libSoInfo.version, GlobalConfig.newSoVersion) != -1) {
            UpdateController.getInstance().sendMessageCode(24);
            return;
        }

        GlobalConfig.updateState = ErrorCode.so_Loading;
        asyncToDownloadSo(null);
    }

    public void loadSoLibs() {
        if (running) {
            return;
        }
        running = true;

        ArrayList<String> filters = UpdateController.getInstance().loader.avoidSoList;
        // Asset libraries are used when the app's versionName is not older than the stored so
        // version and background mode is off; e.g. app 2.0 with stored 1.5 compares 1, not -1, so
        // the asset directory is loaded.
        boolean useAssetLibs = CommonUtils.compareVersion(CommonUtils.getVersionName(context),
                EngineBootstrap.updateConfig.libSoInfo.version) != -1
                && !EngineBootstrap.updateConfig.isBackgroundMode();
        try {
            if (useAssetLibs) {
                SoLoader.loadLibraries(context, PatchPaths.getAssetPatchLib2Dir(context, GlobalConfig.cpuAbi), filters);
            } else {
                // Adds to the loader's avoidSoList itself, so the entry stays in that list
                // afterwards.
                if (!UpdateController.getInstance().loader.serverVersion.isIl2cpp) {
                    filters.add("libil2cpp");
                } else {
                    filters.add("mono");
                }

                String finalPath = PatchPaths.getPatchLibDir(context, GlobalConfig.cpuAbi);
                if (EngineBootstrap.updateConfig.isBackgroundMode()) {
                    //用下载好的 so 替换
                    File cacheFile = new File(PatchPaths.getCacheLibDir(context, GlobalConfig.cpuAbi));
                    if (cacheFile.exists()) {
                        // The patch directory is deleted before the rename because the cached
                        // directory takes its exact path.
                        File finalLibFile = new File(finalPath);
                        FileCopier.deleteFile(finalLibFile, true);
                        cacheFile.renameTo(finalLibFile);
                    }
                }
                SoLoader.loadLibraries(context, PatchPaths.getPatchLibDir(context, GlobalConfig.cpuAbi), filters);
            }
        } catch (Throwable e) {
            Logger.error("加载So异常", e);
        }
    }
}
