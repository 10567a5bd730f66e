package com.talvalio.sdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.talvalio.sdk.SdkFunction;
import com.talvalio.sdk.url.ApiUrls;
import com.talvalio.server.LogStore;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final AtomicInteger handedOn = new AtomicInteger();
    private Thread.UncaughtExceptionHandler before;
    private LogStore store;

    @Before
    public void setUp() throws Exception {
        store = new LogStore(0);
        ApiUrls.httpCodeUrl = store.url("http-code");
        CrashHandler.handled = false;
        SdkFunction.logout();
        before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.incrementAndGet());
        CrashHandler.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        store.stop();
    }

    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join(15000);
    }

    /** Before sign-in there is no user, and the previous handler runs once. */
    @Test
    public void crashIsReportedThenHandedOnOnce() throws Exception {
        crash("boom");
        JSONObject log = store.logs.get("http-code").get(0);
        assertEquals("", log.getString("user_id"));
        assertEquals("1001", log.getString("game_appid"));
        assertEquals("1", log.getString("channel_id"));
        assertEquals("1", log.getString("package_id"));
        assertEquals(Build.MODEL, log.getString("ua"));
        assertTrue(log.getString("exceptionInfo").contains("IllegalStateException: boom"));
        assertEquals(1, handedOn.get());
    }

    /** A second install keeps handing on to the previous handler. */
    @Test
    public void signedInUserIsReportedAndALaterCrashIsOnlyHandedOn() throws Exception {
        CrashHandler.install(RuntimeEnvironment.getApplication());
        SdkFunction.login(null);
        crash("first");
        crash("second");
        assertEquals(1, store.logs.get("http-code").size());
        assertEquals(SdkFunction.getLoginData().get("uid"), store.logs.get("http-code").get(0).getString("user_id"));
        assertEquals(2, handedOn.get());
    }
}
