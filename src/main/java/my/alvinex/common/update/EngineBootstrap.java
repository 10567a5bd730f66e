/*
 * Checks which downloadable parts of the app (dex, native libraries, patch assets and required
 * resources) lag behind the server, and sets up the real Application object at startup. init
 * records the host context and APK path and picks the CPU ABI. It then resets the update managers
 * through WZEngineHelper.reinit by reflection, builds the named Application class and attaches the
 * host context as its base; the last two steps throw IllegalStateException on failure. The update
 * methods compare each version held in updateConfig with the server's UpdateVersionInfo. When a
 * part must be fetched, they clear its GlobalConfig loaded flag and pass the URL to the matching
 * UpdateEngine manager; otherwise they mark it loaded. All state is static, and updateConfig is
 * dereferenced without a null check.
 */
package my.alvinex.common.update;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;

import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.update.manager.DexUpdateManager;
import my.alvinex.common.update.manager.SoUpdateManager;
import my.alvinex.common.update.manager.SoftUpdateManager;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import my.alvinex.common.updateui.HotUpdateState;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.FileCopier;
import com.dorvolin.release.util.Logger;
import my.alvinex.common.version.loader.UpdateConfig;
import my.alvinex.common.update.version.UpdateVersionInfo;

public class EngineBootstrap {
    /**
     * The host application passed to init; reinit receives it, and it becomes the base context of
     * the real application.
     */
    static Context appContext;
    static Application application;
    /**
     * Bridge application real class
     */
    static String realAppClassName;
    /**
     * Loaded with Class.forName and cast to WZEngineHelper, so it must name that class or a
     * subclass.
     */
    static String engineClassName = "my.alvinex.common.update.WZEngineHelper";
    /**
     * The same object as application, typed as ContextWrapper so that attachBaseContext can be
     * invoked on it reflectively.
     */
    static ContextWrapper wrapper;
    public static String apkPath;
    /**
     * Local versions of the dex, so and assets parts, which every comparison in this class reads.
     */
    public static UpdateConfig updateConfig;

    public static class UpdateHolder {
        public static class UpdateDefaults {
            /** The patch-assets version the app ships with: a newer one is an assets patch. */
            public static String defaultVersion = "0";
        }
    }

    /**
     * compute the download size
     *
     * @param versionInfo
     * @return
     */
    public static int computeDownloadSize(UpdateVersionInfo versionInfo) {
        // Without server info, nothing is measured and no connection is opened.
        if (versionInfo == null) {
            return 0;
        }
        // The hot APK size is only stored in GlobalConfig.hotApkSize and is never added to the
        // returned total.
        if (UpdateController.getInstance().loader.needsHotApk()) {
            try {
                // Each size costs one connection on the calling thread. A failed lookup is logged
                // and adds nothing.
                int hotApkSize = new URL(versionInfo.hotApkUrl).openConnection().getContentLength();
                GlobalConfig.hotApkSize = FileCopier.convertSize(hotApkSize);
            } catch (IOException e) {
                Logger.error("dexSize获取异常", e);
            }
        }
        int downloadSize = 0;
        //最新的dex包的版本号和项目配置文件的版本号做对比
        if (CommonUtils.compareVersion(updateConfig.dexInfo.version, versionInfo.dexVersion) == -1) {
            try {
                //	获取更新文件的大小
                int dexSize = new URL(versionInfo.dexUrl).openConnection().getContentLength();
                // The chained assignment stores the converted size in HotUpdateState for display
                // and adds the same value to the total.
                downloadSize += HotUpdateState.dexDownloadSize = FileCopier.convertSize(dexSize);
            } catch (IOException e) {
                Logger.error("dexSize获取异常", e);
            }
        }

        //本地so版本号和服务器版本号不符
        if (CommonUtils.compareVersion(updateConfig.libSoInfo.version, versionInfo.libVersion) == -1) {
            try {
                int libsSize = new URL(versionInfo.libSoUrl).openConnection().getContentLength();
                downloadSize += HotUpdateState.soDownloadSize = FileCopier.convertSize(libsSize);
            } catch (IOException e) {
                Logger.error("SoSize获取异常", e);
            }
        }

        // The same test applies to patch assets. It compares against assetsInfo, which
        // updateHotRes also uses to start the download.
        if (CommonUtils.compareVersion(updateConfig.assetsInfo.version, versionInfo.patchAssetsVersion) == -1) {
            try {
                int hotResSize = new URL(versionInfo.patchAssetsUrl).openConnection().getContentLength();
                downloadSize += HotUpdateState.hotResDownloadSize = FileCopier.convertSize(hotResSize);
            } catch (IOException e) {
                Logger.error("hotres Size获取异常", e);
            }
        }

        // When extra resources are skipped, the required-resource size is left out of the total.
        if (GlobalConfig.skipExtraRes) {
            return downloadSize;
        }
        //资源版本号不相称，需下载
        if (UpdateController.getInstance().loader.compareUnityVersion() == -1) {
            try {
                // This URL comes from the loader's server version, not from the versionInfo
                // argument.
                int required = new URL(UpdateController.getInstance().loader.serverVersion.unityNecessaryResUrl).openConnection().getContentLength();
                downloadSize += HotUpdateState.necessaryResDownloadSize = FileCopier.convertSize(required);
            } catch (IOException e) {
                Logger.error("specialres Size获取异常", e);
            }
        }

        // The sum of converted sizes for the dex, so, assets and, unless skipped, required
        // resources.
        return downloadSize;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * 初始化
     *
     * @param app
     * @param realAppClass 需要反射的application
     */
    public static void init(Application app, String realAppClass) {
        // The order matters: appContext must be set before initCpuAbi and reinit read it, and
        // createRealApplication must assign wrapper before attachBaseContext uses it.
        appContext = app;
        realAppClassName = realAppClass;
        apkPath = app.getApplicationInfo().sourceDir;
        initCpuAbi();
        reinitRealApplication();
        createRealApplication();
        attachBaseContext();
    }

    private static void initCpuAbi() {
        try {
            String path = appContext.getApplicationInfo().nativeLibraryDir;
            // Takes the last path segment as the ABI name, so ".../lib/arm64" gives "arm64". A
            // trailing slash puts index at the path length, which falls back to Build.CPU_ABI.
            int index = path.lastIndexOf("/") + 1;
            if (index >= path.length()) {
                GlobalConfig.cpuAbi = Build.CPU_ABI;
                // This early return also skips the logging and the family check below.
                return;
            } else {
                GlobalConfig.cpuAbi = path.substring(index);
            }
        } catch (Exception e) {
            // Any exception, such as a null nativeLibraryDir, falls back to Build.CPU_ABI.
            GlobalConfig.cpuAbi = Build.CPU_ABI;
        }
        Logger.info("Cpu:" + GlobalConfig.cpuAbi);

        String lowerCasedCpuAbi = GlobalConfig.cpuAbi.toLowerCase();
        // A segment naming no known family is replaced by the first supported ABI on API 21 and
        // later.
        if (!lowerCasedCpuAbi.contains("arm")
                && !lowerCasedCpuAbi.contains("x86")
                && !lowerCasedCpuAbi.contains("arm64")) {
            GlobalConfig.cpuAbi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
            Logger.info("AndroidInfo.appCpu:" + GlobalConfig.cpuAbi);
        }
    }

    /**
     * 静态资源更新方法
     *
     * @param versionInfo
     */
    public static void updateHotRes(UpdateVersionInfo versionInfo) {
        // Clearing isAssetsLoaded makes UpdateController.allResourcesReady wait until the
        // assets-loaded callback sets it again.
        if (CommonUtils.compareVersion(updateConfig.assetsInfo.version, versionInfo.patchAssetsVersion) == -1) {
            GlobalConfig.isAssetsLoaded = false;
            UpdateEngine.getInstance(SoftUpdateManager.class).startUpdate(versionInfo.patchAssetsUrl, versionInfo.patchAssetsVersion, versionInfo.isUpdateEnabled);
        } else {
            GlobalConfig.isAssetsLoaded = true;
        }
    }

    /**
     * 更新dex
     *
     * @param versionInfo
     */
    public static void updateDexFile(UpdateVersionInfo versionInfo) {
        if (CommonUtils.compareVersion(updateConfig.dexInfo.version, versionInfo.dexVersion) == -1) {
            // isDexUpdated is later read and cleared by UpdateController.checkRestartPending to
            // decide whether to show the restart tip.
            GlobalConfig.isDexUpdated = true;
            GlobalConfig.isDexLoaded = false;
            UpdateEngine.getInstance(DexUpdateManager.class).startDexUpdate(versionInfo.dexUrl, versionInfo.dexVersion, versionInfo.isUpdateEnabled);
        } else {
            GlobalConfig.isDexLoaded = true;
        }

    }

    /**
     * 更新so文件
     *
     * @param versionInfo
     */
    public static void updateSoLibs(UpdateVersionInfo versionInfo) {
        if (CommonUtils.compareVersion(updateConfig.libSoInfo.version, versionInfo.libVersion) == -1) {
            // While this is false, UpdateController.allResourcesReady returns false until
            // onSoLoaded sets it.
            GlobalConfig.isSoLoaded = false;
            UpdateEngine.getInstance(SoUpdateManager.class).startDownload(versionInfo.libSoUrl, versionInfo.libVersion, versionInfo.isUpdateEnabled);
        } else {
            GlobalConfig.isSoLoaded = true;
        }
    }

    public static boolean allReady() {
        // Ready only when all three parts of updateConfig report ready.
        return updateConfig.assetsInfo.isReady()
                && updateConfig.libSoInfo.isReady()
                && updateConfig.dexInfo.isReady();
    }

    public static void clearState() {
    }

    private static void reinitRealApplication() {
        try {
            // Any failure here is only logged, so startup goes on without the manager reset.
            WZEngineHelper realApp = (WZEngineHelper) Class.forName(engineClassName).newInstance();
            Method reinit = WZEngineHelper.class.getDeclaredMethod("reinit", Context.class);
            reinit.setAccessible(true);
            reinit.invoke(realApp, appContext);
        } catch (Exception e) {
            Logger.error("真实application重新初始化异常", e);
        }
    }

    /**
     * 创建application
     *
     * @return
     */
    private static Application createRealApplication() {
        try {
            // The nested assignment stores one instance in both fields. The class needs a public
            // no-argument constructor and must extend Application.
            application = (Application) (wrapper = (ContextWrapper) Class.forName(realAppClassName).newInstance());
        } catch (Exception e) {
            Logger.error("反射真实application异常", e);
            throw new IllegalStateException(e);
        }
        return application;
    }

    /**
     * Application 和传递过来的 context 进行绑定
     */
    private static void attachBaseContext() {
        try {
            // attachBaseContext is protected on ContextWrapper, hence getDeclaredMethod and
            // setAccessible.
            Method attach =
                    ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(wrapper, appContext);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
