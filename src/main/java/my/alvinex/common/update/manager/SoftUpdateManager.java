/*
 * Brings the app's asset payload up to the version in GlobalConfig.newAssetsVersion. In the
 * foreground path, startUpdate and startIfNeeded either fetch a ready archive with
 * FileDownloadTask, or download files into the original resource directory and repack that
 * directory with ArchiveTask into the download cache path. finishUpdate then moves the result to
 * the base cache path, records the version and sends code 20. The background path starts with
 * startDownload or unzipOriginalApk; after repacking it hands over to
 * SoUpdateManager.startInitialDownload, which calls finishUpdate back once the libraries arrive.
 * checkAndInstall later moves the finished file to the base apk path and loads it through
 * NativeLoader, while the url, soUrl, showProgress and fromBackground fields carry state from the
 * starting call into the task callbacks.
 */
package my.alvinex.common.update.manager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import my.alvinex.common.status.ErrorCode;
import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.settings.PatchPaths;
import my.alvinex.common.update.EngineBootstrap;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.loader.NativeLoader;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import my.alvinex.common.updateui.UpdateWindow;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.FileCopier;
import com.dorvolin.release.util.Logger;
import my.alvinex.common.util.task.ArchiveListener;
import my.alvinex.common.util.task.ArchiveTask;
import my.alvinex.common.util.task.DownloadListener;
import my.alvinex.common.util.task.DownloadTask;
import my.alvinex.common.util.task.FileDownloadListener;
import my.alvinex.common.util.task.FileDownloadTask;
import my.alvinex.common.util.task.TaskRunner;
import my.alvinex.common.util.task.UnzipListener;
import my.alvinex.common.util.task.UnzipTask;

//很简单的更新方式，直接下载 更新。

public class SoftUpdateManager extends UpdateEngine {
    public String url;
    /**
     * Holds only the latest resource download; each asyncToDownloadApk call replaces it.
     */
    DownloadTask downloadTask;
    private boolean showProgress = false;
    /**
     * Set true by startDownload and never set false in this class. It skips renameApkFile, sends
     * the archive step on to SoUpdateManager and becomes the stored background flag.
     */
    private boolean fromBackground = false;
    /**
     * Handed to SoUpdateManager.startInitialDownload once a background archive is done.
     */
    private String soUrl = "";

    private void startZipDownload() {
        // This path skips the original resource directory and ArchiveTask; the archive lands
        // directly at the download cache path.
        String cachePath = PatchPaths.getDownloadCachePath(context);
        FileDownloadTask downloadSoftApkTask = new FileDownloadTask(url, cachePath, new FileDownloadListener() {
            @Override
            public void onComplete(File file) {
                finishUpdate();
            }

            @Override
            public void onProgress(float progress, float total) {
                if (showProgress) {
                    // The float progress is truncated to int for the message.
                    CommonUtils.sendProgressMessage(context, 40, (int) progress, (int) total, "soft_update_res");
                }
            }

            @Override
            public void onHttpError(int responseCode) {
                // The HTTP status is offset into the error code, e.g. 404 becomes 3001404, the
                // same scheme asyncToDownloadApk uses.
                assetsFailed(responseCode + 3001000);
            }

            @Override
            public void onError(Exception e) {
                assetsFailed(e instanceof SocketException || e instanceof UnknownHostException || e instanceof ProtocolException ? 3005 : 3002);
            }
        });
        TaskRunner.register(downloadSoftApkTask);
        downloadSoftApkTask.start();
    }

    /** The assets patch failed: its error shows, and the error window's retry (startIfNeeded) repeats it. */
    private void assetsFailed(int code) {
        GlobalConfig.updateState = ErrorCode.androidAssest_failed;
        CommonUtils.sendUpdateMessage(code, null);
    }

    private void installCachedApk() {
        // In background mode the file is taken straight from the download cache path, because
        // finishUpdate skips renameApkFile there; otherwise it comes from the base cache path that
        // renameApkFile filled.
        String fileLocalPath = EngineBootstrap.updateConfig.isBackgroundMode() ? PatchPaths.getDownloadCachePath(context) : PatchPaths.getBaseCachePath(context);
        String fileDstPath = PatchPaths.getBaseApkPath(context);
        File fileLocal = new File(fileLocalPath);
        if (fileLocal.exists()) {
            File fileDst = new File(fileDstPath);
            // The old target is deleted first because File.renameTo onto an existing file is
            // platform-dependent.
            if (fileDst.exists()) {
                fileDst.delete();
            }
            fileLocal.renameTo(fileDst);
        }
        File fileDst = new File(fileDstPath);
        // Loads whatever is at the base apk path, even when no new file was moved this time; load
        // failures are logged as warnings only.
        if (fileDst.exists()) {
            try {
                NativeLoader.prepare(context);
                NativeLoader.load(context, fileDst.getAbsolutePath());
            } catch (Throwable e) {
                Logger.warn(e.getMessage());
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Background entry: there is no progress UI and no version check, and the download starts at
     * once.
     */
    public void startDownload(Context context, String url, String soUrl) {
        this.url = url;
        this.soUrl = soUrl;
        this.context = context;
        this.showProgress = false;
        this.fromBackground = true;
        Logger.info("开始后台下载APK文件:" + this.url);
        asyncToDownloadApk(null);
    }

    public void startUpdate(String newUrl, String newVersion, boolean showProgress) {
        this.url = newUrl;
        // Stored globally because finishUpdate reads it to record the new version.
        GlobalConfig.newAssetsVersion = newVersion;
        this.showProgress = showProgress;
        startIfNeeded();
    }

    void asyncToDownloadApk(final List<String> key) {
        // Files land in the original resource directory, which startZipTask then packs as a whole.
        String localPath = PatchPaths.getOriginalResourceDir(context);
        if (showProgress) {
            UpdateWindow.getInstance().showDownloadWnd();
        }

        if (showProgress) {
            CommonUtils.sendProgressMessage(context, 40, 0, 1, "soft_update_res");
        }

        if (downloadTask != null) {
            downloadTask = null;
        }
        downloadTask = new DownloadTask(url, localPath, new DownloadListener() {
            @Override
            public void onComplete() {
                if (showProgress) {
                    CommonUtils.sendProgressMessage(context, 40, 1, 1, "soft_update_res");
                }
                startZipTask();
            }

            @Override
            public void onHttpError(int responseCode) {
                GlobalConfig.updateState = ErrorCode.androidAssest_failed;
                CommonUtils.sendUpdateMessage(responseCode + 3001000, null);
            }

            @Override
            public void onProgress(int progress, int total) {
                if (showProgress) {
                    CommonUtils.sendProgressMessage(context, 40, progress, total, "soft_update_res");
                }
            }

            @Override
            public void onError(Exception e) {
                GlobalConfig.updateState = ErrorCode.androidAssest_failed;
                Logger.error(url + "   " + e.getMessage());
                CommonUtils.sendUpdateMessage(!(e instanceof SocketException) && !(e instanceof UnknownHostException)
                        && !(e instanceof ProtocolException) ? 3002 : 3005, null);
            }
        });
        TaskRunner.register(downloadTask);
        downloadTask.start();
    }

    public void unzipOriginalApk(boolean showSplashProgress) {
        boolean needsInit = false;
        // Background: if the apk was not upgraded and was already unpacked earlier, extraction is
        // skipped and the download starts. Foreground: when loader.needsPatch() is false, code 22
        // is sent with no extraction.
        if (fromBackground) {
            if (!GlobalConfig.isApkUpgraded && UpdateController.getInstance().loader.localVersion.isOriginalApkUnziped) {
                asyncToDownloadApk(null);
                return;
            }
        } else {
            if (!UpdateController.getInstance().loader.needsPatch()) {
                needsInit = true;
            }
        }

        if (needsInit) {
            UpdateController.getInstance().sendMessageCode(22);
            return;
        }

        try {
            if (showSplashProgress) {
                UpdateWindow.getInstance().showDownloadWnd();
            }

            // Opening the installed apk can throw FileNotFoundException, which is reported as 2002
            // below.
            File originalFile = new File(EngineBootstrap.apkPath);
            FileInputStream apkInputStream = new FileInputStream(originalFile);
            UnzipTask unzipTask = new UnzipTask(apkInputStream, PatchPaths.getOriginalResourceDir(context), new UnzipListener() {
                @Override
                public void onComplete() {
                    if (showSplashProgress) {
                        CommonUtils.sendProgressMessage(context, 50, 1, 1, "soft_update_unzipapkfinish");
                    }
                    // Saved so that a later background run skips straight to the download at the
                    // check above.
                    UpdateController.getInstance().loader.localVersion.isOriginalApkUnziped = true;
                    UpdateController.getInstance().loader.saveLocalVersion();
                    if (SoftUpdateManager.this.fromBackground) {
                        //启动后台下载
                        asyncToDownloadApk(null);
                    } else {
                        UpdateController.getInstance().sendMessageCode(22);
                    }
                }

                @Override
                public void onProgress(int progress, int total) {
                    if (showSplashProgress) {
                        CommonUtils.sendProgressMessage(context, 50, progress, total, "soft_update_unzipapk");
                    }
                }

                @Override
                public void onError(Exception e) {
                    GlobalConfig.updateState = ErrorCode.sourceAPK_Unzip_Failed;
                    CommonUtils.sendUpdateMessage(2001, null);
                }

                @Override
                public void onSourceMissing() {
                    GlobalConfig.updateState = ErrorCode.sourceAPK_Unzip_Failed;
                    CommonUtils.sendUpdateMessage(2001, null);
                    // Unlike onError, a missing source also sends code 23 after the 2001 error.
                    UpdateController.getInstance().sendMessageCode(23);
                }
            });

            // The same six names are passed whatever GlobalConfig.cpuAbi is.
            List<String> apkAssets = new ArrayList<>();
            apkAssets.add("First.zip");
            apkAssets.add("Second.zip");
            apkAssets.add("SpecialRes.zip");
            apkAssets.add("arm.zip");
            apkAssets.add("x86.zip");
            apkAssets.add("arm64.zip");

            unzipTask.setEntries(apkAssets);
            TaskRunner.register(unzipTask);
            unzipTask.start();
        } catch (FileNotFoundException e) {
            CommonUtils.sendUpdateMessage(2002, null);
            Logger.error("完成原始apk未找到", e);
        }
    }

    /**
     * Reached from startZipDownload, from startZipTask in the foreground, and from
     * SoUpdateManager.onLoadFinished after a background download.
     */
    public void finishUpdate() {
        // The 60-stage 1-of-1 message is skipped in apk-assets mode, where no archive step ran.
        if (showProgress) {
            if (!UpdateController.getInstance().loader.serverVersion.isApkAssetsEnabled) {
                CommonUtils.sendProgressMessage(context, 60, 1, 1, "soft_update_zipapkfinish");
            }
        }

        if (!fromBackground) {
            renameApkFile();
        }

        // The local version record always takes the new version, while updateConfig below only
        // moves forward.
        UpdateController.getInstance().loader.localVersion.patchAssetsVersion = GlobalConfig.newAssetsVersion;
        UpdateController.getInstance().loader.saveLocalVersion();
        // Kept when the stored version already compares greater (1).
        if (CommonUtils.compareVersion(EngineBootstrap.updateConfig.assetsInfo.version, GlobalConfig.newAssetsVersion) != 1) {
            EngineBootstrap.updateConfig.assetsInfo.version = GlobalConfig.newAssetsVersion;
        }
        EngineBootstrap.updateConfig.assetsInfo.background = fromBackground;
        EngineBootstrap.updateConfig.saveConfig();
        // This is the same code 20 that startIfNeeded sends when no update is needed.
        UpdateController.getInstance().sendMessageCode(20);
    }

    public void renameApkFile() {
        // Moves the download cache file to the base cache path, replacing any file already there;
        // without a downloaded file nothing changes.
        String fileLocalPath = PatchPaths.getDownloadCachePath(context);
        String fileDstPath = PatchPaths.getBaseCachePath(context);
        File fileLocal = new File(fileLocalPath);
        if (fileLocal.exists()) {
            File fileDst = new File(fileDstPath);
            if (fileDst.exists()) {
                fileDst.delete();
            }
            fileLocal.renameTo(fileDst);
        }
    }

    public void startIfNeeded() {
        // Proceeds only when the stored assets version compares -1 against the new one.
        if (CommonUtils.compareVersion(EngineBootstrap.updateConfig.assetsInfo.version, GlobalConfig.newAssetsVersion) != -1) {
            UpdateController.getInstance().sendMessageCode(20);
            return;
        }
        if (UpdateController.getInstance().loader.serverVersion.isApkAssetsEnabled) {
            startZipDownload();
            return;
        }
        //判断是否需要打DM
        if (UpdateController.getInstance().loader.serverVersion.isDmPatch) {
            // The original bin directory is removed before the download, not after it succeeds.
            File libFolder = new File(PatchPaths.getOriginalBinDir(context));
            FileCopier.deleteFile(libFolder, true);//提前删除
        }
        asyncToDownloadApk(null);
    }

    void startZipTask() {
        // Packs the whole original resource directory into the file at the download cache path,
        // with overwrite set before the task starts.
        ArchiveTask archiveTask = new ArchiveTask(new File(PatchPaths.getOriginalResourceDir(context)),
                PatchPaths.getDownloadCachePath(context), new ArchiveListener() {
            @Override
            public void onComplete() {
                // Background runs defer finishUpdate until SoUpdateManager's library download
                // completes.
                if (fromBackground) {
                    SoftUpdateManager.getInstance(SoUpdateManager.class).startInitialDownload(context, soUrl);
                } else {
                    finishUpdate();
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                if (showProgress) {
                    CommonUtils.sendProgressMessage(context, 60, progress, total, "soft_update_zipapk");
                }
            }

            @Override
            public void onFailed() {
                // Packing failures carry no exception, so the fixed code 3004 is used.
                assetsFailed(3004);
            }
        });
        archiveTask.overwrite = true;
        TaskRunner.register(archiveTask);
        archiveTask.start();
    }

    /**
     * Installs when the app's versionName compares -1 against the stored assets version or
     * background mode is on. For example, app 1.0.0 against assets 1.0.2 gives -1, so
     * installCachedApk runs, while 1.0.2 against 1.0.0 outside background mode does nothing.
     */
    public void checkAndInstall() {
        //先安装
        if (CommonUtils.compareVersion(CommonUtils.getVersionName(context), EngineBootstrap.updateConfig.assetsInfo.version) == -1
                || EngineBootstrap.updateConfig.isBackgroundMode()) {
            // 使用新的apk
            installCachedApk();
        }
    }
}
