/*
 * Application-wide activity listener that passes every activity event through GameActivityChecker.
 * Only the game activity's start, resume, pause, stop and destroy reach the SswlUnifySdkApi
 * instance. Create and save-state events are received but dropped. Android delivers these
 * callbacks only after the listener is registered with the Application, so nothing reaches the SDK
 * before that.
 */
package com.dorvolin.release.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorvolin.release.SswlUnifySdkApi;
import com.dorvolin.release.constant.GameActivityChecker;

/**
 * Forwards start, resume, pause, stop and destroy of the game activity (the one passed to init) to
 * the SDK; the game activity does not forward these itself.
 */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Every other activity is skipped, so the SDK sees only the game activity's events.
        if (GameActivityChecker.isGameActivity(activity)) {
            SswlUnifySdkApi.getInstance().onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (GameActivityChecker.isGameActivity(activity)) {
            SswlUnifySdkApi.getInstance().onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (GameActivityChecker.isGameActivity(activity)) {
            SswlUnifySdkApi.getInstance().onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (GameActivityChecker.isGameActivity(activity)) {
            SswlUnifySdkApi.getInstance().onStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroy is relayed like the other events, so the SDK's cleanup for the game activity
        // runs from here.
        if (GameActivityChecker.isGameActivity(activity)) {
            SswlUnifySdkApi.getInstance().onDestroy(activity);
        }
    }
}
