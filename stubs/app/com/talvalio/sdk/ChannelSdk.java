package com.talvalio.sdk;

import android.app.Activity;
import android.app.Application;

import com.talvalio.sdk.crash.CrashHandler;
import com.talvalio.sdk.manager.ChannelSdkManager;

/**
 * Stand-in for the channel SDK's entry point (the channel SDK is a sign-in and billing service
 * that the app receives from the channel).
 */
public final class ChannelSdk {

    private static final ChannelSdk instance = new ChannelSdk();

    public static ChannelSdk getInstance() {
        return instance;
    }

    /** Start-up for the whole application: installs the crash reporter. */
    public void init(Application application) {
        ChannelSdkManager.getInstance().setTopContext(application);
        CrashHandler.install(application);
    }

    /** Binds the game activity, which becomes the top activity. */
    public void initMainActivity(Activity activity) {
        ChannelSdkManager.getInstance().setTopContext(activity);
    }
}
