package com.talvalio.sdk;

import android.app.Activity;
import android.content.Context;

import com.talvalio.sdk.callback.ExitListener;
import com.talvalio.sdk.callback.UploadService;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.role.RoleManager;
import com.talvalio.sdk.role.RoleManagerListener;
import com.talvalio.sdk.role.RoleUploader;
import com.talvalio.sdk.url.ApiUrls;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the channel SDK's business API (the channel SDK is a sign-in and billing service
 * that the app receives from the channel). Sign-in signs in a stand-in account; billing records
 * each order and answers unpaid; nothing here pays one.
 */
public final class SdkFunction {

    /** Orders handed to pay() and not paid, by order id. */
    public static final Map<String, HashMap<String, Object>> unpaidOrders = new LinkedHashMap<>();

    /** What the last openCancellation() was given. */
    public static JSONObject cancellation;

    public static void login(Activity activity) {
        String id = UUID.randomUUID().toString().replace("-", "");
        ChannelSdkManager.getInstance().setUserInfo(
                new ChannelSdkManager.UserInfo(id.substring(0, 12), id));
        ChannelSdkContext.report(0, "login success", null);
    }

    /** token and uid of the signed-in user; empty when nobody is signed in. */
    public static Map<String, Object> getLoginData() {
        Map<String, Object> data = new HashMap<>();
        ChannelSdkManager.UserInfo user = ChannelSdkManager.getInstance().getUserInfo();
        if (user != null) {
            data.put("token", user.getToken());
            data.put("uid", user.getUid());
        }
        return data;
    }

    public static void pay(HashMap<String, Object> params) {
        unpaidOrders.put(String.valueOf(params.get("order")), params);
        ChannelSdkContext.report(4, "unpaid", params);
    }

    public static void uploadRole(Map<String, Object> roleInfo) {
        final RoleManagerListener log = new RoleManagerListener(new RoleManager());
        RoleUploader uploader = new RoleUploader();
        uploader.setUrl(ApiUrls.roleInfoUrl);
        uploader.upload(roleInfo, new UploadService.UploadListener<String>() {
            @Override
            public void onSuccess(String message) {
                log.onSuccess(message);
                ChannelSdkContext.report(1, message, null);
            }

            @Override
            public void onFailure(int code, String message) {
                log.onFailure(code, message);
                ChannelSdkContext.report(2, message, null);
            }
        });
    }

    /** This channel has no exit dialog of its own. */
    public static boolean isChannelExit() {
        return false;
    }

    public static void exit(ExitListener listener) {
        listener.onCancel();
    }

    public static void logout() {
        ChannelSdkManager.getInstance().setUserInfo(null);
    }

    public static String getChannelName() {
        return Configurationer.getInstance().getChannel_name();
    }

    public static void openCancellation(Activity activity, JSONObject data) {
        cancellation = data;
    }

    public static void accountSwitch(Context context) {
        logout();
    }

    public static boolean isSupportAccountSwitch() {
        return false;
    }
}
