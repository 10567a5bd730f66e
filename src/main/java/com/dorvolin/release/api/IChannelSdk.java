/*
 * Contract that every channel adapter fulfils. It covers application set-up, init with a
 * ChannelCallback, login and logout, payment, role data upload, exit and channel details. Through
 * ILifecycle it also covers the activity events, so an adapter must implement all of them.
 */
package com.dorvolin.release.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dorvolin.release.bean.OrderParam;
import com.dorvolin.release.bean.PayParam;
import com.dorvolin.release.bean.RoleParam;
import com.dorvolin.release.lifecycle.ILifecycle;

/**
 * A channel SDK adapter, loaded by the class name the release config gives.
 */
public interface IChannelSdk extends ILifecycle {

    void initApplication(Application application);

    void attachBaseContext(Application application);

    /**
     * The callback passed here is the adapter's route for reporting channel results back to the
     * SDK.
     */
    void init(Activity activity, ChannelCallback callback);

    void login(Activity activity);

    void logout(Activity activity);

    /**
     * true when the channel handles the exit itself.
     */
    boolean exit(Activity activity);

    void pay(Activity activity, OrderParam orderParam);

    void uploadUserData(Activity activity, RoleParam roleParam);

    /**
     * Builds the OrderParam form that pay takes from the game's PayParam.
     */
    OrderParam createOrderParam(PayParam payParam);

    String getChannelId(Context context);

    String getChannelExtraInfo(Context context);
}
