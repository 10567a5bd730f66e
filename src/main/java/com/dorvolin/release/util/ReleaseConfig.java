/*
 * Loads the release settings from a JSON file in the app's assets and caches them in static
 * fields. Each getter returns its cached value, and while that value is empty it calls loadConfig.
 * loadConfig parses the asset once into config and then copies packageId, channelClassName and
 * serverUrl from its unify object.
 */
package com.dorvolin.release.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseConfig {

    private static String configText;
    private static JSONObject config;
    private static String packageId;
    private static String channelClassName;
    private static String serverUrl;

    public static String getPackageId(Context context){
        if(TextUtils.isEmpty(packageId)){
            loadConfig(context);
        }
        return packageId;
    }

    /**
     * Decodes with the platform default charset in 256-character chunks; a missing asset is logged
     * and gives "", and an error mid-read returns the part read so far.
     */
    public static String readAsset(Context context, String fileName){
        String content = "";
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            InputStreamReader reader = new InputStreamReader(inputStream);
            char[] buffer = new char[256];
            int charread;
            while ((charread = reader.read(buffer)) > -1) {
                content += new String(buffer, 0, charread);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("sswl_sdk","assets目录找不到："+fileName);
        } finally {
            IoUtils.close(inputStream);
        }
        return content;
    }

    public static String getChannelClassName(Context context){
        if(TextUtils.isEmpty(channelClassName)){
            loadConfig(context);
        }
        return channelClassName;
    }

    /**
     * The SDK server's address (scheme, host and port) that request URLs are built on.
     */
    public static String getServerUrl(Context context){
        if(TextUtils.isEmpty(serverUrl)){
            loadConfig(context);
        }
        return serverUrl;
    }

    public static void loadConfig(Context context) {
        String fileName = "sswl_release_config.json";
        try {
            // The parse happens only once; if the asset is missing, new JSONObject("") throws,
            // config stays null and the next getter call tries again.
            if (config == null) {
                configText = readAsset(context, fileName);
                config = new JSONObject(configText);
            }
            JSONObject jsonObject = config.optJSONObject("unify");
            if (jsonObject != null) {
                // optString gives "" for a missing key, so a getter whose key is absent reloads on
                // every call.
                packageId = jsonObject.optString("packageId");
                channelClassName = jsonObject.optString("channelClassName");
                serverUrl = jsonObject.optString("serverUrl");
            }else {
                Logger.error("sswl_sdk","sswl_unify_config.json没有unify节点");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
