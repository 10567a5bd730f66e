/*
 * The constructor first clears what earlier runs left in static state, then starts three local
 * servers (update, SDK and log) and points the app's settings at them. agreed and launch then
 * start the app, and step, runUntil or startToGame move it forward until stop ends everything.
 * controllers holds the activities still alive, driven through their lifecycle. screens keeps
 * every activity ever started, finished ones included, for lookups by class.
 */
package com.alvinex.rxsgyc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.dorvolin.release.util.ReleaseConfig;
import com.dorvolin.server.SdkServer;
import com.talvalio.sdk.url.ApiUrls;
import com.talvalio.server.LogStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import my.alvinex.common.bridge.ActivityRouter;
import my.alvinex.common.loading.LoadingScreen;
import my.alvinex.common.settings.ErrorState;
import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.updateui.ActivityGuard;
import my.alvinex.common.updateui.HotUpdateState;
import my.alvinex.common.updateui.UpdateWindow;
import my.alvinex.server.UpdateServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as a device does, against the local replacements of its
 * servers: the application from the manifest (Robolectric makes it), then the launcher activity;
 * each activity the app starts is created in turn, and one that finishes is destroyed. The main
 * looper runs in steps while the background threads run for real. Used by StartApp (the README's
 * start command) and by the tests, which give port 0 (a free port) to each server.
 */
public class AppStarter {
    /** The classes that keep the update flow's state in static fields. */
    private static final Class<?>[] STATE = {GlobalConfig.class, ErrorState.class, HotUpdateState.class, ActivityRouter.class,
            UpdateController.class, UpdateWindow.class, ActivityGuard.class, LoadingScreen.class};

    /** What this test's application start set (HTApplication.attachBaseContext, EngineBootstrap.init). */
    private static final List<String> SET_AT_START = Arrays.asList("platformId", "patchMode", "cpuAbi");

    /**
     * Sets the flow's static state back to its first values, read from the copies of those classes
     * outside Robolectric's sandbox, which no run touches; what the application start set stays.
     */
    private static void resetState() {
        try {
            for (Class<?> c : STATE) {
                // Passing true runs the static initialisers, so the pristine fields hold their
                // first values.
                Class<?> pristine = Class.forName(c.getName(), true, ClassLoader.getSystemClassLoader());
                for (Field f : c.getDeclaredFields()) {
                    // Final statics are left out because they can't be set, and so are the fields
                    // the application start sets.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && !(c == GlobalConfig.class && SET_AT_START.contains(f.getName()))) {
                        Field first = pristine.getDeclaredField(f.getName());
                        f.setAccessible(true);
                        first.setAccessible(true);
                        f.set(null, first.get(null));
                    }
                }
            }
            // FileProvider keeps each authority's folders from its first use; each test has new ones
            Field providerRoots = FileProvider.class.getDeclaredField("sCache");
            // sCache is a private static field of FileProvider, reached by reflection; clearing it
            // makes the next use read this run's folders.
            providerRoots.setAccessible(true);
            ((Map<?, ?>) providerRoots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // Any missing field or class here is a setup error, raised unchecked.
            throw new IllegalStateException(e);
        }
    }

    public final UpdateServer updateServer;
    public final SdkServer sdkServer;
    public final LogStore logStore;
    /** The update server's CDN folder. */
    public final File cdn;
    /** Every activity started, in order. */
    public final List<Activity> screens = new ArrayList<>();
    /**
     * The activities still alive, in start order; step removes those that have finished.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * The application Robolectric built from the manifest for this run.
     */
    public final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the servers, the update server with a config that asks for no update. With port 0
     * (tests) the app's settings are pointed at the server (GlobalConfig.configUrl, the unified
     * SDK's serverUrl); otherwise the app reads its own (raw/url, sswl_release_config.json). The
     * channel's log URLs (ApiUrls) are pointed at the log store.
     */
    public AppStarter(int updatePort, int sdkPort, int logPort) throws IOException {
        // Timers are ended before the reset, so none left by an earlier starter acts on the state
        // being reset.
        UpdateWindow.getInstance().cancelTimers();
        resetState();
        // A new temporary CDN folder for each starter, given to the update server.
        cdn = Files.createTempDirectory("cdn").toFile();
        updateServer = new UpdateServer(updatePort, cdn);
        updateServer.config = updateServer.upToDateConfig("1.0.0");
        if (updatePort == 0) {
            GlobalConfig.configUrl = updateServer.configUrl();
        }
        sdkServer = new SdkServer(sdkPort);
        // loadConfig runs first, so the serverUrl set next replaces what it read; a non-zero SDK
        // port sets it to null.
        ReleaseConfig.loadConfig(app);
        try {
            Field serverUrl = ReleaseConfig.class.getDeclaredField("serverUrl");
            serverUrl.setAccessible(true);
            serverUrl.set(null, sdkPort == 0 ? sdkServer.url() : null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        logStore = new LogStore(logPort);
        ApiUrls.httpCodeUrl = logStore.url("http-code");
        ApiUrls.roleInfoUrl = logStore.url("role-info");
        // the battery state, which a device keeps as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100).putExtra("temperature", 312));
    }

    /** Ports 0: servers on free ports. */
    public static AppStarter onFreePorts() throws IOException {
        return new AppStarter(0, 0, 0);
    }

    /** The player agreed to the privacy terms on an earlier launch. */
    public AppStarter agreed() {
        // commit writes at once, so the value is stored before launch reads it.
        app.getSharedPreferences("conf", Context.MODE_PRIVATE).edit().putString("ProtectionAgreement", "1").commit();
        return this;
    }

    /** Taps the app's icon: the launcher activity of the manifest. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity the package manager finds for the launcher intent; an app
        // without one fails here with an exception.
        main.setClassName(app, app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        return start(main);
    }

    /**
     * Either hands the intent to a running singleTask instance, or builds a new activity and runs
     * it through setup; only new activities join controllers and screens.
     */
    private Activity start(Intent intent) {
        try {
            // a running singleTask activity (manifest) gets the intent, and the activities above it finish
            if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                // Only a running instance that is not finishing takes the intent; when there is
                // none, a new one is built as for other launch modes.
                for (ActivityController<? extends Activity> running : controllers) {
                    if (running.get().getClass().getName().equals(intent.getComponent().getClassName()) && !running.get().isFinishing()) {
                        for (ActivityController<? extends Activity> above : controllers.subList(controllers.indexOf(running) + 1, controllers.size())) {
                            // finish only marks these activities; step destroys them later.
                            above.get().finish();
                        }
                        return running.newIntent(intent).get();
                    }
                }
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the new activity through create, start and resume, so it is visible
            // when returned.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            screens.add(controller.get());
            return controller.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            // A class in the intent that can't be loaded or isn't in the manifest stops the run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper for 50 ms, starts the activities the app started (others, like the
     * installer's, are left) and destroys those that finished.
     */
    public void step() {
        // Runs the main looper's tasks that fall due within 50 ms of its simulated clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            // Five real ms let background threads, such as downloads, make progress and post their
            // results before the looper runs again.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drains every recorded start; intents for other packages or with no component are
        // dropped.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
            }
        }
        // Iterates a copy, since finished controllers are removed from the list during the loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing()) {
                controllers.remove(controller);
                // Takes a finished activity through the rest of its lifecycle.
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * The player comes back to that activity from the other app's screen (settings, installer) it
     * started for a result: it stops, then restarts with the result and resumes.
     */
    public void comeBack(Activity activity, int resultCode) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                // Takes the request the activity recorded for a result, so the result goes back
                // with the same request.
                Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
                // pause, stop and restart mirror leaving for the other screen; the result arrives
                // before resume, as it does on a device.
                controller.pause().stop().restart();
                shadowOf(activity).receiveResult(request, resultCode, null);
                controller.resume();
            }
        }
    }

    /** Steps until done says so, or the time (real ms) is up; gives done's last answer. */
    public boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // done is checked before each step, so a condition that is already true returns at once.
        // Each step sleeps 5 real ms, so 30000 ms allow at most 6000 steps.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** The newest activity of that class started, or null. */
    public <T extends Activity> T screen(Class<T> type) {
        // Searches from the newest, and isInstance also matches subclasses of type.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (type.isInstance(screens.get(i))) {
                return type.cast(screens.get(i));
            }
        }
        return null;
    }

    /** The app started to the game screen: agreed earlier, launched, the flow run to MainActivity. */
    public MainActivity startToGame() {
        agreed().launch();
        // Thirty real seconds for the whole flow; the message lists every screen started, finished
        // ones too.
        if (!runUntil(() -> screen(MainActivity.class) != null, 30000)) {
            throw new AssertionError("the game screen did not start; screens: " + screens);
        }
        return screen(MainActivity.class);
    }

    /** The messages the game received, as the Unity stand-in logged them: "object.method(message)". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Only INFO entries of the tag Unity count; other levels are left out.
            if (item.type == Log.INFO) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /** Ends the activities that still run, the flow's timers and the servers. */
    public void stop() {
        // Destroys the activities still in controllers, which can include ones that finished after
        // the last step.
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        UpdateWindow.getInstance().cancelTimers();
        updateServer.stop();
        sdkServer.stop();
        logStore.stop();
    }
}
