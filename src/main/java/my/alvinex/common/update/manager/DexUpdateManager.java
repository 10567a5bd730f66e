/*
 * Downloads a dex patch into the dex patch directory, but only when Build.VERSION.SDK_INT is at
 * most GlobalConfig.dexLimitLevel and the offered version is newer than the one in
 * EngineBootstrap.updateConfig.dexInfo. startDexUpdate stores the url, version and progress flag,
 * checkAndDownload compares versions and clears the original bin directory, and asyncToDownloadDex
 * runs a DownloadTask through TaskRunner. A finished download records the version, marks the dex
 * ready, saves the config and sends message code 26. A failed download sets updateState to
 * dex_Load_Failed and reports a numbered error instead.
 */
package my.alvinex.common.update.manager;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;

import my.alvinex.common.status.ErrorCode;
import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.settings.PatchPaths;
import my.alvinex.common.update.EngineBootstrap;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.FileCopier;
import com.dorvolin.release.util.Logger;
import my.alvinex.common.util.task.DownloadListener;
import my.alvinex.common.util.task.DownloadTask;
import my.alvinex.common.util.task.TaskRunner;

//dex 文件下载管理.
public class DexUpdateManager extends UpdateEngine {
    private boolean showProgress = false;
    public String url;
    public String dexVersion;

    public void setContext(Context context) {
        this.context = context;
    }

    void asyncToDownloadDex(String url, final String version, final boolean withProgress) {
        // Above the limit nothing is sent at all, not even code 26, unlike the skip below.
        if (Build.VERSION.SDK_INT > GlobalConfig.dexLimitLevel) {
            return;
        }

        boolean quit = false;
        if (context == null || version == null || version.isEmpty() ||
                url == null || url.isEmpty()) {
            quit = true;
        }
        // compareVersion must return -1 for the stored version against the new one; an equal or
        // newer stored version skips the download.
        if (!quit && CommonUtils.compareVersion(EngineBootstrap.updateConfig.dexInfo.version,
                version) != -1) {
            quit = true;
        }

        if (quit) {
            // A skipped download sends the same code 26 as a finished one, so the receiver cannot
            // tell them apart.
            UpdateController.getInstance().sendMessageCode(26);
            return;
        }

        String localPath = PatchPaths.getDexPatchDir(context);
        if (withProgress) {
            CommonUtils.sendProgressMessage(context, 30, 0, 1, "soft_update_dex");
        }

        DownloadTask downloadTask = new DownloadTask(url, localPath, new DownloadListener() {
            @Override
            public void onComplete() {
                if (withProgress) {
                    CommonUtils.sendProgressMessage(context, 30, 1, 1, "soft_update_dex");
                }
                // Version and ready flag are set before saveConfig so both are persisted together,
                // and code 26 follows only after the save.
                EngineBootstrap.updateConfig.dexInfo.version = version;
                EngineBootstrap.updateConfig.dexInfo.isReady = true;
                EngineBootstrap.updateConfig.saveConfig();
                UpdateController.getInstance().sendMessageCode(26);
            }

            @Override
            public void onHttpError(int responseCode) {
                GlobalConfig.updateState = ErrorCode.dex_Load_Failed;
                // The HTTP status is offset into the error code, e.g. 404 becomes 4001404.
                CommonUtils.sendUpdateMessage(responseCode + 4001000, null);
            }

            @Override
            public void onProgress(int progress, int total) {

            }

            @Override
            public void onError(Exception e) {
                GlobalConfig.updateState = ErrorCode.dex_Load_Failed;
                Logger.error("dex_Load_Failed" + "   " + e.getMessage());
                // Socket, unknown-host and protocol exceptions report 4004; any other exception
                // reports 4002.
                CommonUtils.sendUpdateMessage(!(e instanceof SocketException) && !(e instanceof UnknownHostException)
                        && !(e instanceof ProtocolException) ? 4002 : 4004, null);
            }
        });
        // the launch waits for the dex (EngineBootstrap.allReady)
        EngineBootstrap.updateConfig.dexInfo.isReady = false;
        TaskRunner.register(downloadTask);
        downloadTask.start();
    }

    public void checkAndDownload() {
        if (Build.VERSION.SDK_INT > GlobalConfig.dexLimitLevel) {
            return;
        }
        if (CommonUtils.compareVersion(EngineBootstrap.updateConfig.dexInfo.version, dexVersion) != -1) {
            return;
        }
        File sourceFollder = new File(PatchPaths.getOriginalBinDir(context));
        // The bin directory is deleted before asyncToDownloadDex checks url and context, so it is
        // gone even when that call then quits.
        FileCopier.deleteFile(sourceFollder, true);//提前删除
        asyncToDownloadDex(url, dexVersion, showProgress);
    }

    //热更新 dex.
    public void startDexUpdate(String url, String dexVersion, boolean showProgress) {
        if (Build.VERSION.SDK_INT > GlobalConfig.dexLimitLevel) {
            return;
        }
        this.url = url;
        this.dexVersion = dexVersion;
        this.showProgress = showProgress;
        checkAndDownload();
    }
}
