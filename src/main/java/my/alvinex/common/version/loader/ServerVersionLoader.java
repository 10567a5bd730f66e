/*
 * Decides what an update must fetch by comparing a locally saved version record with a config
 * downloaded from a server. startLoad keeps the URL and calls loadLocalVersion, which loads or
 * rebuilds localVersion, resets it after an app upgrade, refreshes EngineBootstrap.updateConfig
 * and starts a download thread. The thread's callback hands the body to parseConfig, which
 * decrypts it, picks the entry for this app version, builds serverVersion and reports result codes
 * through UpdateController. The needs and compare methods, and the enqueue methods that queue
 * installs, read serverVersion, so they are meaningful only after parseConfig has set it. Much of
 * the state is shared through GlobalConfig.
 */
package my.alvinex.common.version.loader;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import my.alvinex.common.status.ErrorCode;
import my.alvinex.common.crypto.Encryptor;
import my.alvinex.common.util.download.ConfigDownloadThread;
import my.alvinex.common.util.download.DownloadCallback;
import my.alvinex.common.settings.ErrorState;
import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.update.EngineBootstrap;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.manager.InstallTask;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import my.alvinex.common.update.version.UpdateVersionInfo;
import my.alvinex.common.update.version.VersionFileBase;
import my.alvinex.common.updateui.UpdateWindow;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.FileCopier;
import my.alvinex.common.util.task.TaskRunner;
import com.dorvolin.release.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerVersionLoader extends VersionFileBase {
    /**
     * Record saved in VersionFile.json; clearCache rebuilds it from the app version when it is
     * missing, unreadable or older than the app.
     */
    public UpdateVersionInfo localVersion;
    /**
     * Null until parseConfig succeeds.
     */
    public UpdateVersionInfo serverVersion;
    /**
     * Set from EngineBootstrap.computeDownloadSize each time a server config is parsed.
     */
    public int downloadSize = 0;
    /**
     * Filled from the server's AvoidSo field, split on ';'; the shown code only ever appends to
     * it.
     */
    public ArrayList<String> avoidSoList = new ArrayList<>();
    /**
     * Kept by startLoad so reloadConfig can download again from the same URL.
     */
    String configUrl;

    public ServerVersionLoader(Context context) {
        super(context, "VersionFile.json", CommonUtils.getVersionDirPath(context));
    }

    /**
     * Deletes the cached lists, the version file and the whole version directory, then writes a
     * fresh record: the apk and patch-assets versions both equal the app version, and the unity
     * resource version is "0".
     */
    private void clearCache() {
        File vfile = new File(CommonUtils.getAppFilesPath(context), "VersionFile.json");
        if (vfile.exists()) FileCopier.deleteFile(vfile, true);
        vfile = new File(CommonUtils.getAppFilesPath(context), "ResourceList.txt");
        if (vfile.exists()) FileCopier.deleteFile(vfile, true);
        vfile = new File(CommonUtils.getAppFilesPath(context), "CacheList.txt");
        if (vfile.exists()) FileCopier.deleteFile(vfile, true);
        vfile = new File(CommonUtils.getVersionDirPath(context));
        if (vfile.exists()) FileCopier.deleteFile(vfile, true);
        localVersion = new UpdateVersionInfo();
        localVersion.apkVersion = GlobalConfig.appVersion;
        localVersion.patchAssetsVersion = GlobalConfig.appVersion;
        localVersion.unityNecessaryResVersion = "0";
        saveLocalVersion();
    }

    /**
     * Looks up the entry for a build version in three steps: the exact version, then the form from
     * getThreePartVersion, then an entry named "default". Returns null, after logging, when none
     * match or the array is null. When two entries share a version the later one wins, because
     * each is put in the map under its version key. Each entry is kept as text and parsed again,
     * so the caller gets a new object.
     */
    public JSONObject findVersionConfig(String buildVersion, JSONArray versionConfigs) throws JSONException {
        JSONObject versionConfig = null;
        if (versionConfigs == null) return null;
        HashMap<String, String> configsByVersion = new HashMap<String, String>();
        for (int i = 0; i < versionConfigs.length(); i++) {
            JSONObject entry = versionConfigs.getJSONObject(i);
            configsByVersion.put(entry.getString("version"), entry.toString());
        }
        String shortVersion = CommonUtils.getThreePartVersion(buildVersion);
        if (configsByVersion.containsKey(buildVersion)) {
            versionConfig = new JSONObject(configsByVersion.get(buildVersion));
        } else if (configsByVersion.containsKey(shortVersion)) {
            versionConfig = new JSONObject(configsByVersion.get(shortVersion));
        } else if (configsByVersion.containsKey("default")) {
            versionConfig = new JSONObject(configsByVersion.get("default"));
        } else {
            Log.e("错误", "未找到对应配置信息");
        }
        return versionConfig;
    }

    /**
     * The decrypted text is stored in GlobalConfig.serverConfig before parsing, so it is kept even
     * when the JSON is bad. Success sends code 2. A JSON error sets Versoin_Parse_Failed, which
     * the error window retries, and sends code 3; once init is done it is also reported as message
     * 1002. Both the reader and the stream are closed here.
     */
    public void parseConfig(InputStream stream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            GlobalConfig.serverConfig = Encryptor.decrypt(FileCopier.readText(reader));
            try {
                JSONObject json = new JSONObject(GlobalConfig.serverConfig);
                // Both optional fields apply only when present and non-empty; BackUrl replaces
                // GlobalConfig.serverUrl.
                if (json.has("AvoidSo") && !json.getString("AvoidSo").isEmpty()) {
                    this.addAvoidSos(json.getString("AvoidSo"));
                }
                if (json.has("BackUrl") && !json.getString("BackUrl").isEmpty()) {
                    GlobalConfig.serverUrl = json.getString("BackUrl");
                }
                // A missing VersionList throws JSONException and takes the parse-failure path
                // below.
                JSONArray list = json.getJSONArray("VersionList");
                JSONObject config = findVersionConfig(GlobalConfig.appVersion, list);

                // localVersion must already be set here; loadLocalVersion ensures that by loading
                // or rebuilding it before it starts the download.
                serverVersion = new UpdateVersionInfo(config);
                serverVersion.merge(localVersion);
                downloadSize = EngineBootstrap.computeDownloadSize(serverVersion);
                UpdateController.getInstance().sendMessageCode(2);

            } catch (JSONException e) {
                Logger.error("服务器配置文件加载错误,请检查配置文件格式与内容", e);
                GlobalConfig.updateState = ErrorCode.Versoin_Parse_Failed;
                if (GlobalConfig.isInitDone) {
                    CommonUtils.sendUpdateMessage(1002, null);
                }
                UpdateController.getInstance().sendMessageCode(3);
            } finally {
                // Each close is tried on its own, so a failure closing the reader still lets the
                // stream be closed.
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.error("加载服务器配置文件，关闭缓冲区异常", e);
                }
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.error("加载服务器配置文件，关闭输入流常", e);
                }
            }
        } catch (Exception e) {
            Logger.error("加载服务器配置文件异常", e);
            // A body that breaks off fails as a download does: 1001, and the error window retries.
            GlobalConfig.updateState = ErrorCode.Versoin_Download_Failed;
            CommonUtils.sendUpdateMessage(1001, null);
            UpdateController.getInstance().sendMessageCode(3);
        }

    }

    /**
     * Splits a ';'-separated list and appends each piece, e.g. "a.so;b.so" adds two entries;
     * String.split drops trailing empty pieces, so "a.so;" adds one.
     */
    void addAvoidSos(String sos) {
        if (sos == null && sos.isEmpty()) return;
        String[] array = sos.split("\\;");
        if (array == null) return;
        for (int i = 0; i < array.length; i++) {
            avoidSoList.add(array[i]);
        }
    }

    @Override
    public void parse() {

    }

    /**
     * A null URL shows a dialog with no exit option and starts no download. Otherwise the
     * ConfigDownloadThread is registered with TaskRunner before it is started.
     */
    void downloadConfig(String configUrl) {
        if (configUrl == null) {
            UpdateWindow.getInstance().showNoExitDialog();
            return;
        }
        Thread t = new ConfigDownloadThread(configUrl, new DownloadCallback() {
            @Override
            public void onError(int code) {
                GlobalConfig.updateState = ErrorCode.Versoin_Download_Failed;
                // Until init is done the code is kept in ErrorState; after that it is sent
                // as 1001000 + code, e.g. code 5 becomes 1001005.
                if (!GlobalConfig.isInitDone) {
                    ErrorState.code = code;
                } else {
                    CommonUtils.sendUpdateMessage(1001000 + code, null);
                }
                UpdateController.getInstance().sendMessageCode(3);
            }

            @Override
            public void onStream(InputStream stream) {
                // parseConfig closes the stream when it is done.
                parseConfig(stream);
            }

            // Socket, unknown-host and protocol failures are reported as 1003 and every other
            // exception as 1001; unlike onError, this reports whether or not init is done.
            @Override
            public void onException(Exception e) {
                GlobalConfig.updateState = ErrorCode.Versoin_Download_Failed;
                Logger.debug("Versoin_Download_Failed   " + e.getMessage());
                int errorCode = 1001;
                if (
                        (e instanceof SocketException)
                                || (e instanceof UnknownHostException)
                                || (e instanceof ProtocolException)
                ) {
                    errorCode = 1003;
                }
                CommonUtils.sendUpdateMessage(errorCode, null);
                UpdateController.getInstance().sendMessageCode(3);
            }
        });
        TaskRunner.register(t);
        t.start();
    }

    /**
     * Order matters. The local record is loaded or reset, checked against the app version, and
     * UpdateConfig is replaced before the download starts, because needsHotApk reads
     * EngineBootstrap.updateConfig once the server config arrives.
     */
    public void loadLocalVersion() {
        // When the file exists but can't be turned into a record, markCacheInvalid rebuilds
        // localVersion, so the version check below still has a record to read.
        if (file.exists()) {
            JSONObject json = FileCopier.readJson(file);
            try {
                localVersion = new UpdateVersionInfo(json);
            } catch (JSONException e) {
                Logger.error(file.getAbsolutePath() + "转换json异常", e);
                markCacheInvalid();
            }
            // E.g. installed 1.3.0 with a saved patch version of 1.2.0 raises the saved value to
            // 1.3.0, in memory only.
            String originalVersion = CommonUtils.getVersionName(context);
            if (CommonUtils.compareVersion(originalVersion, localVersion.patchAssetsVersion) == 1) {
                //只要当前版本号比patchAsset版本号高则比较用原始版本
                localVersion.patchAssetsVersion = originalVersion;
            }
        } else {
            markCacheInvalid();
        }
        // For a record just rebuilt, apkVersion already equals the app version, so nothing more is
        // reset.
        markDataChanged();
        EngineBootstrap.updateConfig = new UpdateConfig(context);
        downloadConfig(configUrl);
    }

    public void startLoad(String url) {
        configUrl = url;
        loadLocalVersion();
    }

    /**
     * Repeats the whole load, local record included, using the URL kept from the last startLoad.
     */
    public void reloadConfig() {
        startLoad(configUrl);
    }


    public void resetLocal() {
        clearCache();
    }

    /**
     * Used when no local record exists or it can't be read. It sets isCacheInvalid and rebuilds the
     * record from the app version.
     */
    public void markCacheInvalid() {
        GlobalConfig.isCacheInvalid = true;
        resetLocal();
    }

    /**
     * Sets isApkUpgraded and rebuilds the record when the app is newer than the saved apkVersion,
     * e.g. saved 1.0.0 and app 1.1.0; an equal or older app leaves both untouched.
     */
    public void markDataChanged() {
        //验证本地资源准确性并更正本地版本信息内容
        if (CommonUtils.compareVersion(GlobalConfig.appVersion, localVersion.apkVersion) == 1) {
            GlobalConfig.isApkUpgraded = true;
            resetLocal();
        }
    }

    public boolean needsPatch() {
        // True only when the server patch-assets version is newer and either the app was upgraded or
        // the original apk has not been unzipped.
        return (
                CommonUtils.compareVersion(localVersion.patchAssetsVersion, serverVersion.patchAssetsVersion) == -1 &&
                        (GlobalConfig.isApkUpgraded || !localVersion.isOriginalApkUnziped)
        );
    }

    /**
     * Compares the three-part app version with the server's newVersion; true only when the
     * server's is higher.
     */
    public boolean needsApkUpdate() {
        String currentVersion = CommonUtils.getThreePartVersion(GlobalConfig.appVersion);
        return CommonUtils.compareVersion(currentVersion, serverVersion.newVersion) == -1;
    }

    /**
     * Reads EngineBootstrap.updateConfig, set in loadLocalVersion, as well as serverVersion.
     */
    public boolean needsHotApk() {
        String versionPatternSource = GlobalConfig.appVersion;
        String[] array = versionPatternSource.split("\\.");
        if (array.length > 3) {
            versionPatternSource = array[0] + "." + array[1] + "." + array[2];
        }

        boolean dexNeedsHotApk = false;

        // A newer dex asks for the hot APK instead on a device above dexLimitLevel, where the dex
        // can't be patched (DexUpdateManager patches up to that level), when the server enables
        // Android updates.
        if (CommonUtils.compareVersion(EngineBootstrap.updateConfig.dexInfo.version, serverVersion.dexVersion) == -1
                &&
                Build.VERSION.SDK_INT > GlobalConfig.dexLimitLevel
                &&
                serverVersion.isOpenAndroidUpdate
        ) {
            dexNeedsHotApk = true;
        }

        return (
                CommonUtils.compareVersion(versionPatternSource, serverVersion.hotApkVersion) == -1
                        ||
                        dexNeedsHotApk
        );

    }

    /**
     * Returns compareVersion's result for the local against the server unity resource version; -1
     * means the server's is newer.
     */
    public int compareUnityVersion() {
        return CommonUtils.compareVersion(localVersion.unityNecessaryResVersion, serverVersion.unityNecessaryResVersion);
    }

    /**
     * The queued string is the base URL joined to the apk path, then '#' and the version, handed
     * to the InstallTask engine.
     */
    public void enqueueNewApk() {
        String urlData =
                serverVersion.resUrl + serverVersion.newApkUrl + "#" +
                        serverVersion.newVersion;
        UpdateEngine.getInstance(InstallTask.class).enqueue(urlData);
    }

    /**
     * Same format as enqueueNewApk, but hotApkUrl is used alone with no resUrl prefix.
     */
    public void enqueueHotApk() {
        String urlData = serverVersion.hotApkUrl + "#" + serverVersion.hotApkVersion;
        UpdateEngine.getInstance(InstallTask.class).enqueue(urlData);
    }

    /**
     * apkVersion is written from the current app version, not from localVersion, so after a save
     * the record matches this build. A failed put is logged and the partly filled object is still
     * written.
     */
    public void saveLocalVersion() {
        JSONObject json = new JSONObject();
        try {
            json.put("apkVersion", GlobalConfig.appVersion);
            json.put("patchAssest_version", localVersion.patchAssetsVersion);
            json.put("unityNecessaryResVersion", localVersion.unityNecessaryResVersion);
            json.put("unzipcount", localVersion.unzipCount);
            json.put("isOriginalAPKUnziped", localVersion.isOriginalApkUnziped);
        } catch (JSONException e) {
            Logger.error("本地资源版本配置存储失败", e);
        }
        FileCopier.writeString(json.toString(), file);
    }
}
