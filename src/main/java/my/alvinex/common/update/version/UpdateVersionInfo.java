/*
 * Holds the update server's version description. The constructor fills it from a JSON object by
 * running parseVersions, parseUrls, parseOptions and parseUnzipCount in that order, and merge
 * later settles which patch-assets and necessary-resource versions and URLs win. Versions and URLs
 * stay in instance fields, while parseOptions writes switches straight into GlobalConfig statics,
 * so building an instance changes global state. Keys that are absent or empty leave the field
 * defaults. Each download URL is resUrl, plus a path or default file name, plus cdnVersion.
 */
package my.alvinex.common.update.version;

import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.update.EngineBootstrap;
import my.alvinex.common.util.CommonUtils;
import com.dorvolin.release.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionInfo {
    public String newVersion = "";
    public String resUrl = "";
    public String newApkUrl = "";
    public String apkVersion = "";
    public String resVersion = "";
    public String hotApkVersion = "";//热更主包版本号
    public String hotApkUrl = "";//热更主包链接
    public int unzipCount = 0;
    public String cdnVersion = "";

    public boolean isOriginalApkUnziped = false;

    public boolean isOpenAndroidUpdateTip = false;
    public boolean isApkAssetsEnabled = false;

    public boolean isIl2cpp = false;
    public String libVersion = "";
    public String libSoUrl = "";

    public String patchAssetsVersion = "";
    public String patchAssetsUrl = "";

    public String dmVersion = "";
    public String dmVersionUrl = "";

    public String unityNecessaryResVersion = "";
    public String unityNecessaryResUrl = "";

    public String ungrpVersion = "";
    public String ungrpUrl = "";

    /**
     * Defaults to true and is cleared only by merge, when the dm version takes over the
     * patch-assets slot.
     */
    public boolean isDmPatch = true;
    public boolean isUpdateEnabled = true;

    public String dexVersion = "";
    public String dexUrl = "";
    public boolean isOpenAndroidUpdate = true;

    public String resListUrl = "";

    /**
     * Reads GlobalConfig.cpuAbi at call time, so libSoUrl follows whatever ABI is set when
     * parseUrls runs.
     */
    private String getHotLibFileName() {
        if (GlobalConfig.cpuAbi.equals("x86")) {
            return "hotLib_x86.zip";
        } else if (GlobalConfig.cpuAbi.equals("arm64")) {
            return "hotLib_x64.zip";
        } else {
            return "hotLib.zip";
        }
    }

    /**
     * These default file names are used by parseUrls whenever the matching path key is missing or
     * empty.
     */
    private String unityNecessaryResFileName = "unityNecessaryRes.zip";

    private String necessaryResFileName = "necessaryGameResName.zip";

    private String assetsFileName = "assets.zip";

    private String dmFileName = "dm.zip";

    private String hotDexFileName = "hotdex.zip";

    private String resourceListFileName = "ResourceList.txt";

    public String newApkFileName = "new.apk";

    /**
     * Set by the first merge call, so later calls return at once, even with a different argument.
     */
    public boolean isMerged = false;

    public void merge(UpdateVersionInfo other) {
        if (isMerged) {
            return;
        } else {
            isMerged = true;
        }
        // When compareVersion(defaultVersion, patchAssetsVersion) is -1, the patch-assets URL is
        // kept, and its version is raised to dmVersion only when compareVersion(dmVersion,
        // patchAssetsVersion) is 1. Otherwise dm replaces both version and URL and clears
        // isDmPatch, but only if compareVersion(defaultVersion, dmVersion) is -1. If neither test
        // passes, nothing in this block changes.
        boolean isDm = CommonUtils.compareVersion(EngineBootstrap.UpdateHolder.UpdateDefaults.defaultVersion, patchAssetsVersion) == -1;
        if (isDm) {
            isDmPatch = true;
            boolean isDmLarger = CommonUtils.compareVersion(dmVersion, patchAssetsVersion) == 1;
            if (isDmLarger) {
                patchAssetsVersion = dmVersion;
            }
        } else {
            boolean isLarger = CommonUtils.compareVersion(EngineBootstrap.UpdateHolder.UpdateDefaults.defaultVersion, dmVersion) == -1;
            if (isLarger) {
                isDmPatch = false;
                patchAssetsVersion = dmVersion;
                patchAssetsUrl = dmVersionUrl;
            }
        }

        // 决定是否最终采用ungrp的版本与地址
        boolean isUngrpNewer = CommonUtils.compareVersion(other.unityNecessaryResVersion, ungrpVersion) == -1;
        // Both branches run the same test, so other only decides which branch is taken.
        // ungrpVersion replaces unityNecessaryResVersion when compareVersion(ungrpVersion,
        // unityNecessaryResVersion) is 1; otherwise merge returns with both version and URL
        // untouched.
        if (isUngrpNewer) {
            if (CommonUtils.compareVersion(ungrpVersion, unityNecessaryResVersion) == 1) {
                unityNecessaryResVersion = ungrpVersion;
            } else {
                return;
            }
        } else {
            if (CommonUtils.compareVersion(ungrpVersion, unityNecessaryResVersion) == 1) {
                unityNecessaryResVersion = ungrpVersion;
            } else {
                return;
            }
        }
        // Reached only after the version was replaced, so the URL always changes together with it.
        unityNecessaryResUrl = ungrpUrl;
    }

    public UpdateVersionInfo(JSONObject jObject) throws JSONException {
        // A null object only logs; every field keeps its default and no GlobalConfig value is
        // touched.
        if (jObject == null) {
            Logger.error("版本信息传入为空");
            return;
        }
        // parseUrls appends cdnVersion, so parseVersions must run first; with the order swapped,
        // every URL would lack the CDN suffix.
        parseVersions(jObject);
        parseUrls(jObject);
        parseOptions(jObject);
        parseUnzipCount(jObject);
    }

    public UpdateVersionInfo() {

    }

    private void parseUnzipCount(JSONObject jObject) throws JSONException {
        // Android's org.json getString turns a number into its text and getInt accepts numeric
        // text, so both 3 and "3" give 3, while a non-numeric value throws out of the constructor.
        if (jObject.has("unzipcount") && !jObject.getString("unzipcount").isEmpty()) {
            unzipCount = jObject.getInt("unzipcount");
        }
    }

    private void parseOptions(JSONObject jObject) throws JSONException {
        // Unlike the keys below, this one and dexLimitLevel have no try block, so a malformed
        // value aborts construction with a JSONException.
        if (jObject.has("restartAfterUpdate") && !jObject.getString("restartAfterUpdate").isEmpty()) {
            GlobalConfig.restartAfterUpdate = jObject.getInt("restartAfterUpdate");
        }
        // A missing or empty key resets the global limit to 99999 instead of leaving
        // GlobalConfig's earlier value.
        GlobalConfig.dexLimitLevel = jObject.has("dexLimitLevel") && !jObject.getString("dexLimitLevel").isEmpty() ? jObject.getInt("dexLimitLevel") : 99999;
        // Each optional key below is parsed in its own try block, so a bad value is skipped and
        // its global keeps its previous value without affecting the others.
        try {
            if (jObject.has("showUpdateWndSize") && !jObject.getString("showUpdateWndSize").isEmpty()) {
                GlobalConfig.showWindowSize = jObject.getInt("showUpdateWndSize");
            }
        } catch (Exception ex) {

        }
        try {
            if (jObject.has("PlatformID") && !jObject.getString("PlatformID").isEmpty()) {
                GlobalConfig.platformId = jObject.getInt("PlatformID");
            }
        } catch (Exception ex) {

        }
        try {
            if (jObject.has("splashSpeed") && !jObject.getString("splashSpeed").isEmpty()) {
                GlobalConfig.splashSpeed = jObject.getInt("splashSpeed");
            }
        } catch (Exception ex) {

        }
        try {
            if (jObject.has("updateSpeed") && !jObject.getString("updateSpeed").isEmpty()) {
                GlobalConfig.updateSpeed = jObject.getInt("updateSpeed");
            }
        } catch (Exception ex) {

        }
        try {
            if (jObject.has("isUpdateByServer") && !jObject.getString("isUpdateByServer").isEmpty()) {
                GlobalConfig.isUpdateByServer = jObject.getBoolean("isUpdateByServer");
            }
        } catch (Exception ex) {

        }
        try {
            if (jObject.has("FlashController") && !jObject.getString("FlashController").isEmpty()) {
                GlobalConfig.flashController = jObject.getInt("FlashController");
            }
        } catch (Exception ex) {

        }
        if (jObject.has("isOriginalAPKUnziped")) {
            isOriginalApkUnziped = jObject.getBoolean("isOriginalAPKUnziped");
        }

        // Any non-empty value other than "0" turns these switches on: "1" or "yes" enable, "0"
        // disables, and a missing or empty key keeps the default.
        if (jObject.has("IsOpenAndroidUpdateTip") && !jObject.getString("IsOpenAndroidUpdateTip").isEmpty()) {
            isOpenAndroidUpdateTip = !jObject.getString("IsOpenAndroidUpdateTip").equals("0");
        }
        if (jObject.has("isOpenAndroidUpdate") && !jObject.getString("isOpenAndroidUpdate").isEmpty()) {
            isOpenAndroidUpdate = !jObject.getString("isOpenAndroidUpdate").equals("0");
        }
        if (jObject.has("isOpenPush") && !jObject.getString("isOpenPush").isEmpty()) {
            GlobalConfig.isPushOpen = !jObject.getString("isOpenPush").equals("0");
        }
        if (jObject.has("IL2CPP") && !jObject.getString("IL2CPP").isEmpty()) {
            isIl2cpp = !jObject.getString("IL2CPP").equals("0");
        }
    }

    private void parseUrls(JSONObject jObject) throws JSONException {
        if (jObject.has("resUrl") && !jObject.getString("resUrl").isEmpty()) {
            resUrl = jObject.getString("resUrl");
        }
        // URLs are plain concatenations with no separator added. With resUrl "R/", no dex_url and
        // cdnVersion "c", dexUrl becomes "R/hotdex.zipc"; a dex_url of "d/x.zip" gives
        // "R/d/x.zipc".
        dexUrl = (jObject.has("dex_url") && !jObject.getString("dex_url").isEmpty()) ? (resUrl + jObject.getString("dex_url") + cdnVersion) : (resUrl + hotDexFileName + cdnVersion);
        // Here the JSON value is a folder prefix: a libSoUrl of "s/" gives resUrl + "s/" + the ABI
        // archive name + cdnVersion, and hotAPKUrl likewise gets new.apk appended.
        libSoUrl = (jObject.has("libSoUrl") && !jObject.getString("libSoUrl").isEmpty()) ? (resUrl + jObject.getString("libSoUrl") + getHotLibFileName() + cdnVersion) : (resUrl + getHotLibFileName() + cdnVersion);
        hotApkUrl = jObject.has("hotAPKUrl") && !jObject.getString("hotAPKUrl").isEmpty() ? (resUrl + jObject.getString("hotAPKUrl") + newApkFileName + cdnVersion) : (resUrl + newApkFileName + cdnVersion);
        resListUrl = (jObject.has("resList") && !jObject.getString("resList").isEmpty()) ? (resUrl + jObject.getString("resList") + cdnVersion) : (resUrl + resourceListFileName + cdnVersion);
        unityNecessaryResUrl = (jObject.has("unityNecessaryResPath") && !jObject.getString("unityNecessaryResPath").isEmpty()) ? (resUrl + jObject.getString("unityNecessaryResPath") + cdnVersion) : (resUrl + unityNecessaryResFileName + cdnVersion);

        ungrpUrl = (jObject.has("ungrp") && !jObject.getString("ungrp").isEmpty()) ? (resUrl + jObject.getString("ungrp") + cdnVersion) : (resUrl + necessaryResFileName + cdnVersion);

        patchAssetsUrl = (jObject.has("patchAssest_url") && !jObject.getString("patchAssest_url").isEmpty()) ? (resUrl + jObject.getString("patchAssest_url") + cdnVersion) : (resUrl + assetsFileName + cdnVersion);
        dmVersionUrl = (jObject.has("dmVersion_url") && !jObject.getString("dmVersion_url").isEmpty()) ? (resUrl + jObject.getString("dmVersion_url") + cdnVersion) : (resUrl + dmFileName + cdnVersion);
        if (jObject.has("md5map")) {
            String mapUrl = jObject.getString("md5map") + cdnVersion;
        }
        // Unlike the other URLs, newApkUrl is not prefixed with resUrl, so the newApk value stands
        // on its own.
        newApkUrl = (jObject.has("newApk") && !jObject.getString("newApk").isEmpty()) ? (jObject.getString("newApk") + cdnVersion) : (newApkFileName + cdnVersion);
    }


    private void parseVersions(JSONObject jObject) throws JSONException {
        if (jObject.has("apkVersion") && !jObject.getString("apkVersion").isEmpty()) {
            apkVersion = jObject.getString("apkVersion");
        }
        if (jObject.has("resVersion") && !jObject.getString("resVersion").isEmpty()) {
            resVersion = jObject.getString("resVersion");
        }
        if (jObject.has("newVersion") && !jObject.getString("newVersion").isEmpty()) {
            newVersion = jObject.getString("newVersion");
        }
        if (jObject.has("hotapk_version") && !jObject.getString("hotapk_version").isEmpty()) {
            hotApkVersion = jObject.getString("hotapk_version");
        }
        // dex_version is taken even when empty, unlike the other versions, which keep their
        // defaults in that case.
        if (jObject.has("dex_version")) {
            dexVersion = jObject.getString("dex_version");
        }
        if (jObject.has("patchAssest_version") && !jObject.getString("patchAssest_version").isEmpty()) {
            patchAssetsVersion = jObject.getString("patchAssest_version");
        }
        if (jObject.has("dmVersion") && !jObject.getString("dmVersion").isEmpty()) {
            dmVersion = jObject.getString("dmVersion");
        }
        if (jObject.has("cdnVersion") && !jObject.getString("cdnVersion").isEmpty()) {
            cdnVersion = jObject.getString("cdnVersion");
        }
        if (jObject.has("unityNecessaryResVersion") && !jObject.getString("unityNecessaryResVersion").isEmpty()) {
            unityNecessaryResVersion = jObject.getString("unityNecessaryResVersion");
        }
        if (jObject.has("ungv") && !jObject.getString("ungv").isEmpty()) {
            ungrpVersion = jObject.getString("ungv");
        }
        if (jObject.has("libVersion") && !jObject.getString("libVersion").isEmpty()) {
            libVersion = jObject.getString("libVersion");
        }

        if (jObject.has("patchAssest_version") && !jObject.getString("patchAssest_version").isEmpty()) {
            patchAssetsVersion = jObject.getString("patchAssest_version");
        }
        // Only the exact text "true" enables this; "1" or "True" leave it false.
        if (jObject.has("ApkAssest") && !jObject.getString("ApkAssest").isEmpty()) {
            isApkAssetsEnabled = jObject.getString("ApkAssest").equals("true");
        }
    }

}
