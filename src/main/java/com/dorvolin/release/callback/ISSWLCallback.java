/*
 * Game-facing callbacks for init, login, logout, pay and exit. Failures carry a message, a
 * successful login carries a LoginResult, and logout carries only a success flag.
 */
package com.dorvolin.release.callback;

import com.dorvolin.release.bean.LoginResult;

/**
 * Results of the unified SDK that reach the game.
 */
public interface ISSWLCallback {

    void onInitSuccess();

    void onInitFail(String msg);

    void onLoginSuccess(LoginResult result);

    void onLoginFail(String msg);

    void onLogout(boolean success);

    void onPaySuccess();

    void onPayFail(String msg);

    void onGameExit();

    void onChannelExit();
}
