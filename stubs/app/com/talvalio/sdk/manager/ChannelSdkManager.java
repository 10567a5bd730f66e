package com.talvalio.sdk.manager;

import android.content.Context;

/**
 * Stand-in for the channel SDK's session state (the channel SDK is a sign-in and billing service
 * that the app receives from the channel): the signed-in user and the top activity.
 */
public final class ChannelSdkManager {

    private static final ChannelSdkManager instance = new ChannelSdkManager();

    private UserInfo userInfo;

    private Context topContext;

    public static ChannelSdkManager getInstance() {
        return instance;
    }

    /** The signed-in user, or null before sign-in and after sign-out. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Context getTopContext() {
        return topContext;
    }

    public void setTopContext(Context topContext) {
        this.topContext = topContext;
    }

    public static final class UserInfo {

        private final String uid;

        private final String token;

        public UserInfo(String uid, String token) {
            this.uid = uid;
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }
    }
}
