package my.alvinex.common.settings;

import my.alvinex.common.status.ErrorCode;

public class GlobalConfig {
    public static String cpuAbi = "arm";
    public static String sourceDir = "";
    public static String extraPath = "";
    public static String extraInfo = "";
    public static int updateMode = 2;
    public static int threadCount = 1;
    public static String currentVersion;
    public static String appVersion;
    /** The update config address; when null, the one in raw/url is used. */
    public static String configUrl;
    public static String serverConfig;
    public static boolean skipExtraRes = false;
    public static String[] initialAssetPaths = new String[]{
            "/assets/First.zip",
            "/assets/Second.zip"
    };

    public static String specialResPath = "/assets/SpecialRes.zip";


    public static String resourceListPath = "/assets/ResourceList.txt";

    public static boolean isAutoUpdate = false;
    public static boolean isUnzipped;

    public static ErrorCode serverVersionInfo;

    public static boolean isForceUpdate = false;

    public static boolean isSilent = false;

    public static boolean isDownloading = false;
    public static boolean isPaused = false;
    public static boolean isCancelled = false;
    public static boolean isInstalled = false;
    public static boolean isReady = false;

    public static float splashScale;
    public static float updateScale;

    public static boolean isMultiProcess = false;

    public static boolean isRestartRequired;

    public static boolean isPushOpen;

    public static int retryCount = 0;

    public static boolean isShowProgress = true;

    public static int patchMode;

    public static int showWindowSize = 5;

    public static int dexLimitLevel = 999;

    public static float splashProgress = 0;
    public static boolean isSplashShown = false;
    /** The player has agreed to the privacy terms (now or on an earlier launch): the game may start. */
    public static boolean isGameEntered = false;
    public static float updateProgress = 0;
    public static float progressMax = 50;
    public static boolean isCopying;

    public static String serverUrl = "http://update.example/api";
    public static boolean isPatchApplied;
    public static int flashState = 0;

    public static int platformId;

    public static String channelId = "";
    public static String gameId = "";

    public static int updateSpeed = 20;
    public static int splashSpeed = 50;

    public static boolean isUpdateByServer = false;

    public static int flashController = 0;
}
