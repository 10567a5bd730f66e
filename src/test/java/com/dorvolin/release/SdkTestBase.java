/*
 * Shared JUnit fixture for Robolectric tests of the SDK. Before each test it starts an SdkServer
 * and a LogStore on OS-chosen ports (port 0) and calls loadConfig. It then writes the server's URL
 * into ReleaseConfig's private static serverUrl by reflection, aims the ApiUrls role-info and
 * http-code URLs at the log store, and calls initApplication. Subclasses call startGame before
 * login, because login needs the activity that startGame creates. The callback records what the
 * SDK reports into events or loginResult, and await pumps the main looper while request threads
 * finish, so callbacks posted to the main thread are seen.
 */
package com.dorvolin.release;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dorvolin.release.bean.LoginResult;
import com.dorvolin.release.callback.ISSWLCallback;
import com.dorvolin.release.util.ReleaseConfig;
import com.dorvolin.release.util.UserPrefs;
import com.dorvolin.server.SdkServer;
import com.talvalio.sdk.url.ApiUrls;
import com.talvalio.server.LogStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the SDK server replacement and the channel's log store on free ports, points the release
 * config's serverUrl and the channel's log URLs at them and runs initApplication, as the
 * application does.
 */
public abstract class SdkTestBase {

    protected SdkServer server;
    protected LogStore logStore;
    protected Application app;
    protected ActivityController<Activity> game;
    protected Activity activity;
    /**
     * Set by onLoginSuccess instead of being added to events; login waits until it is non-null,
     * and JUnit builds a fresh instance for each test.
     */
    protected LoginResult loginResult;
    /** What the game heard, e.g. "logout:true", "paySuccess", "payFail:...". */
    protected final List<String> events = new ArrayList<>();

    protected final ISSWLCallback callback = new ISSWLCallback() {
        @Override public void onInitSuccess() { events.add("initSuccess"); }
        @Override public void onInitFail(String msg) { events.add("initFail:" + msg); }
        @Override public void onLoginSuccess(LoginResult result) { loginResult = result; }
        @Override public void onLoginFail(String msg) { events.add("loginFail:" + msg); }
        @Override public void onLogout(boolean success) { events.add("logout:" + success); }
        @Override public void onPaySuccess() { events.add("paySuccess"); }
        @Override public void onPayFail(String msg) { events.add("payFail:" + msg); }
        @Override public void onGameExit() { events.add("gameExit"); }
        @Override public void onChannelExit() { events.add("channelExit"); }
    };

    @Before
    public void startSdk() throws Exception {
        server = new SdkServer(0);
        app = RuntimeEnvironment.getApplication();
        // The reflective write comes after loadConfig so that the local server's URL is the value
        // in place when initApplication runs.
        ReleaseConfig.loadConfig(app);
        Field serverUrl = ReleaseConfig.class.getDeclaredField("serverUrl");
        serverUrl.setAccessible(true);
        serverUrl.set(null, server.url());
        logStore = new LogStore(0);
        ApiUrls.roleInfoUrl = logStore.url("role-info");
        ApiUrls.httpCodeUrl = logStore.url("http-code");
        SswlUnifySdkApi.getInstance().initApplication(app);
    }

    @After
    public void stopServer() {
        server.stop();
        logStore.stop();
    }

    /** Creates the game activity and runs init until the activation is stored. */
    protected void startGame() throws Exception {
        game = Robolectric.buildActivity(Activity.class).create();
        activity = game.get();
        SswlUnifySdkApi.getInstance().init(activity, callback);
        // init returns before its request completes; an activation count above zero shows the init
        // response was handled.
        await(() -> UserPrefs.getActiveCount(app) > 0);
    }

    protected void login() throws Exception {
        SswlUnifySdkApi.getInstance().login(activity);
        await(() -> loginResult != null);
    }

    /** Runs the main looper until done holds (requests run on real threads). */
    protected static void await(Callable<Boolean> done) throws Exception {
        // Deadline of 20 seconds. Each pass idles the main looper, then sleeps 5 ms so background
        // request threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
