package com.talvalio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.talvalio.sdk.manager.ChannelSdkManager;

import java.util.HashMap;

/**
 * Stand-in for the channel SDK's activity context (the channel SDK is a sign-in and billing
 * service that the app receives from the channel): keeps the result listener and the top
 * activity, and starts the activities it is handed.
 */
public final class ChannelSdkContext {

    private static ChannelSdkListener listener;

    public static void init(Activity activity, ChannelSdkListener sdkListener) {
        listener = sdkListener;
        top(activity);
    }

    /** Reports a result to the listener on the main thread. */
    static void report(final int code, final String message, final HashMap<String, Object> data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(code, message, data);
                }
            }
        });
    }

    private static void top(Activity activity) {
        ChannelSdkManager.getInstance().setTopContext(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        top(activity);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        top(activity);
    }

    public static void onStart(Activity activity) {
        top(activity);
    }

    public static void onRestart(Activity activity) {
        top(activity);
    }

    public static void onResume(Activity activity) {
        top(activity);
    }

    public static void onPause(Activity activity) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        top(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        top(activity);
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        if (ChannelSdkManager.getInstance().getTopContext() == activity) {
            ChannelSdkManager.getInstance().setTopContext(activity.getApplicationContext());
        }
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        activity.startActivity(intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }

    public static void dispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
