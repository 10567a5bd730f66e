/*
 * Builds the paths of patch files and directories inside the app's private storage, each through
 * Context.getDir, which creates the named directory when it is absent. Everything under
 * "assest_patch" is grouped by the package name from CommonUtils.getAppPackage, in subfolders with
 * the suffixes -1, -Cache and -2. These methods only compute strings and never create those
 * subfolders.
 */
package my.alvinex.common.settings;

import android.content.Context;

import my.alvinex.common.util.CommonUtils;

public class PatchPaths {
    public static String getDexPatchDir(Context context) {
        return context.getDir("dex_patch", Context.MODE_PRIVATE).getPath();
    }

    public static String getOriginalResourceDir(Context context) {
        return context.getDir("original_resource", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getOriginalBinDir(Context context) {
        // Ends with a slash, so callers can append a file name directly.
        return getOriginalResourceDir(context) + "/assets/bin/";
    }

    public static String getBaseApkPath(Context context) {
        // The base, cache and download-cache APKs all sit in the same package-named "-1" folder,
        // next to the lib folder from getPatchLibDir.
        return context.getDir("assest_patch", Context.MODE_PRIVATE).getPath() + "/" + CommonUtils.getAppPackage(context) + "-1/base.apk";
    }

    public static String getBaseCachePath(Context context) {
        return context.getDir("assest_patch", Context.MODE_PRIVATE).getPath() + "/" + CommonUtils.getAppPackage(context) + "-1/baseCache.apk";
    }

    public static String getDownloadCachePath(Context context) {
        return context.getDir("assest_patch", Context.MODE_PRIVATE).getPath() + "/" + CommonUtils.getAppPackage(context) + "-1/baseDownCache.apk";
    }

    public static String getPatchLibDir(Context context, String app) {
        return context.getDir("assest_patch", Context.MODE_PRIVATE).getPath() + "/" + CommonUtils.getAppPackage(context) + "-1/lib";
    }

    public static String getCacheLibDir(Context context, String app) {
        return context.getDir("assest_patch", Context.MODE_PRIVATE).getPath() + "/" + CommonUtils.getAppPackage(context) + "-Cache/lib";
    }

    public static String getAssetPatchLib2Dir(Context context, String app) {
        return context.getDir("assest_patch", Context.MODE_PRIVATE).getPath() + "/" + CommonUtils.getAppPackage(context) + "-2/lib";
    }
}
