/*
 * Robolectric tests of the shell around the game: application start, the privacy agreement on
 * SplashActivity, the launch through the update flow to MainActivity, and the config errors shown
 * in UpdateWindow's error panel. Tests that call starter.agreed() skip the dialogs, and the others
 * drive them through their buttons. dialog and textOf read the most recent AlertDialog and its
 * custom text, and errorShown checks whether the error panel is visible. The error tests point
 * GlobalConfig.configUrl at a closed port, a server that cuts the body, or an unreadable config.
 * They expect codes 1003, 1001 and 1002, and for the retry cases that the retry button leads on to
 * the game.
 */
package com.alvinex.rxsgyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talvalio.sdk.manager.ChannelSdkManager;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import my.alvinex.common.ChannelActivity;
import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.update.EngineBootstrap;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.updateui.UpdateWindow;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.FileCopier;
import my.alvinex.server.UpdateServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** One test a job of the game shell: app start, privacy agreement, launch, config errors. */
public class GameShellJobsTest extends AppTestBase {
    /**
     * Returns whichever dialog was shown last, so the tests call it right after the step that
     * should show a new one.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static TextView textOf(AlertDialog dialog) {
        // The dialog's text is the first child of its android.R.id.custom container.
        return (TextView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    private boolean errorShown() {
        // The error panel is created lazily, so null means no error has been shown.
        return UpdateWindow.getInstance().errorTipWnd != null && UpdateWindow.getInstance().errorTipWnd.getVisibility() == View.VISIBLE;
    }

    /** The manifest's application reads the platform id, creates the real one, starts the SDKs. */
    @Test
    public void appStartsTheRealApplicationAndTheSdk() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HTApplication);
        // The platform id 1201 read from the assets must match GlobalConfig.platformId.
        assertEquals(1201, HTApplication.GetAssetTestInfo(app));
        assertEquals(1201, GlobalConfig.platformId);
        assertTrue(EngineBootstrap.getApplication() instanceof MYApplication);
        // The engine's application is an MYApplication whose base context is the manifest's own
        // application.
        assertSame(app, ((ContextWrapper) EngineBootstrap.getApplication()).getBaseContext());
        // the unified SDK's initApplication started the channel SDK with this application
        assertSame(app, ChannelSdkManager.getInstance().getTopContext());
    }

    /** Links open the page, disagree shows the second dialog, agree is kept and goes on. */
    @Test
    public void privacyAgreementOnFirstLaunchOnly() {
        SplashActivity splash = (SplashActivity) starter.launch();
        AlertDialog agreement = dialog();
        assertEquals(splash.getString(R.string.protection_title), shadowOf(agreement).getTitle().toString());
        // each of the four links opens its page in ChannelActivity, whose close button returns
        Spanned text = (Spanned) textOf(agreement).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The agreement text holds four clickable links; links[1] opens the privacy page.
        assertEquals(4, links.length);
        links[1].onClick(textOf(agreement));
        starter.step();
        ChannelActivity page = starter.screen(ChannelActivity.class);
        assertTrue(page.getIntent().getStringExtra("url").contains("Privacy.html"));
        page.findViewById(R.id.web_close).performClick();
        assertTrue(page.isFinishing());
        // disagree: the second dialog; "我再想想" goes back to the agreement
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        starter.step();
        AlertDialog second = dialog();
        assertEquals("温馨提示", shadowOf(second).getTitle().toString());
        assertEquals(4, ((Spanned) textOf(second).getText()).getSpans(0, 100, ClickableSpan.class).length);
        // The second dialog's negative button goes back; the test then expects a fresh agreement
        // dialog to be the latest.
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        starter.step();
        agreement = dialog();
        assertEquals(splash.getString(R.string.protection_title), shadowOf(agreement).getTitle().toString());
        // the flow is done, but the game waits for the agreement
        assertTrue(starter.runUntil(() -> GlobalConfig.isNecessaryResLoaded, 30000));
        starter.runUntil(() -> false, 1000);
        assertNull(starter.screen(MainActivity.class));
        // agree: kept, and the flow goes on to the game
        agreement.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        starter.step();
        // Agreement is saved as "1" under ProtectionAgreement in the "conf" preferences.
        assertEquals("1", splash.getSharedPreferences("conf", Context.MODE_PRIVATE).getString("ProtectionAgreement", ""));
        assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 30000));
        // a later launch asks nothing and brings the running game back
        AlertDialog last = dialog();
        MainActivity game = starter.screen(MainActivity.class);
        // The second launch must show no new dialog, keep the same game activity and finish
        // itself.
        Activity again = starter.launch();
        starter.runUntil(() -> false, 1500);
        assertSame(last, dialog());
        assertSame(game, starter.screen(MainActivity.class));
        assertTrue(again.isFinishing());
    }

    /** "取消授权" closes the app and keeps nothing; a relaunch asks again and waits for 同意. */
    @Test
    public void revokingTheAgreementCloses() {
        SplashActivity splash = (SplashActivity) starter.launch();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        starter.step();
        // In the second dialog the positive button is "取消授权", which finishes the splash.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        starter.step();
        assertTrue(splash.isFinishing());
        // The default of "0" makes this pass whether the key was never written or was written as
        // "0".
        assertEquals("0", splash.getSharedPreferences("conf", Context.MODE_PRIVATE).getString("ProtectionAgreement", "0"));
        // the process lives on with the first splash's flow; the icon tapped again
        assertTrue(starter.runUntil(() -> GlobalConfig.isNecessaryResLoaded, 30000));
        AlertDialog revoked = dialog();
        starter.launch();
        AlertDialog agreement = dialog();
        // The relaunch shows a new agreement dialog, not the one left from the revoked run.
        assertFalse(agreement == revoked);
        // Three seconds without agreement must not start the game.
        starter.runUntil(() -> false, 3000);
        assertNull(starter.screen(MainActivity.class));
        agreement.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 30000));
    }

    /** Splash, loading window, config fetched and decoded, game started with the panel. */
    @Test
    public void launchWithNothingToUpdateStartsTheGame() {
        SplashActivity splash = (SplashActivity) starter.agreed().launch();
        assertTrue(starter.runUntil(() -> UpdateController.loadingView != null, 10000));
        // the loading window is the splash's content
        assertNotNull(splash.findViewById(R.id.downProgressBar));
        assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 30000));
        MainActivity game = starter.screen(MainActivity.class);
        // The fetched config is stored exactly as the server sent it.
        assertEquals(starter.updateServer.config, GlobalConfig.serverConfig);
        assertTrue(splash.isDestroyed());
        // the loading panel went over to the game screen, in its initialising mode
        assertSame(game.findViewById(R.id.updateloadingWnd).getRootView(), game.getWindow().getDecorView());
        assertSame(UpdateController.loadingView, game.findViewById(R.id.FirstActivityWnd).getParent());
        assertTrue(starter.runUntil(() -> UpdateWindow.getInstance().downloadLabel.getText().toString().startsWith("正在初始化"), 5000));
        // the device report reached the report server the config names
        assertTrue(starter.runUntil(() -> !starter.updateServer.reports.isEmpty(), 5000));
        // The first report sent to the update server is a mobileData report of type 12.
        assertTrue(starter.updateServer.reports.get(0).contains("action=mobileData"));
        assertTrue(starter.updateServer.reports.get(0).contains("type=12"));
        // the device's hash, as the game's own device id makes it (no phone permission: no IMEI)
        assertTrue(starter.updateServer.reports.get(0).contains("phoneId=" + game.getAndroidID()));
    }

    /** A version record an older build left, its unzip flag a number, is rebuilt and the game starts. */
    @Test
    public void anUnreadableVersionRecordIsRebuiltAndTheGameStarts() throws Exception {
        File record = new File(CommonUtils.getVersionDirPath(starter.app), "VersionFile.json");
        // isOriginalAPKUnziped is stored as the number 0 here. org.json's getBoolean throws on a
        // number, so the check below passes only once the record is rewritten with a boolean
        // false.
        FileCopier.writeString("{\"apkVersion\":\"1.0.0\",\"patchAssest_version\":\"1.0.0\",\"isOriginalAPKUnziped\":0}", record);
        starter.agreed().launch();
        assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 30000));
        assertFalse(FileCopier.readJson(record).getBoolean("isOriginalAPKUnziped"));
    }

    /** A config that can't be fetched shows its error; retry fetches it again. */
    @Test
    public void unreachableConfigShowsTheErrorAndRetryFetchesAgain() throws Exception {
        // Binding port 0 and closing it right away gives a port that nothing listens on, so the
        // fetch fails with 1003.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        GlobalConfig.configUrl = "http://127.0.0.1:" + port + "/android/config.json";
        starter.agreed().launch();
        assertTrue(starter.runUntil(this::errorShown, 10000));
        UpdateWindow window = UpdateWindow.getInstance();
        assertEquals("错误码 (1003)", window.errorCodeText.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.COMMON_NET_ERROR), window.errorDescText.getText().toString());
        assertEquals("重   试", window.errorButton.getText().toString());
        // An update server is then started on that same port, so the retry reaches a working
        // config.
        UpdateServer server = new UpdateServer(port, starter.cdn);
        try {
            server.config = server.upToDateConfig("1.0.0");
            window.errorButton.performClick();
            // Clicking retry hides the error panel at once, before the new fetch completes.
            assertFalse(errorShown());
            assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 30000));
        } finally {
            server.stop();
        }
    }

    /** A config that can't be read shows 1002; retry fetches it again. */
    @Test
    public void unreadableConfigShowsTheErrorAndRetryFetchesAgain() {
        // A body that is not a config is served, so the fetch succeeds but reading fails with
        // 1002.
        starter.updateServer.config = "not a config";
        starter.agreed().launch();
        assertTrue(starter.runUntil(this::errorShown, 10000));
        assertEquals("错误码 (1002)", UpdateWindow.getInstance().errorCodeText.getText().toString());
        starter.updateServer.config = starter.updateServer.upToDateConfig("1.0.0");
        UpdateWindow.getInstance().errorButton.performClick();
        assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 30000));
    }

    /** A config whose body breaks off shows 1001. */
    @Test
    public void configThatBreaksOffShowsTheError() throws Exception {
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            // Length 0 makes the response chunked. Writing 10 bytes and then throwing ends it
            // without its final chunk, which gives 1001.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            // the connection drops before the last chunk
            throw new IOException("dropped");
        });
        cut.start();
        GlobalConfig.configUrl = "http://127.0.0.1:" + cut.getAddress().getPort() + "/android/config.json";
        try {
            starter.agreed().launch();
            assertTrue(starter.runUntil(this::errorShown, 10000));
            assertEquals("错误码 (1001)", UpdateWindow.getInstance().errorCodeText.getText().toString());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            cut.stop(0);
        }
    }
}
