/*
 * Drives the launch screen through version checking, resource downloads and patch loading until
 * the target activity starts. startLoading shows the loading layout, builds a Handler that routes
 * message codes to a LoaderCallback, and starts a ServerVersionLoader. Background work reports
 * back through that Handler. Most callbacks set a GlobalConfig flag and call advance, which
 * re-checks the stages in a fixed order and stops at the first one not yet finished. Once every
 * stage passes, advance posts message 18: its handler loads so libraries, runs the install check,
 * resets updateConfig and launches the activity. The singleton and flags are unsynchronized, and
 * the Handler binds to the looper of the thread that calls startLoading.
 */
package my.alvinex.common.update;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import my.alvinex.common.bridge.ActivityRouter;
import my.alvinex.common.crypto.Encryptor;
import my.alvinex.common.loading.LoadingScreen;
import my.alvinex.common.settings.ErrorState;
import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.settings.ResourceHelper;
import my.alvinex.common.settings.ResourceHelper.ResourceType;
import my.alvinex.common.status.ErrorCode;
import my.alvinex.common.update.callback.LoaderCallback;
import my.alvinex.common.update.manager.HotResUpdater;
import my.alvinex.common.update.manager.InstallTask;
import my.alvinex.common.update.manager.ResUnzipManager;
import my.alvinex.common.update.manager.ResUpdater;
import my.alvinex.common.update.manager.SoUpdateManager;
import my.alvinex.common.update.manager.SoftUpdateManager;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import my.alvinex.common.updateui.UpdateWindow;
import my.alvinex.common.util.CommonUtils;
import com.dorvolin.release.util.Logger;
import my.alvinex.common.version.loader.ResourceListLoader;
import my.alvinex.common.version.loader.ServerVersionLoader;
import my.alvinex.common.version.loader.VersionInfo;
import my.alvinex.common.update.version.UpdateVersionInfo;

public class UpdateController {
    /**
     * 实例对象
     */
    private static UpdateController instance = null;
    /**
     * view的父界面
     */
    private static Activity activity;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 需要启动的activity类
     */
    Class<?> activityClass;
    /**
     * 处理消息handler
     */
    public static Handler handler;
    /**
     * 加载自定义的RelativeLayout
     */
    public static RelativeLayout loadingView;
    /**
     * loader
     */
    public ServerVersionLoader loader;
    /**
     * 版本信息
     */
    public VersionInfo versionInfo;
    /**
     * 布局 id
     */
    public static int loadingLayoutId;
    /**
     * 是否已检查资源解压
     */
    boolean unzipChecked = false;
    /**
     * 请求更新
     */
    boolean necessaryResRequested = false;
    /**
     * 更新开始
     */
    boolean apkUnzipStarted = false;
    /**
     * advance调用次数
     */
    int advanceCount = 0;
    /**
     * 进度上报
     */
    public boolean progressReported = false;

    /**
     * Set by checkRestartPending and not cleared in this class, so advance stops before launch
     * from then on.
     */
    private boolean restartPending = false;
    ResourceListLoader resourceListLoader = null;

    /**
     * Runs the stages in order: the original APK unzip (only when isApkAssetsEnabled is false),
     * then so libraries, hot assets and dex. Each returns false until its flag is set. Dex is
     * started but not waited for here; EngineBootstrap.allReady covers it. With no loader, no
     * server version or updates switched off, everything counts as ready once init is done.
     */
    private boolean allResourcesReady() {
        if (!GlobalConfig.isInitDone) {
            return false;
        }
        if (loader != null) {
            // Once true, checkProgress no longer recalculates progress or shows the update tip.
            UpdateVersionInfo versionInfo = loader.serverVersion;
            if (versionInfo != null && versionInfo.isOpenAndroidUpdate) {
                if (!versionInfo.isApkAssetsEnabled) {
                    if (!apkUnzipStarted) {
                        // The flag is set before the call, so repeated advance passes do not start
                        // a second unzip.
                        apkUnzipStarted = true;
                        UpdateEngine.getInstance(SoftUpdateManager.class).unzipOriginalApk(versionInfo.isUpdateEnabled);
                    }
                    if (!GlobalConfig.isApkUnzipped) {
                        return false;
                    }
                }
                // Each EngineBootstrap check sets or clears the loaded flag that is read right
                // after it.
                EngineBootstrap.updateSoLibs(versionInfo);
                if (!GlobalConfig.isSoLoaded) {
                    return false;
                }
                EngineBootstrap.updateHotRes(versionInfo);
                if (!GlobalConfig.isAssetsLoaded) {
                    return false;
                }
                EngineBootstrap.updateDexFile(versionInfo);
            }
        }
        return true;
    }

    /**
     * 单例方法
     */
    public static UpdateController getInstance() {
        // There is no locking, so concurrent first calls could create two instances.
        if (instance == null) {
            instance = new UpdateController();
        }
        return instance;
    }

    private void checkRestartPending() {
        // isDexUpdated is cleared here, so the tip is considered once per dex update. The restart
        // is held only when restartAfterUpdate is 1.
        if (GlobalConfig.isDexUpdated) {
            GlobalConfig.isDexUpdated = false;
            if (GlobalConfig.restartAfterUpdate == 1) {
                UpdateWindow.getInstance().showRestartTip(true);
                restartPending = true;
            }
        }
    }

    /**
     * 推进加载流程，依次检查各阶段状态
     */
    public void advance() {
        // Each return leaves the flow waiting until some callback calls advance again, so the
        // order of these checks is the order of the stages.
        ++advanceCount;
        if (!GlobalConfig.isInitDone) {
            return;
        }
        UpdateWindow.getInstance().startLoadingAnim();
        if (!GlobalConfig.isVersionLoaded) {
            return;
        }
        // Continues once the update window has been shown or the necessary resources have loaded.
        if (!GlobalConfig.isUpdateWndShown && !GlobalConfig.isNecessaryResLoaded) {
            return;
        }
        UpdateWindow.getInstance().hideLoading();
        // Any recorded error halts the flow until the error is handled elsewhere.
        if (ErrorState.errorCount > 0) {
            return;
        }
        // Both helpers return true when they have started work or are still waiting on it.
        if (tryPrepare()) {
            return;
        }
        if (tryStartDownload()) {
            return;
        }
        // Set in onProgressCalculated, after the download sizes are known.
        if (!GlobalConfig.isProgressCalculated) {
            return;
        }
        if (checkProgress()) {
            return;
        }
        if (!allResourcesReady()) {
            return;
        }
        if (!EngineBootstrap.allReady()) {
            return;
        }
        checkRestartPending();
        if (restartPending) {
            return;
        }
        // The launch also needs isGameEntered, which this class never sets.
        if (!GlobalConfig.isNecessaryResLoaded || !GlobalConfig.isGameEntered) {
            return;
        }
        // 发送跳转消息
        UpdateController.getInstance().sendMessageCode(18);
    }

    /**
     * 通过handler发送空消息
     *
     * @param what 消息码
     */
    public void sendMessageCode(int what) {
        // When the handler does not exist yet, the message is silently lost.
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * 开始加载策略
     *
     * @param context         上下文
     * @param activityClass   要跳转到的activity
     * @param serverKey       服务器Key
     */
    public void start(Context context, Class<?> activityClass, final String serverKey) {
        // The same as startLoading with useDecorate false.
        startLoading(context, activityClass, serverKey, false);
    }

    /**
     * 开始加载策略
     *
     * @param context         上下文
     * @param activityClass   要跳转到的activity
     * @param serverKey       服务器Key
     */
    public void startLoading(Context context, Class<?> activityClass, final String serverKey, boolean useDecorate) {
        // A second launch screen returns here, before any setup.
        if (checkRepeatOpen(context)) {
            return;
        }
        this.context = context;
        this.activityClass = activityClass;
        GlobalConfig.packageName = context.getPackageName();
        // This must come before UpdateWindow.init below, which receives the handler created here.
        registerCallbacks();
        Encryptor.init();
        CommonUtils.setFullScreen(context);
        //获取要显示的layout的资源id
        loadingLayoutId = ResourceHelper.getIdentifierId(context, "loadingwnd", ResourceType.layout);
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With no inflater, setup ends here without setting the content view or starting the
            // loader.
            if (inflater == null) {
                return;
            }
            //获取自定义的RelativeLayout
            loadingView = (RelativeLayout) inflater.inflate(loadingLayoutId, null);

        } catch (Exception e) {
        }
        //使用activity默认的setContentView方法来替换自定义布局
        ((Activity) this.context).setContentView(loadingLayoutId);

        LoadingScreen.getInstance().init(this.context);
        UpdateWindow.getInstance().init(this.context, handler);
        UpdateWindow.getInstance().showLogoAnim();
        //版本加载中
        GlobalConfig.updateState = ErrorCode.Version_Loading;
        GlobalConfig.appVersion = CommonUtils.getVersionName(context);
        // The loader starts last, after the window and handler are ready for its callbacks.
        startLoader(context, serverKey, useDecorate);
        //获取当前activity的decorView，该decorView包含了包含标题栏的整个屏幕
        ((Activity) this.context).getWindow().getDecorView();
    }

    void startLoader(Context context, String serverKey, boolean useDecorate) {
        loader = new ServerVersionLoader(this.context);
        // The server URL is built from serverKey and useDecorate.
        loader.startLoad(CommonUtils.getServerUrl(context, serverKey, useDecorate));
    }

    /**
     * 将这个消息直接发送到UI的消息队列中
     * Inserts a message into the message queue
     *
     * @param msg
     */
    public void forwardMessage(Message msg) {
        // Queued unchanged, so its what, args and obj reach handleMessage.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * 处理消息
     *
     * @param callback
     */
    void initHandler(final LoaderCallback callback) {
        // The no-argument Handler constructor binds to the current thread's looper, which must
        // exist.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // After a launch, only code 18 acts, and it only relaunches without reloading or
                // resetting; every other code is dropped.
                if (ActivityRouter.isLaunched) {
                    if (msg.what == 18) {
                        ActivityRouter.launch(context, activityClass);
                    }
                    return;
                }
                switch (msg.what) {
                    case 1:
                        // arg1 is the progress type, arg2 the progress and obj the label.
                        callback.onProgress(msg.arg1, msg.arg2, msg.obj);
                        break;
                    case 2:
                        callback.onVersionLoaded();
                        break;
                    case 3:
                        callback.onVersionLoadFailed();
                        break;
                    case 12:
                        callback.onInitSuccess();
                        break;
                    case 14:
                        callback.onNecessaryResLoaded();
                        break;
                    case 15:
                        callback.onNecessaryResFailed();
                        break;
                    case 18:
                        // Libraries are loaded and the install check runs before the config is
                        // reset and the activity launched.
                        UpdateEngine.getInstance(SoUpdateManager.class).loadSoLibs();
                        UpdateEngine.getInstance(SoftUpdateManager.class).checkAndInstall();
                        // 状态复原
                        EngineBootstrap.updateConfig.assetsInfo.loaded = false;
                        EngineBootstrap.updateConfig.libSoInfo.loaded = false;
                        EngineBootstrap.updateConfig.reset();
                        ActivityRouter.launch(context, activityClass);
                        break;
                    case 20:
                        callback.onAndroidAssetsLoaded();
                        break;
                    case 21:
                        callback.onAndroidAssetsFailed();
                        break;
                    case 22:
                        callback.onApkUnzipped();
                        break;
                    case 23:
                        callback.onApkUnzipFailed();
                        break;
                    case 24:
                        callback.onSoLoaded();
                        break;
                    case 25:
                        callback.onPrepare();
                        break;
                    case 26:
                        callback.onDexLoaded();
                        break;
                    case 27:
                        // Code 27 lets background work rerun advance through the queue.
                        advance();
                        break;
                    case 28:
                        callback.onPatchApplied();
                        break;
                    case 29:
                        callback.onCustomMessage(msg.obj);
                        break;
                    case 30:
                        callback.onShowProgress();
                        break;
                    case 100:
                        callback.onError(msg);
                        break;
                    case 110:
                        callback.onProgressCalculated();
                        break;
                }
            }
        };
    }

    /**
     * 检测是否重复打开
     *
     * @param context
     */
    boolean checkRepeatOpen(Context context) {
        //第一次不走这里
        if (activity != null && !activity.equals(context)) {
            Logger.error("repeatOpenActivity 重复");
            if (GlobalConfig.isGameEntered) {
                ActivityRouter.launch(this.context, activityClass);
            } else {
                // not agreed yet: the flow goes on from this splash once its agreement is given
                this.context = context;
                activity = (Activity) context;
            }
            return true;
        }
        activity = (Activity) context;
        return false;
    }

    /**
     * 注册一些事件
     */
    public void registerCallbacks() {
        // Nearly every callback sets its GlobalConfig flag before calling advance, so advance sees
        // the new state.
        initHandler(new LoaderCallback() {
            @Override
            public void onInitSuccess() {
                // isInitDone is the first gate in advance, so nothing progresses before this.
                GlobalConfig.isInitDone = true;
                UpdateWindow.getInstance().showFirstWnd();
                UpdateController.this.advance();
                CommonUtils.checkUpdateState();
            }

            @Override
            public void onNecessaryResLoaded() {
                //必要资源加载成功
                GlobalConfig.updateState = ErrorCode.NecessaryRes_Load_Success;
                GlobalConfig.isNecessaryResLoaded = true;
                UpdateController.this.advance();
            }

            @Override
            public void onVersionLoadFailed() {
            }

            @Override
            public void onPatchApplied() {
                GlobalConfig.isPatchApplied = true;
                UpdateController.this.advance();
            }

            @Override
            public void onApkUnzipped() {
                GlobalConfig.updateState = ErrorCode.sourceAPK_Unzip_Success;
                GlobalConfig.isApkUnzipped = true;
                UpdateController.this.advance();
            }

            @Override
            public void onSoLoaded() {
                // Read by allResourcesReady at its so stage.
                GlobalConfig.isSoLoaded = true;
                //so加载成功
                GlobalConfig.updateState = ErrorCode.so_Load_Success;
                UpdateController.this.advance();
            }

            @Override
            public void onShowProgress() {
                GlobalConfig.isShowProgress = true;
                UpdateController.this.advance();
            }

            @Override
            public void onAndroidAssetsLoaded() {
                //安卓资源加载成功
                GlobalConfig.updateState = ErrorCode.androidAssest_Success;
                GlobalConfig.isAssetsLoaded = true;
                UpdateController.this.advance();
            }

            @Override
            public void onPrepare() {
            }

            @Override
            public void onDexLoaded() {
                GlobalConfig.updateState = ErrorCode.dex_Load_Success;
                GlobalConfig.isDexLoaded = true;
                UpdateController.this.advance();
            }

            @Override
            public void onAndroidAssetsFailed() {
                //安卓资源加载失败
                GlobalConfig.updateState = ErrorCode.androidAssest_failed;
            }

            @Override
            public void onApkUnzipFailed() {
                GlobalConfig.updateState = ErrorCode.sourceAPK_Unzip_Failed;
            }

            @Override
            public void onProgress(final int type, final int progress, final Object label) {

                // A null label throws here, since toString is called on it.
                UpdateWindow.getInstance().onProgressUpdate(type, progress, label.toString());
            }

            @Override
            public void onProgressCalculated() {
                // Total size is the loader's size plus the hot-resource size, or only the loader's
                // when extra resources are skipped. Example: 0 + 0 gives 0, which is stored as
                // 0.01; the negated test also catches NaN.
                float totalProgress = loader.downloadSize + UpdateEngine.getInstance(HotResUpdater.class).progressInfo.gameDownloadSize;
                if (GlobalConfig.skipExtraRes) {
                    totalProgress = loader.downloadSize;
                }
                GlobalConfig.isProgressCalculated = true;
                if (!(totalProgress > 0.01f)) {
                    totalProgress = 0.01f;
                }
                GlobalConfig.updateProgress = totalProgress;
                GlobalConfig.splashScale = loader.downloadSize;
                GlobalConfig.updateScale = UpdateEngine.getInstance(HotResUpdater.class).progressInfo.gameDownloadSize;
                // Exceeding showWindowSize also opens the update-window gate in advance.
                if (GlobalConfig.updateProgress > GlobalConfig.showWindowSize) {
                    GlobalConfig.isUpdateWndShown = true;
                }
                UpdateController.this.advance();
            }

            @Override
            public void onVersionLoaded() {
                GlobalConfig.updateState = ErrorCode.Version_Load_Success;
                GlobalConfig.isVersionLoaded = true;
                // The managers get the context before ResUpdater.checkUpdate and HotResUpdater
                // run.
                versionInfo = new VersionInfo(context);
                UpdateEngine.getInstance(ResUnzipManager.class).setContext(context);
                UpdateEngine.getInstance(InstallTask.class).setContext(context);
                UpdateEngine.getInstance(ResUpdater.class).setContext(context);
                UpdateEngine.getInstance(HotResUpdater.class).setContext(context);
                CommonUtils.reportMobileData(context, "12");
                UpdateEngine.getInstance(ResUpdater.class).checkUpdate(false);
                // With no hot-resource update, progress is calculated at once; otherwise advance
                // waits for onProgressCalculated after the resource list download.
                if (!UpdateEngine.getInstance(HotResUpdater.class).needsUpdate()) {
                    onProgressCalculated();
                } else {
                    if (resourceListLoader == null) {
                        resourceListLoader = new ResourceListLoader(context);
                    }
                    UpdateEngine.getInstance(HotResUpdater.class).startUpdate(loader.serverVersion.resListUrl);
                }
            }

            @Override
            public void onNecessaryResFailed() {
                GlobalConfig.updateState = ErrorCode.NecessaryRes_Load_Failed;
            }

            @Override
            public void onCustomMessage(Object msg) {

            }

            @Override
            public void onError(Message msg) {
                Logger.error("捕获到异常，错误码：" + msg.arg1);
                // arg1 carries the error code and obj its detail, both passed to the window.
                UpdateWindow.getInstance().showError(msg.arg1, msg.obj);
            }
        });
    }

    /**
     * 进度检测
     */
    public boolean checkProgress() {
        // the update tip holds the flow until the player answers it
        if (UpdateWindow.getInstance().updateTipWnd.getVisibility() == View.VISIBLE) {
            return true;
        }
        // The same total as onProgressCalculated, computed again here.
        float progress = loader.downloadSize + UpdateEngine.getInstance(HotResUpdater.class).progressInfo.gameDownloadSize;
        if (GlobalConfig.skipExtraRes) {
            progress = loader.downloadSize;
        }
        // Runs only on the first pass with a positive total. Example: 0.005 passes the zero test
        // and is raised to 0.01.
        if (!progressReported && progress > 0.0f) {
            progressReported = true;
            boolean isWifi = isWifiConnected();
            if (!(progress > 0.01f)) {
                progress = 0.01f;
            }
            GlobalConfig.updateProgress = progress;
            GlobalConfig.splashScale = loader.downloadSize;
            GlobalConfig.updateScale = UpdateEngine.getInstance(HotResUpdater.class).progressInfo.gameDownloadSize;
            if (progress > GlobalConfig.showWindowSize) {
                GlobalConfig.isUpdateWndShown = true;
                // The tip holds the flow when the server asks for it or Wi-Fi is off; on Wi-Fi
                // with no tip requested, the flow goes on.
                if (loader.serverVersion.isOpenAndroidUpdateTip || !isWifi) {
                    UpdateWindow.getInstance().showUpdateTip(progress, isWifiConnected());
                    return true;
                }
            }
        }
        return false;
    }
    public boolean tryPrepare() {
        // Returns true while a new APK is needed, so advance never gets past this stage.
        if (loader.needsApkUpdate()) {
            loader.enqueueNewApk();
            return true;
        }
        return false;
    }

    public boolean tryStartDownload() {
        // This path runs a one-time local unzip, waits for isShowProgress, makes a one-time
        // necessary-resource request and waits for it to load, then enqueues the hot APK. Every
        // branch returns true, so advance stops here whenever a hot APK is needed.
        if (loader.needsHotApk()) {
            if (!unzipChecked) {
                unzipChecked = true;
                if (UpdateEngine.getInstance(ResUnzipManager.class).hasRemaining()) {
                    //本地资源有更新时
                    GlobalConfig.isShowProgress = false;
                    //必要资源的解压
                    UpdateEngine.getInstance(ResUnzipManager.class).unzipAll(true);
                    return true;
                }
            }
            if (!GlobalConfig.isShowProgress) {
                return true;
            }

            if (!necessaryResRequested) {
                necessaryResRequested = true;
                UpdateEngine.getInstance(ResUpdater.class).checkUpdate(false);
                return true;
            }

            if (!GlobalConfig.isNecessaryResLoaded) {
                return true;
            }
            loader.enqueueHotApk();
            return true;
        }
        return false;
    }

    /**
     * 检测WiFi是否连接
     */
    public boolean isWifiConnected() {
        // False when there is no context, no Wi-Fi network info, or any exception, including a
        // null NetworkInfo.
        boolean isWifi = false;
        if (context == null) {
            return isWifi;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isWifi = network.isConnected();
        } catch (Exception e) {
        }
        return isWifi;
    }

    public void notifyDone() {
        // Completes the InstallTask instance held by UpdateEngine.
        if (UpdateEngine.getInstance(InstallTask.class) != null) {
            UpdateEngine.getInstance(InstallTask.class).complete();
        }
    }
}
