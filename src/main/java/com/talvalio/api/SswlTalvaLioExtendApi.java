/*
 * Provides a lazily created singleton facade whose methods pass their arguments unchanged to
 * static methods of ChannelSdkContext or SdkFunction. Activity launches and touch dispatch go to
 * ChannelSdkContext. Cancellation, account switching and the switch-support check go to
 * SdkFunction, and only isSupportAccountSwitch returns a value. The facade keeps no state of its
 * own, so every call behaves like a direct call to those classes.
 */
package com.talvalio.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.talvalio.sdk.ChannelSdkContext;
import com.talvalio.sdk.SdkFunction;

import org.json.JSONObject;

public class SswlTalvaLioExtendApi {

    private static SswlTalvaLioExtendApi instance;

    private SswlTalvaLioExtendApi() {}

    /**
     * The first check skips the lock once the instance exists; the second check, inside the lock,
     * stops two threads racing on the first call from each creating an object.
     */
    public static SswlTalvaLioExtendApi getInstance() {
        if (instance == null) {
            synchronized (SswlTalvaLioExtendApi.class) {
                if (instance == null) {
                    instance = new SswlTalvaLioExtendApi();
                }
            }
        }
        return instance;
    }


    public void startActivity(Activity act, Intent intent) {
        ChannelSdkContext.startActivity(act, intent);
    }

    public void startActivity(Activity act, Intent intent, Bundle opts) {
        ChannelSdkContext.startActivity(act, intent, opts);
    }

    public void startActivityForResult(Activity act, Intent intent, int requestCode) {
        ChannelSdkContext.startActivityForResult(act, intent, requestCode);
    }

    public void startActivityForResult(Activity act, Intent intent, int requestCode, Bundle opts) {
        ChannelSdkContext.startActivityForResult(act, intent, requestCode, opts);
    }

    public void dispatchTouchEvent(Activity act, MotionEvent ev) {
        ChannelSdkContext.dispatchTouchEvent(act, ev);
    }
    public void openCancellation(Activity context, JSONObject jsonObject){
        SdkFunction.openCancellation(context,jsonObject);
    }
    public void accountSwitch(Context context){
        SdkFunction.accountSwitch(context);
    }
    public boolean isSupportAccountSwitch(){
        return SdkFunction.isSupportAccountSwitch();
    }
}
