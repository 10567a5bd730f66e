/*
 * Reads the local resource version from resVersion in Version.txt, falling back to the app version
 * when the file or the key is missing.
 */
package my.alvinex.common.version.loader;

import android.content.Context;

import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.update.version.VersionFileBase;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.FileCopier;
import com.dorvolin.release.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo extends VersionFileBase {

    public String localResVersion;

    public VersionInfo(Context context) {
        super(context, "Version.txt", CommonUtils.getVersionDirPath(context));
    }

    @Override
    public void parse() {
        if (!file.exists()) {
            localResVersion = GlobalConfig.appVersion;
        } else {
            JSONObject json = FileCopier.readJson(file);
            try {
                if (json.has("resVersion")) {
                    localResVersion = json.getString("resVersion");
                } else {
                    localResVersion = GlobalConfig.appVersion;
                }
            } catch (JSONException e) {
                Logger.error("本地配置解析失败", e);
            }
        }
    }
}
