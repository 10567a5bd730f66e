/*
 * Forwards each SDK API call, unchanged and with the same arguments, to a wrapped
 * SswlUnifySdkImpl, adding no logic, checks or threading of its own. Callers hold the
 * SswlUnifySdkApi type while the work happens in the wrapped object, so the implementation's null
 * checks, logging and channel dispatch apply here as they are.
 */
package com.dorvolin.release;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.dorvolin.release.bean.PayParam;
import com.dorvolin.release.bean.RoleParam;
import com.dorvolin.release.callback.ISSWLCallback;

public class SswlUnifySdkDelegate extends SswlUnifySdkApi {
    /**
     * Set once by the constructor and never reassigned here; a null impl makes every forwarded
     * call throw NullPointerException.
     */
    private SswlUnifySdkImpl impl;

    /**
     * Needs an implementation built elsewhere; SswlUnifySdkImpl's constructor is protected, so
     * only this package or a subclass can create one.
     */
    public SswlUnifySdkDelegate(SswlUnifySdkImpl impl) {
        this.impl = impl;
    }

    @Override
    public void attachBaseContext(Application application) {
        // The implementation's attachBaseContext has an empty body, so this call currently has no
        // effect.
        impl.attachBaseContext(application);
    }

    @Override
    public boolean exit(Activity activity) {
        // Passes back the channel's own answer; the implementation returns false when no channel
        // SDK has been loaded.
        return impl.exit(activity);
    }

    @Override
    public String getChannelExtraInfo(Context context) {
        return impl.getChannelExtraInfo(context);
    }

    @Override
    public String getChannelId(Context context) {
        return impl.getChannelId(context);
    }

    @Override
    public void init(Activity activity, ISSWLCallback callback) {
        // Needs initApplication to have succeeded first, or the implementation stores the callback
        // and then only logs and returns.
        impl.init(activity, callback);
    }

    @Override
    public void initApplication(Application application) {
        // Must run before the other calls: the implementation loads the channel SDK here, and
        // until that works most calls only log and return.
        impl.initApplication(application);
    }

    @Override
    public void login(Activity activity) {
        impl.login(activity);
    }

    @Override
    public void logout(Activity activity) {
        impl.logout(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        impl.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        impl.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onDestroy(Activity activity) {
        impl.onDestroy(activity);
    }

    @Override
    public void onLaunchCreate(Activity activity) {
        impl.onLaunchCreate(activity);
    }

    @Override
    public void onLaunchNewIntent(Activity activity, Intent intent) {
        impl.onLaunchNewIntent(activity, intent);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        impl.onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        impl.onPause(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        impl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        impl.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        impl.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        impl.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        impl.onStop(activity);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        impl.onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void pay(Activity activity, PayParam payParam) {
        impl.pay(activity, payParam);
    }

    @Override
    public void uploadUserData(Activity activity, RoleParam roleParam) {
        impl.uploadUserData(activity, roleParam);
    }
}
