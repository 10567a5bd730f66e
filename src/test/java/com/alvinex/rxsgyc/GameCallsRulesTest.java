/*
 * Tests MainActivity's calls from the game along their less common paths, on top of AppTestBase's
 * local servers. Each test starts the app through to the game screen with starter.startToGame. It
 * then calls the game-facing methods directly and waits with starter.runUntil for the servers, the
 * log store or the messages sent to the game. Message checks use heard and heardBy from
 * GameCallsTest, and login and role build its sign-in and role reports. The areas covered are the
 * loading panel, a refused login, role reports, the back key, ending the process, the device id
 * and file copying.
 */
package com.alvinex.rxsgyc;

import static com.alvinex.rxsgyc.GameCallsTest.heard;
import static com.alvinex.rxsgyc.GameCallsTest.heardBy;
import static com.alvinex.rxsgyc.GameCallsTest.login;
import static com.alvinex.rxsgyc.GameCallsTest.role;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.talvalio.sdk.SdkFunction;
import com.talvalio.sdk.manager.ChannelSdkManager;

import java.io.File;

import my.alvinex.common.update.UpdateController;

import org.json.JSONObject;
import org.junit.Test;

/** The rules and error paths the game calls rest on. */
public class GameCallsRulesTest extends AppTestBase {
    // The loading panel

    /** Unity entering first: the panel stays until the Android side's bar has run out. */
    @Test
    public void thePanelWaitsForTheAndroidSide() {
        MainActivity game = starter.startToGame();
        // Unity enters at once, before the Android side's bar has finished.
        game.EnterUnity(0);
        // Right after entering, the panel is still attached to the view tree.
        assertNotNull(UpdateController.loadingView.getParent());
        // Then it comes off by itself within 15 s, with no further call from the game.
        assertTrue(starter.runUntil(() -> UpdateController.loadingView.getParent() == null, 15000));
    }

    @Test
    public void forcingThePanelOffRemovesItAndUnityEntersWithoutUnzipping() {
        MainActivity game = starter.startToGame();
        // Forcing the panel off detaches it at once, with no wait for the bar.
        game.ForceAndroidLoadingPanel();
        assertNull(UpdateController.loadingView.getParent());
        game.EnterUnity(0);
        // One step lets any posted work run before the check that no unzip was started.
        starter.step();
        assertTrue(heardBy("OnUnzipIndex").isEmpty());
    }

    // Sign-in, roles and leaving

    /** A login the SDK server refuses signs the channel out; the game gets no login. */
    @Test
    public void aRefusedLoginSignsOutAndLeavesNoLastLogin() {
        MainActivity game = starter.startToGame();
        game.login();
        // The ban is added after the channel login, so the SDK server refuses the app's own login
        // request.
        starter.sdkServer.bannedUids.add(ChannelSdkManager.getInstance().getUserInfo().getUid());
        // The refusal must clear the channel's user info; waiting on that is the sign it was
        // handled.
        assertTrue(starter.runUntil(() -> ChannelSdkManager.getInstance().getUserInfo() == null, 10000));
        assertEquals("", game.GetLastLoginData());
        assertTrue(heardBy("OnLogin").isEmpty());
        assertTrue(heard("OnLogout(null)"));
    }

    /** A role report of another type reaches nobody and keeps the cached role. */
    @Test
    public void otherRoleTypesAreIgnoredAndKeepTheCachedRole() throws Exception {
        MainActivity game = starter.startToGame();
        login(starter, game);
        // Type 3 is reported and cached; type 5 is expected to go nowhere.
        game.submitExtendData(role(3, "hero"));
        game.submitExtendData(role(5, "villain"));
        // Both the SDK server and the channel log store must receive the type-3 report.
        assertTrue(starter.runUntil(() -> starter.sdkServer.roleReports.size() == 1 && starter.logStore.logs.containsKey("role-info"), 10000));
        // A short extra wait gives a late report of the type-5 role time to arrive before
        // counting.
        starter.runUntil(() -> false, 300);
        assertEquals(1, starter.sdkServer.roleReports.size());
        assertEquals(1, starter.logStore.logs.get("role-info").size());
        game.CancelPlayerAccount();
        // Cancelling the account reads the cached role, which is still the type-3 "hero".
        assertEquals("hero", SdkFunction.cancellation.getString("role_name"));
    }

    /** The back key asks the SDK to exit; this channel says false, so the default back follows. */
    @Test
    public void theBackKeyAsksTheSdkThenGoesBack() {
        MainActivity game = starter.startToGame();
        // A full down and up pair is sent, as a real key press would be.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The SDK's exit request reaches the game as a logout with no data.
        assertTrue(heard("OnLogout(null)"));
        assertTrue(game.isFinishing());
    }

    /** finishGame finishes the activity and ends the process (here the exit is only recorded). */
    @Test
    public void finishGameEndsTheProcess() {
        MainActivity game = starter.startToGame();
        // endsTheProcess intercepts the exit, so the test continues and can check the activity.
        assertTrue(endsTheProcess(game::finishGame));
        assertTrue(game.isFinishing());
    }

    // Device facts

    /** Without READ_PHONE_STATE the device id leaves the IMEI out. */
    @Test
    public void theDeviceIdTakesTheImeiOnlyWithPhonePermission() {
        // The IMEI is set before the app starts, so it is available from the first call.
        shadowOf((TelephonyManager) starter.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        MainActivity game = starter.startToGame();
        String withoutImei = game.getAndroidID();
        // Without the permission the id is the same on each call.
        assertEquals(withoutImei, game.getAndroidID());
        shadowOf(starter.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is granted the id takes in the IMEI and so changes.
        assertNotEquals(withoutImei, game.getAndroidID());
    }

    // Files

    /** A copy that fails sends 0; a missing file has size 0; bad JSON sends nothing. */
    @Test
    public void aFailedCopySendsZero() throws Exception {
        MainActivity game = starter.startToGame();
        File missing = new File(game.getFilesDir(), "missing.dat");
        // This JSON has no TargetPath, and the test expects this call to send nothing.
        game.copyFile("{\"SourcePath\":\"" + missing + "\"}");
        // Copying a missing source to a valid target fails and sends "0".
        game.copyFile(new JSONObject().put("SourcePath", missing.getPath()).put("TargetPath", game.getFilesDir() + "/copy.dat").toString());
        assertTrue(starter.runUntil(() -> !heardBy("OnFileSize").isEmpty(), 5000));
        assertEquals("0", heardBy("OnFileSize").get(0));
        // Exactly one OnFileSize message, so the first call really sent nothing.
        assertEquals(1, heardBy("OnFileSize").size());
        assertEquals(0, game.GetFileSize(missing.getPath()));
        // The failed copy leaves no target file behind.
        assertFalse(new File(game.getFilesDir(), "copy.dat").exists());
    }
}
