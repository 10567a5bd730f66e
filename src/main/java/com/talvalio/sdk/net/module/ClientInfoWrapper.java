package com.talvalio.sdk.net.module;

import android.content.Context;

import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.utils.DeviceInfo;

import org.json.JSONObject;

/** The client-info header sent with the SDK's requests. */
public final class ClientInfoWrapper {

    /** JSON with the app's package and version name and the device model. */
    public static String getHeader(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("package", context.getPackageName());
            info.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            info.put("model", DeviceInfo.instance(context).getDeviceModel());
        } catch (Exception e) {
            Logger.dev().e("client info: " + e);
        }
        return info.toString();
    }
}
