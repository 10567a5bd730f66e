/*
 * Keeps the local versions of three update parts (assets, dex and native libraries) in
 * WBVersion.txt, each a VersionRecord written out as a string under its own key. parse loads them,
 * first creating the file with app-version defaults when it is missing, and drops all three back
 * to the app version when the build is newer than any of them. The other methods test the records'
 * ready, background and verified flags and write the file back through saveConfig.
 */
package my.alvinex.common.version.loader;

import android.content.Context;

import my.alvinex.common.version.VersionRecord;
import my.alvinex.common.update.version.VersionFileBase;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.FileCopier;
import com.dorvolin.release.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConfig extends VersionFileBase {
    public VersionRecord assetsInfo;
    public VersionRecord libSoInfo;
    public VersionRecord dexInfo;

    public UpdateConfig(Context context) {
        super(context, "WBVersion.txt", CommonUtils.getVersionDirPath(context));

    }

    @Override
    public void parse() {
        // A missing file is first written with defaults, so the read below has something to load.
        if (!file.exists()) {
            resetAll();
            saveConfig();
        }
        // An entry the file lacks (an older build wrote it) keeps the app version.
        resetAll();
        JSONObject json = FileCopier.readJson(file);
        try {
            if (json.has("AssetsVersionInfo")) {
                assetsInfo = new VersionRecord(json.getString("AssetsVersionInfo"));
            }
            if (json.has("DexVersionInfo")) {
                dexInfo = new VersionRecord(json.getString("DexVersionInfo"));
            }
            if (json.has("LibSoVersionInfo")) {
                libSoInfo = new VersionRecord(json.getString("LibSoVersionInfo"));
            }
        } catch (JSONException e) {
            Logger.error("本地配置解析失败", e);
        }
        String buildVersion = getAppVersion();
        // If the build is newer than any one part, all three reset, e.g. app 2.0.0 with dex 1.9.0;
        // this happens in memory only and is not saved here.
        if (CommonUtils.compareVersion(buildVersion, assetsInfo.version) > 0
                || CommonUtils.compareVersion(buildVersion, dexInfo.version) > 0
                || CommonUtils.compareVersion(buildVersion, libSoInfo.version) > 0
        ) {
            resetAll();
        }
    }

    /**
     * The dex record is not checked here.
     */
    public boolean isAllReady() {
        return assetsInfo.isReady && libSoInfo.isReady;
    }

    public void saveConfig() {
        JSONObject json = new JSONObject();
        try {
            json.put("AssetsVersionInfo", assetsInfo.serialize());
            json.put("DexVersionInfo", dexInfo.serialize());
            json.put("LibSoVersionInfo", libSoInfo.serialize());
        } catch (JSONException e) {
            Logger.error("本地配置存储失败", e);
        }
        context.getExternalCacheDir();
        FileCopier.writeString(json.toString(), file);
    }

    /** True when a part came by the background download; it is put in use at the next launch. */
    public boolean isBackgroundMode() {
        return assetsInfo.background || libSoInfo.background;
    }

    /** Called after the launch has put the downloaded parts in use. */
    public void reset() {
        assetsInfo.background = false;
        libSoInfo.background = false;
        saveConfig();
    }

    public void saveIfVerified() {
        // Writes only when all three parts, dex included, are verified; otherwise nothing is
        // saved.
        if (this.assetsInfo.isVerified() && this.dexInfo.isVerified() && this.libSoInfo.isVerified()) {
            saveConfig();
        }
    }
    /**
     * New records all set to the current app version; nothing is written until saveConfig.
     */
    public void resetAll() {
        assetsInfo = new VersionRecord();
        assetsInfo.setVersion(getAppVersion());

        dexInfo = new VersionRecord();
        dexInfo.setVersion(getAppVersion());

        libSoInfo = new VersionRecord();
        libSoInfo.setVersion(getAppVersion());
    }


}
