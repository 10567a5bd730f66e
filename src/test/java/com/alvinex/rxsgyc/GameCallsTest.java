package com.alvinex.rxsgyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.talvalio.sdk.SdkFunction;
import com.talvalio.sdk.manager.ChannelSdkManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.manager.InstallTask;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import my.alvinex.common.updateui.UpdateWindow;
import my.alvinex.common.util.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

/**
 * One test a job of the game calls: the app started to the game screen, then the call made on
 * the game activity as the engine makes it, against the SDK server replacement and the stand-ins.
 */
public class GameCallsTest extends AppTestBase {
    /** Whether the game received SDKCallback.call, e.g. "OnLogout(null)". */
    static boolean heard(String call) {
        // List.contains compares whole elements, so the argument must match exactly:
        // "OnLogout(null)" only matches the message "SDKCallback.OnLogout(null)", not a logout
        // carrying data.
        return AppStarter.unityMessages().contains("SDKCallback." + call);
    }

    /** The messages to the game's method, in order. */
    static List<String> heardBy(String method) {
        List<String> messages = new ArrayList<>();
        for (String message : AppStarter.unityMessages()) {
            // The prefix ends in "(", so asking for "OnLogin" cannot pick up messages to a longer
            // method name that merely starts with it.
            if (message.startsWith("SDKCallback." + method + "(")) {
                // The 13 is the 12 characters of "SDKCallback." plus the "(", and the last
                // character dropped is ")". For example, "SDKCallback.OnUnzipIndex(1)" with method
                // "OnUnzipIndex" (12 characters) is cut from 25 to one before the end, giving "1".
                messages.add(message.substring(method.length() + 13, message.length() - 1));
            }
        }
        return messages;
    }

    /** The game's login, until the game has the login data. */
    static void login(AppStarter starter, MainActivity game) {
        game.login();
        // Login finishes later through the channel and the SDK server, so the test fails unless
        // the stored login data becomes non-empty within the 10000 limit.
        assertTrue(starter.runUntil(() -> !game.GetLastLoginData().isEmpty(), 10000));
    }

    /**
     * The price is "6" in whole units; the pay test expects the server order to hold 600 and the
     * channel order to keep 6.
     */
    static final String PAY = "{\"productId\":\"gem60\",\"productName\":\"60 gems\",\"price\":\"6\",\"serverName\":\"S1\","
            + "\"roleId\":\"r1\",\"serverId\":\"1\",\"roleName\":\"hero\",\"roleLevel\":\"10\",\"vipLevel\":\"1\","
            + "\"cpOrderId\":\"cp-1\",\"extend\":\"x\",\"cpSendGoldUrl\":\"http://127.0.0.1/gold\"}";

    /** The game's role report of that type and name. */
    static String role(int type, String name) {
        // Only type 4 reports role level 2, and every other type reports 1; the role test relies
        // on this to find the level-up among the server reports. Server 7 / "S7" is what the
        // cancellation test reads back from the cached role.
        return "{\"type\":" + type + ",\"roleId\":\"r1\",\"roleName\":\"" + name + "\",\"roleLevel\":\"" + (type == 4 ? 2 : 1)
                + "\",\"roleCTime\":1700000000123,\"serverId\":7,\"serverName\":\"S7\",\"partyId\":\"0\"}";
    }

    /** The game's own download moves the bar; entering Unity unzips and removes the panel. */
    @Test
    public void loadingPanelFollowsTheGamesDownloadAndGoesWhenUnityEnters() throws Exception {
        // hot resources of 7 MB that the game downloads itself: the update window shows
        Files.write(new File(starter.cdn, "ResourceList.txt").toPath(), "1.0.1#7340032#0#0#0#GameRes/big.bin\n".getBytes());
        // Starts from the up-to-date config for 1.0.0 and raises the first version entry's
        // resVersion to 1.0.1, so the launch sees hot resources to fetch, listed by the
        // ResourceList line written above.
        JSONObject config = new JSONObject(starter.updateServer.upToDateConfig("1.0.0"));
        config.getJSONArray("VersionList").getJSONObject(0).put("resVersion", "1.0.1");
        starter.updateServer.config = config.toString();
        starter.agreed().launch();
        UpdateWindow window = UpdateWindow.getInstance();
        // The update tip must be on screen before its button is clicked; clicking it lets the flow
        // go on to the game screen.
        assertTrue(starter.runUntil(() -> window.updateTipWnd != null && window.updateTipWnd.isShown(), 20000));
        window.updateButton.performClick();
        assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 20000));
        MainActivity game = starter.screen(MainActivity.class);
        // The game's first window sits inside the loading view, so the panel was carried over from
        // the splash rather than rebuilt.
        assertSame(game.findViewById(R.id.FirstActivityWnd).getParent(), UpdateController.loadingView);

        // The assertions treat the bar as 100 steps per percent: 45 gives at least 4500 and 90
        // gives at least 9000. The checks use >= because the bar may already be further along.
        game.hotUpdateSchedule(45);
        assertTrue(window.downloadProgressBar.getProgress() >= 4500);
        game.hotUpdateSchedule(90);
        assertTrue(window.downloadProgressBar.getProgress() >= 9000);
        assertTrue(window.downloadLabel.getText().toString().startsWith("下载中..."));
        // the Android side is done: entering Unity removes the panel and starts the next unzip
        game.EnterUnity(0);
        // Entering Unity must detach the loading view from its parent right away, before any step
        // runs.
        assertNull(UpdateController.loadingView.getParent());
        // The unzip that follows EnterUnity reports index 1 to the game and places
        // GameRes/first.txt under the app's files path.
        assertTrue(starter.runUntil(() -> heardBy("OnUnzipIndex").contains("1"), 5000));
        assertTrue(new File(CommonUtils.getAppFilesPath(game), "GameRes/first.txt").isFile());
    }

    /** Sign-in at the channel and the SDK server; the game gets the login and keeps it. */
    @Test
    public void loginReachesTheGameAndIsKeptAsTheLastLogin() throws Exception {
        MainActivity game = starter.startToGame();
        // Nothing is stored before the first login, so the value starts as the empty string, not
        // null.
        assertEquals("", game.GetLastLoginData());
        login(starter, game);
        String uid = ChannelSdkManager.getInstance().getUserInfo().getUid();
        assertTrue(starter.sdkServer.users.containsKey(uid));
        // The first OnLogin payload must equal, as normalised JSON, what the game keeps as its
        // last login.
        JSONObject login = new JSONObject(heardBy("OnLogin").get(0));
        assertEquals(login.toString(), new JSONObject(game.GetLastLoginData()).toString());
        assertEquals(uid, login.getString("userid"));
        assertEquals(1, login.getInt("token"));
        JSONObject ext = new JSONObject(login.getString("ext"));
        assertEquals(uid, ext.getString("uid"));
        assertEquals("1", ext.getString("channel_id"));
        assertEquals("-1", ext.getString("age"));
        // Only the sign's length, 32, is checked; its content is not.
        assertEquals(32, ext.getString("sign").length());
        assertTrue(Long.parseLong(ext.getString("time")) > 0);
        // Clearing brings the stored value back to the same empty string seen before login.
        game.ClearLastLoginData();
        assertEquals("", game.GetLastLoginData());
    }

    /** Logout, account change and the exit request sign out and tell the game. */
    @Test
    public void logoutAndAccountChangeSignOutAndTellTheGame() {
        MainActivity game = starter.startToGame();
        login(starter, game);
        game.logoutAccount();
        // The sign-out is checked after one step. OnLogout counts add up over the test (1, 2, 3)
        // because heardBy reads every message since the app started.
        starter.step();
        assertNull(ChannelSdkManager.getInstance().getUserInfo());
        assertEquals(1, heardBy("OnLogout").size());
        login(starter, game);
        game.changeAccount();
        starter.step();
        assertNull(ChannelSdkManager.getInstance().getUserInfo());
        assertEquals(2, heardBy("OnLogout").size());
        // logout asks the SDK to exit: this channel has no exit dialog, so it reports a logout
        game.logout();
        assertEquals(3, heardBy("OnLogout").size());
        assertFalse(game.isFinishing());
    }

    /** The game's pay makes a server order (fen) and an unpaid channel order. */
    @Test
    public void payOrdersAtTheServerAndLeavesTheChannelOrderUnpaid() throws Exception {
        MainActivity game = starter.startToGame();
        login(starter, game);
        // unpaidOrders is static and survives earlier tests, so it is emptied first; otherwise the
        // wait below could pass on an old entry.
        SdkFunction.unpaidOrders.clear();
        game.pay(PAY);
        assertTrue(starter.runUntil(() -> !SdkFunction.unpaidOrders.isEmpty(), 10000));
        JSONObject order = starter.sdkServer.orders.values().iterator().next();
        assertEquals(600, order.getInt("money"));
        assertEquals("gem60", order.getString("goods_id"));
        assertEquals("cp-1", order.getString("cp_trade_no"));
        assertEquals("unpaid", order.getString("status"));
        String orderNo = order.getString("order_no");
        assertEquals(6, SdkFunction.unpaidOrders.get(orderNo).get("amount"));
        assertEquals("hero", SdkFunction.unpaidOrders.get(orderNo).get("role_name"));
        assertTrue(String.valueOf(SdkFunction.unpaidOrders.get(orderNo).get("notify_url")).startsWith(starter.sdkServer.url()));
    }

    /** Create, enter, level up and exit reach the channel and, but exit, the server. */
    @Test
    public void roleReportsReachTheChannelAndTheServer() throws Exception {
        MainActivity game = starter.startToGame();
        login(starter, game);
        // Sends create, enter, level-up and exit reports (types 2, 3, 4, 7) one after another
        // without waiting in between.
        for (int type : new int[]{2, 3, 4, 7}) {
            game.submitExtendData(role(type, "hero"));
        }
        // The server gets only three reports, because the exit report goes to the channel alone.
        // The channel log under "role-info" gets all four.
        assertTrue(starter.runUntil(() -> starter.sdkServer.roleReports.size() == 3
                && starter.logStore.logs.containsKey("role-info") && starter.logStore.logs.get("role-info").size() == 4, 10000));
        List<String> server = new ArrayList<>();
        for (JSONObject report : starter.sdkServer.roleReports) {
            // Each server report is reduced to action:level:server, so the check reads as
            // "roleLevelUp:2:7" for the type-4 report.
            server.add(report.getString("action") + ":" + report.getString("role_level") + ":" + report.getString("server_id"));
        }
        // containsAll leaves the arrival order free, since the reports travel asynchronously.
        assertTrue(server.containsAll(java.util.Arrays.asList("createRole:1:7", "enterGame:1:7", "roleLevelUp:2:7")));
        List<String> channel = new ArrayList<>();
        for (JSONObject log : starter.logStore.logs.get("role-info")) {
            channel.add(log.getString("type"));
        }
        assertTrue(channel.containsAll(java.util.Arrays.asList("create", "start", "upgrade", "quit")));
    }

    /** Cancellation signs out and hands the cached role to the channel's page. */
    @Test
    public void cancelPlayerAccountSignsOutAndOpensThePageWithTheRole() throws Exception {
        MainActivity game = starter.startToGame();
        login(starter, game);
        String uid = ChannelSdkManager.getInstance().getUserInfo().getUid();
        // The type-4 report makes "hero" at level 2 on server 7 the cached role that cancellation
        // hands to the page.
        game.submitExtendData(role(4, "hero"));
        game.CancelPlayerAccount();
        // The channel user is gone as soon as CancelPlayerAccount returns. OnLogout(null) is only
        // expected after the following step.
        assertNull(ChannelSdkManager.getInstance().getUserInfo());
        // SdkFunction.cancellation holds the data given to the channel's cancellation page, with
        // the uid captured before the sign-out.
        JSONObject page = SdkFunction.cancellation;
        assertEquals(uid, page.getString("uid"));
        assertEquals("hero", page.getString("role_name"));
        assertEquals("7", page.getString("server_id"));
        assertEquals("S7", page.getString("server_name"));
        assertEquals("2", page.getString("level"));
        assertEquals("14", page.getString("extend"));
        starter.step();
        assertTrue(heard("OnLogout(null)"));
    }

    /** The device facts the game asks for. */
    @Test
    public void deviceFactsAnswerTheGame() {
        ActivityManager am = (ActivityManager) starter.app.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo gl = new ConfigurationInfo();
        // The GL version is set on the ActivityManager shadow before the game starts;
        // GetDeviceConfigurationInfo must return it unchanged.
        gl.reqGlEsVersion = 0x30002;
        shadowOf(am).setDeviceConfigurationInfo(gl);
        shadowOf((TelephonyManager) starter.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // The phone-state permission is granted so that getDeviceId_2 may return the device id set
        // on the telephony shadow.
        shadowOf(starter.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager cm = (ConnectivityManager) starter.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is registered so that isWifiConnect answers 1.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity game = starter.startToGame();
        assertEquals(Build.VERSION.SDK_INT, game.getSelfAPI());
        assertEquals(Build.MODEL, game.getSystemModel());
        assertEquals(Locale.getDefault().getLanguage(), game.getSystemLanguage());
        assertEquals(Build.VERSION.RELEASE, game.getSystemVersion());
        assertTrue(game.getStatusBarHeight() > 0);
        assertEquals(Build.BRAND, game.getDeviceBrand());
        assertFalse(game.DisplayCutout());
        assertEquals(0x30002, game.GetDeviceConfigurationInfo());
        assertEquals(0, game.IsSupportGLES3());
        assertEquals("860000000000001", game.getDeviceId_2());
        // The Android id comes back as exactly 32 uppercase hexadecimal characters.
        assertTrue(game.getAndroidID().matches("[0-9A-F]{32}"));
        assertEquals(1, game.isWifiConnect());
        assertEquals(1201, game.getApkPlatformID());
        assertEquals(0, game.getApkChannelID());
        assertEquals(2, game.getVoiceVersion());
    }

    /** Battery changes, the temperature sensor and landscape turns reach the game. */
    @Test
    public void batteryTemperatureAndOrientationReachTheGame() throws Exception {
        SensorManager sensors = (SensorManager) starter.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor thermometer = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Both sensors are added before the game starts, so its listeners find them when they
        // register.
        shadowOf(sensors).addSensor(thermometer);
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity game = starter.startToGame();
        // One step delivers the current battery state: level 80 of 100 and temperature 312, as the
        // game receives it.
        starter.step();
        JSONObject battery = new JSONObject(heardBy("OnBattery").get(0));
        assertEquals(80, battery.getInt("intLevel"));
        assertEquals(100, battery.getInt("intScale"));
        assertEquals(312, battery.getInt("temperature"));
        // A new sticky ACTION_BATTERY_CHANGED with level 15 and temperature 405 makes a second
        // OnBattery report. getBattery and getTemperature then return these latest raw values.
        starter.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15).putExtra("scale", 100).putExtra("temperature", 405));
        starter.step();
        assertEquals(15, new JSONObject(heardBy("OnBattery").get(1)).getInt("intLevel"));
        assertEquals(15, game.getBattery());
        assertEquals(405, game.getTemperature());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(thermometer)
                .setValues(new float[]{30.46f}).setTimestamp(1).build(), thermometer);
        // A thermometer reading of 30.46 must give exactly 3050 from getTemperatureC and 8680 from
        // getTemperatureF, with no tolerance.
        assertEquals(3050, game.getTemperatureC());
        assertEquals(8680f, game.getTemperatureF(), 0);
        // the device turns: the listener tells the game which landscape the screen shows, once each
        tilt(sensors, accelerometer, 9);
        // A tilt with x = 9 makes exactly one message, "1".
        assertEquals(java.util.Arrays.asList("1"), heardBy("onOrientationChanged"));
        shadowOf(game.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        // After the display is set to ROTATION_270, the tilts to -9 and -8 and the explicit
        // InitPhoneOrientation together add only one "2". The list must equal ["1", "2"], so a
        // repeated landscape is not sent again.
        tilt(sensors, accelerometer, -9);
        tilt(sensors, accelerometer, -8);
        game.InitPhoneOrientation();
        assertEquals(java.util.Arrays.asList("1", "2"), heardBy("onOrientationChanged"));
    }

    /**
     * Sends one accelerometer event with the given x, y = 0 and z = 2 to every listener of that
     * sensor.
     */
    private static void tilt(SensorManager sensors, Sensor accelerometer, float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, 0, 2}).setTimestamp(1).build(), accelerometer);
    }

    /** The device's memory figures of a process, which Robolectric's ActivityManager lacks. */
    @Implements(ActivityManager.class)
    public static class DeviceMemory extends ShadowActivityManager {
        /**
         * Only pids[0] is looked at, and one MemoryInfo is always returned. dalvikPss is 51200
         * only for pid 4321, the pid the memory test sets, and nativePss is always 1024.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = pids[0] == 4321 ? 51200 : 0;
            info.nativePss = 1024;
            return new Debug.MemoryInfo[]{info};
        }
    }

    /** The memory figures and the process check. */
    @Test
    @Config(shadows = DeviceMemory.class)
    public void memoryAndProcessesAnswerTheGame() {
        // The process pid must be 4321 before the game asks, or the shadow above reports a
        // dalvikPss of 0.
        ShadowProcess.setPid(4321);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // << 20 multiplies by 1,048,576, so these are 3000 MiB available and a 500 MiB threshold.
        memory.availMem = 3000L << 20;
        memory.threshold = 500L << 20;
        memory.lowMemory = true;
        ActivityManager am = (ActivityManager) starter.app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);
        MainActivity game = starter.startToGame();
        assertEquals(500L << 20, game.getMemoryThreshold());
        // The residue is available minus threshold: 3000 MiB - 500 MiB = 2500 MiB.
        assertEquals(2500L << 20, game.getMemoryLimitResidue());
        assertTrue(game.isLowMemory());
        // 52224 is the shadow's 51200 dalvikPss plus its 1024 nativePss.
        assertEquals(52224, game.GetProcessMemoryInfo());
        assertEquals(3000L << 20, game.SystemAvaialbeMemorySize());
        assertTrue(game.GetSystemeMemoryTotalSize() > 0);
        // The game's own package counts as running (1), and an unknown package name gives 0.
        assertEquals(1, game.CheckProgress(game.getPackageName()));
        assertEquals(0, game.CheckProgress("com.example.cheat"));
    }

    /** Check, request with code 321, and the answer forwarded to the SDK. */
    @Test
    public void permissionsAreCheckedRequestedAndTheAnswerGoesToTheSdk() {
        MainActivity game = starter.startToGame();
        // -1 is PackageManager.PERMISSION_DENIED, since camera has not been granted yet.
        assertEquals(-1, game.checkSHSelfPermission(Manifest.permission.CAMERA));
        game.requestSHPermissions(Manifest.permission.CAMERA);
        assertEquals(321, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // the player allows it; the system answers the activity
        shadowOf(starter.app).grantPermissions(Manifest.permission.CAMERA);
        // 321 is the request code the game used, and 0 is PERMISSION_GRANTED.
        game.onRequestPermissionsResult(321, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(0, game.checkSHSelfPermission(Manifest.permission.CAMERA));
        boolean forwarded = false;
        // Forwarding to the SDK is only visible as a "sswl_sdk" log line that mentions the request
        // code.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sswl_sdk")) {
            forwarded |= item.msg.contains("requestCode = 321");
        }
        assertTrue(forwarded);
    }

    /** The copy sends the target's size; GetFileSize reads it too. */
    @Test
    public void copyFileCopiesAndSendsTheTargetsSize() throws Exception {
        MainActivity game = starter.startToGame();
        File source = new File(game.getFilesDir(), "save.dat");
        byte[] content = new byte[1234];
        // One non-zero byte makes sure the target is a real copy, not just a zero-filled file of
        // the same size.
        content[7] = 42;
        Files.write(source.toPath(), content);
        // The target's "backup" directory does not exist yet, so the read below also shows that
        // the copy creates it.
        File target = new File(game.getFilesDir(), "backup/save.dat");
        game.copyFile(new JSONObject().put("SourcePath", source.getPath()).put("TargetPath", target.getPath()).toString());
        // The copy finishes later, so the test waits for OnFileSize, which carries the target's
        // length as text.
        assertTrue(starter.runUntil(() -> !heardBy("OnFileSize").isEmpty(), 5000));
        assertEquals("1234", heardBy("OnFileSize").get(0));
        assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(target.toPath())));
        assertEquals(1234, game.GetFileSize(target.getPath()));
    }

    /** The APK's download progress reaches the game; its update button installs it. */
    @Test
    public void apkDownloadReachesTheGameAndItsUpdateButtonInstallsIt() throws Exception {
        MainActivity game = starter.startToGame();
        // The installed APK is served from the CDN as new.apk, so the download fetches a real
        // package file.
        Files.copy(new File(game.getApplicationInfo().sourceDir).toPath(), new File(starter.cdn, "new.apk").toPath());
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        // the update engine downloads the APK, as for a hot APK update
        UpdateEngine.getInstance(InstallTask.class).enqueue(starter.updateServer.url() + "/cdn/new.apk#1.0.1");
        // The game hears OnPercent up to "100.0" and, along the way, OnDownLoadingAPK with "1.0".
        assertTrue(starter.runUntil(() -> heardBy("OnPercent").contains("100.0"), 10000));
        assertTrue(heardBy("OnDownLoadingAPK").contains("1.0"));
        // Drains every activity started so far, including the installer the finished download
        // opened. The next one read must then come from onUpdateClick.
        while (shadowOf(starter.app).getNextStartedActivity() != null) {
            // the installer the download started
        }
        game.onUpdateClick("101", "1.0.1");
        // onUpdateClick's work runs on the main looper, so the looper is idled before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(starter.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The intent opens the downloaded file saved as apk/1.0.1.apk with the package-archive
        // type.
        assertTrue(installer.getData().getPath().endsWith("apk/1.0.1.apk"));
    }

    /** The receiver's file helpers write and read a file's content. */
    @Test
    public void packageStateManagerWritesAndReadsAFile() throws Exception {
        PackageStateManager manager = new PackageStateManager();
        File file = new File(starter.app.getFilesDir(), "state.txt");
        manager.writeFileContent("version 1.0.0", file);
        // The second write replaces the first: reading back gives only "installed", not both
        // strings joined.
        manager.writeFileContent("installed", file);
        assertEquals("installed", manager.readFileContent(file));
    }
}
