/*
 * Exercises the unified SDK end to end through SswlUnifySdkApi, SswlUnifyExpandApi and GameApi,
 * using the SdkTestBase fixture. Each test gets a fresh server and log store, usually calls
 * startGame and then login, and drives one public call. It then checks what reached the
 * SdkServer's recorded requests, activations, users and role reports, the LogStore's logs, the
 * ChannelSdkManager singleton, UserPrefs and the callback's events. Error-path tests replace
 * ReleaseConfig's serverUrl with a local HttpServer, or count request threads.
 */
package com.dorvolin.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.dorvolin.release.api.GameApi;
import com.dorvolin.release.bean.PayParam;
import com.dorvolin.release.bean.RoleParam;
import com.dorvolin.release.bean.VerifyIdCardInfo;
import com.dorvolin.release.util.Logger;
import com.dorvolin.release.util.ReleaseConfig;
import com.dorvolin.release.util.UserPrefs;
import com.sun.net.httpserver.HttpServer;
import com.talvalio.sdk.manager.ChannelSdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

/** The unified SDK's jobs, from their public calls, against the server replacement and stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UnifySdkJobsTest extends SdkTestBase {

    /**
     * The same singleton the SDK drives, so its top context and user info show what the SDK passed
     * on to the channel.
     */
    private final ChannelSdkManager channel = ChannelSdkManager.getInstance();

    @Test
    public void initApplicationLoadsAndStartsTheConfiguredChannel() {
        // initApplication already ran in the fixture, so the channel holds the application as its
        // top context before any activity exists.
        assertSame(app, channel.getTopContext());
    }

    @Test
    public void initLoadsOaidCallsServerAndActivatesOnce() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e2a9c01");
        // Clearing the stored oaid makes init derive it again; the expected value is the
        // name-based UUID of the ANDROID_ID set above.
        UserPrefs.setOaid(app, "");
        startGame();
        assertSame(activity, channel.getTopContext());
        String oaid = UUID.nameUUIDFromBytes("5e2a9c01".getBytes(StandardCharsets.UTF_8)).toString();
        await(() -> oaid.equals(UserPrefs.getOaid(app)));

        // A second init on the same activity; lastIndexOf("init") > 0 waits until a second init
        // request has reached the server.
        SswlUnifySdkApi.getInstance().init(activity, callback);
        await(() -> server.requests.lastIndexOf("init") > 0);
        // Extra idle passes give a duplicate activation time to arrive before asserting that the
        // count is still one, both in UserPrefs and on the server.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(1, UserPrefs.getActiveCount(app));
        assertEquals(1, server.activations.size());
        assertEquals(Integer.valueOf(1), server.activations.values().iterator().next());
    }

    @Test
    public void loginSignsInAtTheChannelThenAtTheServer() throws Exception {
        startGame();
        login();
        String uid = channel.getUserInfo().getUid();
        assertEquals(uid, loginResult.getChannelUid());
        // The server's user id for this channel uid is the one UserPrefs stored; the sign is
        // checked only for its 32-character length.
        assertEquals(server.users.get(uid), UserPrefs.getUserId(app));
        assertEquals(32, loginResult.getSign().length());
    }

    @Test
    public void logoutExitAndLifecycleReachTheChannel() throws Exception {
        startGame();
        login();
        SswlUnifySdkApi.getInstance().logout(activity);
        assertNull(channel.getUserInfo());

        // exit answers false here, and the earlier logout reported success through the callback.
        assertFalse(SswlUnifySdkApi.getInstance().exit(activity));
        assertTrue(events.contains("logout:true"));

        // Resetting the top context to the application first shows that game.start sets it to the
        // activity again, and that destroy returns it to the application.
        channel.setTopContext(app);
        game.start();
        assertSame(activity, channel.getTopContext());
        game.pause().stop().destroy();
        assertSame(app, channel.getTopContext());
    }

    @Test
    public void uploadUserDataReportsRolesAndTheOnlineTimes() throws Exception {
        startGame();
        login();
        RoleParam role = new RoleParam().setType(RoleParam.TYPE_CREATE_ROLE).setServerId("s1").setServerName("S1")
                .setRoleId("r1").setRoleName("hero").setRoleLevel(1).setVipLevel(0);
        SswlUnifySdkApi.getInstance().uploadUserData(activity, role);
        // A create-role call goes both to the server, as action createRole, and to the log store's
        // role-info log, as type create.
        await(() -> server.roleReports.size() == 1 && logStore.logs.containsKey("role-info"));
        assertEquals("createRole", server.roleReports.get(0).getString("action"));
        assertEquals("create", logStore.logs.get("role-info").get(0).getString("type"));

        // idleFor advances the looper clock. After 5 minutes online a report with online_type five
        // is sent, and 25 more minutes (30 in all) bring one with thirty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        await(() -> server.roleReports.size() == 2);
        assertEquals("five", server.roleReports.get(1).getString("online_type"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        await(() -> server.roleReports.size() == 3);
        assertEquals("thirty", server.roleReports.get(2).getString("online_type"));

        // setType and setRoleLevel change role in place, so the later reports reuse the same
        // server and role ids.
        SswlUnifySdkApi.getInstance().uploadUserData(activity, role.setType(RoleParam.TYPE_ENTER_SERVER));
        await(() -> server.roleReports.size() == 4);
        SswlUnifySdkApi.getInstance().uploadUserData(activity, role.setType(RoleParam.TYPE_LEVEL_UP).setRoleLevel(2));
        await(() -> server.roleReports.size() == 5);
        assertEquals("enterGame", server.roleReports.get(3).getString("action"));
        assertEquals("2", server.roleReports.get(4).getString("role_level"));
    }

    @Test
    public void channelIdAndExtraInfoComeFromTheChannel() {
        // getChannelId answers with the configured channel's id.
        assertEquals("talvalio", SswlUnifySdkApi.getInstance().getChannelId(app));
        assertEquals("", SswlUnifySdkApi.getInstance().getChannelExtraInfo(app));
    }

    @Test
    public void verifyIdCardAnswersThroughTheChannelExtension() throws Exception {
        startGame();
        final VerifyIdCardInfo[] info = new VerifyIdCardInfo[1];
        // verifyIdCard answers synchronously: when the call returns true the lambda has already
        // stored its result, which reports not verified (0).
        assertTrue(SswlUnifyExpandApi.getInstance().verifyIdCard(activity, result -> info[0] = result));
        assertEquals(0, info[0].getIsVerified());
    }

    // Error paths of the jobs

    @Test
    public void refusedOrderReachesTheGameAsPayFail() throws Exception {
        // pay is sent without a login, so the server refuses it for the missing user_id and that
        // message reaches onPayFail.
        startGame();
        SswlUnifySdkApi.getInstance().pay(activity, new PayParam().setPrice(600).setCount(1).setServerId("s1")
                .setProductId("gem60").setRoleId("r1").setCpOrderId("cp-2"));
        await(() -> events.contains("payFail:missing user_id"));
    }

    /** A server answering an error page ends the game's login as a failure, at its check or at init. */
    @Test
    public void anErrorPageFromTheServerEndsTheLoginAsAFailure() throws Exception {
        startGame();
        // Port 0 lets the OS pick a free port. Every path answers 200 with an HTML body instead of
        // the JSON reply the SDK parses.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] html = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        page.start();
        Field serverUrl = ReleaseConfig.class.getDeclaredField("serverUrl");
        serverUrl.setAccessible(true);
        serverUrl.set(null, "http://127.0.0.1:" + page.getAddress().getPort());
        try {
            SswlUnifySdkApi.getInstance().login(activity);
            // The failure reaches onLoginFail with a null message, so the recorded event is
            // loginFail:null.
            await(() -> events.contains("loginFail:null"));
            // Cleared so that the second wait sees only the event from the retried login.
            events.clear();
            // init fails too, so the next login tries init again first; the SDK's log, switched
            // on, tells when
            Logger.enabled = true;
            SswlUnifySdkApi.getInstance().init(activity, callback);
            await(() -> ShadowLog.getLogsForTag("release").stream().anyMatch(log -> log.msg.startsWith("初始化失败")));
            SswlUnifySdkApi.getInstance().login(activity);
            await(() -> events.contains("loginFail:null"));
            // The retried login also shows the init-failure text as a toast.
            assertEquals("初始化失败，请重启游戏或者联系客服~", ShadowToast.getTextOfLatestToast());
        } finally {
            Logger.enabled = false;
            page.stop(0);
        }
    }

    @Test
    public void requestsShareOnePoolOfThreads() throws Exception {
        startGame();
        // Baseline count of live HttpRequestAsyncTask threads, taken after startGame's own
        // requests.
        int threads = requestThreads();
        int sent = server.requests.size();
        for (int i = 0; i < 5; i++) {
            // Five init calls with a null callback; the wait makes sure all five reached the
            // server before the threads are counted again.
            GameApi.getInstance().init(activity, null);
        }
        await(() -> server.requests.size() == sent + 5);
        // a pool per request would leave five more threads behind
        assertTrue(requestThreads() - threads < 5);
    }

    /**
     * Counts threads across the whole JVM by name prefix, so threads left by earlier tests appear
     * in both counts; only the difference matters.
     */
    private static int requestThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("HttpRequestAsyncTask #")) {
                count++;
            }
        }
        return count;
    }
}
