package my.alvinex.common;

import android.os.Bundle;

import my.alvinex.common.base.UnityUpdate;

/**
 * The game activity's base: the calls the game makes for sign-in, pay and role reports, which
 * the app implements with its SDK. onCreate sets up the device listeners and then the SDK.
 */
public abstract class MainActivityBase extends UnityUpdate {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initOnCreate();
    }

    public abstract void initOnCreate();

    /** The player asks to cancel the account; the app signs out and opens the page. */
    public void CancelPlayerAccount() {
    }

    public abstract void login();

    public abstract void login(String param);

    public abstract void logoutAccount();

    public abstract void changeAccount();

    public abstract void logout();

    public abstract void pay(String paramData);

    public abstract void submitExtendData(String paramData);

    public abstract int getApkPlatformID();

    public abstract int getApkChannelID();
}
