/*
 * Holds process-wide settings, file locations and update-progress flags as public static fields
 * that any class reads and writes directly. Each field starts with the default shown here.
 * UpdateVersionInfo.parseOptions overwrites several of them when it parses the version JSON: the
 * restart mode, dex limit, window size, platform, speeds, server flag, flash controller and push
 * switch. UpdateVersionInfo also reads cpuAbi to choose which hot library archive to download.
 */
package my.alvinex.common.settings;

import my.alvinex.common.status.ErrorCode;

public class GlobalConfig {
    /**
     * Only "x86" and "arm64" select their own hot library archive in UpdateVersionInfo; this
     * default and any other value get hotLib.zip.
     */
    public static String cpuAbi = "arm";
    public static String sourceDir = "";
    public static String extraPath = "";
    public static String extraInfo = "";
    public static int updateMode = 2;
    public static int threadCount = 1;
    public static String packageName;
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
    public static boolean isCacheInvalid;

    public static ErrorCode updateState;

    public static boolean isVersionLoaded = false;

    public static boolean isProgressCalculated = false;

    public static boolean isInitDone = false;
    public static boolean isNecessaryResLoaded = false;
    public static boolean isApkUnzipped = false;
    public static boolean isSoLoaded = false;
    public static boolean isAssetsLoaded = false;

    public static float splashScale;
    public static float updateScale;

    public static boolean isDexUpdated = false;

    public static boolean isDexLoaded;

    public static boolean isPushOpen;

    public static int restartAfterUpdate = 0;

    public static boolean isShowProgress = true;

    public static int patchMode;

    public static int showWindowSize = 5;

    /**
     * Replaced as soon as a version JSON is parsed, either by its dexLimitLevel value or by 99999
     * when that key is missing or empty, so 999 lasts only until then.
     */
    public static int dexLimitLevel = 999;

    public static float hotApkSize = 0;
    public static boolean isUpdateWndShown = false;
    /** The player has agreed to the privacy terms (now or on an earlier launch): the game may start. */
    public static boolean isGameEntered = false;
    public static float updateProgress = 0;
    public static float progressMax = 50;
    public static boolean isApkUpgraded;

    public static String serverUrl = "http://update.example/api";
    public static boolean isPatchApplied;
    public static int flashState = 0;

    public static int platformId;

    public static String newAssetsVersion = "";
    public static String newSoVersion = "";

    /**
     * Both speeds are overwritten from the updateSpeed and splashSpeed keys of the version JSON; a
     * malformed value is ignored and the current one kept.
     */
    public static int updateSpeed = 20;
    public static int splashSpeed = 50;

    public static boolean isUpdateByServer = false;

    public static int flashController = 0;
}
