package com.talvalio.sdk;

import java.util.HashMap;

/**
 * Stand-in for the channel SDK's result listener (the channel SDK is a sign-in and billing service
 * that the app receives from the channel). Codes: 0 signed in, 1/2 role report done/failed,
 * 3 paid, 4 notice.
 */
public interface ChannelSdkListener {

    void onResult(int code, String message, HashMap<String, Object> data);
}
