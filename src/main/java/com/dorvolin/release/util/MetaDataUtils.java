/*
 * Reads values that the app's manifest declares as application meta-data, by fetching
 * ApplicationInfo with GET_META_DATA and looking the key up in its metaData bundle.
 */
package com.dorvolin.release.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class MetaDataUtils {
    /**
     * Returns null for a null context, an empty key, or a missing manager, info or bundle, but ""
     * when the lookup throws, such as when the package is not found.
     */
    public static String getMetaDataString(Context app, String key) {
        if (app == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String result = "";
        try {
            PackageManager packageManager = app.getPackageManager();
            if (packageManager == null) {
                return null;
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    app.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return null;
            }
            Bundle b = applicationInfo.metaData;
            if (b == null) {
                return null;
            }
            // Bundle.getString gives null when the key is absent or its value is not a string,
            // such as a numeric meta-data entry.
            result = b.getString(key);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Every failure, and an absent or non-integer key, give 0, so a stored 0 cannot be told apart
     * from a missing value.
     */
    public static int getMetaDataInt(Context app, String key) {
        int result = 0;
        if (app == null || TextUtils.isEmpty(key)) {
            return result;
        }
        try {
            PackageManager packageManager = app.getPackageManager();
            if (packageManager == null) {
                return 0;
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    app.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return 0;
            }
            Bundle b = applicationInfo.metaData;
            if (b == null) {
                return 0;
            }
            result = b.getInt(key, 0);
        } catch (Exception e) {

        }
        return result;
    }
}
