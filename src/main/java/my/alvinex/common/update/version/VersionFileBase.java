/*
 * Base for a version record kept in a file named versionFileName inside basePath; subclasses
 * supply parse, and getAppVersion reports the installed app's versionName.
 */
package my.alvinex.common.update.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import com.dorvolin.release.util.Logger;

public abstract class VersionFileBase {
    protected File file;
    protected Context context;
    private String versionFileName = "versionFile";

    public abstract void parse();

    public VersionFileBase(Context context, String versionFileName, String basePath) {
        this.context = context;
        this.versionFileName = versionFileName;
        file = new File(basePath, this.versionFileName);
        // parse runs inside this constructor, before any subclass field initializers or
        // constructor body, so it can rely only on file and context.
        parse();
    }

    /**
     * 获取App自身版本号，获取失败时返回空字符串
     */
    public String getAppVersion() {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("应用内置版本号获取失败", e);
            return "";
        }
        return info.versionName;
    }
}
