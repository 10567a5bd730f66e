package com.jw.sdk;

import android.app.Application;

/**
 * Stand-in for the channel SDK's application base class (the channel SDK is a sign-in and billing
 * service that the app receives from the channel). The SDK itself starts from
 * {@link com.talvalio.sdk.ChannelSdk#init(Application)}.
 */
public class TalvaLioApplication extends Application {
}
