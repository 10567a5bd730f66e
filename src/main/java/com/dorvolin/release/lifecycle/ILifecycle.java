/*
 * Activity events that the SDK relays, each passed together with the activity it concerns. The
 * interface declares no defaults, so implementers must supply every method, even an empty one.
 */
package com.dorvolin.release.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity events the SDK and its channels take part in.
 */
public interface ILifecycle {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onDestroy(Activity activity);

    void onLaunchCreate(Activity activity);

    void onLaunchNewIntent(Activity activity, Intent intent);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    /**
     * Takes the request code and result arrays of a permission request as Android delivers them.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
