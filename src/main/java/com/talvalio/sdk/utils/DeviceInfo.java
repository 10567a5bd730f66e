package com.talvalio.sdk.utils;

import android.content.Context;
import android.os.Build;

/** Facts about the device. */
public final class DeviceInfo {

    private static DeviceInfo instance;

    public static synchronized DeviceInfo instance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }
}
