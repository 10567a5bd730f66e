/*
 * Pins down rules that the shell's update and bridge code rests on, each checked under
 * Robolectric: part-by-part numeric version comparison, choosing a server config entry for a
 * version, how progress stages map onto the bar, persistence of per-part update records, and which
 * bridge callback refreshes the stored last login. The progress test writes static HotUpdateState
 * sizes and zeroes them again at its end. The login test starts a whole app through AppStarter and
 * stops it in finally.
 */
package com.alvinex.rxsgyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import my.alvinex.common.bridge.ActivityRouter;
import my.alvinex.common.updateui.HotUpdateState;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.version.loader.ServerVersionLoader;
import my.alvinex.common.version.loader.UpdateConfig;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the game shell's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameShellRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void versionsCompareByNumberPartByPart() {
        // Missing trailing parts count as zero, so "1.0" equals "1.0.0". Parts compare as numbers,
        // not text, so "1.9" is below "1.10" because 9 < 10.
        assertEquals(0, CommonUtils.compareVersion("1.0", "1.0.0"));
        assertEquals(-1, CommonUtils.compareVersion("1.9", "1.10"));
        assertEquals(1, CommonUtils.compareVersion("2", "1.9.9"));
        // An empty version sorts below any non-empty one, whichever argument it is.
        assertEquals(-1, CommonUtils.compareVersion("", "1"));
        assertEquals(1, CommonUtils.compareVersion("1", ""));
    }

    @Test
    public void versionConfigIsTheExactThenTheThreePartThenTheDefaultEntry() throws Exception {
        ServerVersionLoader loader = new ServerVersionLoader(context);
        JSONArray list = new JSONArray("[{\"version\":\"default\",\"n\":1},{\"version\":\"1.2.3\",\"n\":2},{\"version\":\"1.2.3.4\",\"n\":3}]");
        assertEquals(3, loader.findVersionConfig("1.2.3.4", list).getInt("n"));
        assertEquals(2, loader.findVersionConfig("1.2.3.5", list).getInt("n"));
        assertEquals(1, loader.findVersionConfig("2.0.0", list).getInt("n"));
        // When there is no exact, three-part or default entry, the result is null and nothing is
        // thrown.
        assertNull(loader.findVersionConfig("2.0.0", new JSONArray("[{\"version\":\"1.0.0\"}]")));
    }

    @Test
    public void progressStagesFollowTheFlowAndLeaveTheGameItsShare() {
        HotUpdateState.hotResDownloadSize = 30;
        HotUpdateState.soDownloadSize = 10;
        HotUpdateState.gameDownloadSize = 0;
        float last = 0;
        // The stages come in the flow's order. Each target percent must stay at or above the
        // previous one and never pass 100.
        for (int stage : new int[]{50, 10, 40, 60, 81}) {
            float target = HotUpdateState.getTargetPercent(0, stage);
            assertTrue(stage + ": " + target, target >= last && target <= 100);
            last = target;
        }
        // A stage of 0 hands back the current percent unchanged.
        assertEquals(40, HotUpdateState.getTargetPercent(40, 0), 0);
        assertEquals(100, HotUpdateState.getMaxProgress(), 0);
        // The game's 40 now equals the hot and lib sizes 30+10, so the bar's maximum drops to 50,
        // leaving the game half of it.
        HotUpdateState.gameDownloadSize = 40;
        assertEquals(50, HotUpdateState.getMaxProgress(), 0.01);
        // These statics outlive the test, so they are zeroed here for later tests in the same JVM.
        HotUpdateState.hotResDownloadSize = HotUpdateState.soDownloadSize = HotUpdateState.gameDownloadSize = 0;
    }

    @Test
    public void partRecordsKeepTheBackgroundFlagUntilReset() {
        UpdateConfig config = new UpdateConfig(context);
        // A record never saved reports 1.0.0 for the library part.
        assertEquals("1.0.0", config.libSoInfo.version);
        config.libSoInfo.version = "1.0.1";
        config.libSoInfo.background = true;
        // The values reach a new UpdateConfig only through saveConfig, so the reload below proves
        // they were persisted and not just held in the object.
        config.saveConfig();
        config = new UpdateConfig(context);
        assertEquals("1.0.1", config.libSoInfo.version);
        // One part marked background makes the whole config report background mode.
        assertTrue(config.isBackgroundMode());
        // reset clears the persisted flag as well, as the fresh instance shows.
        config.reset();
        assertFalse(new UpdateConfig(context).isBackgroundMode());
    }

    @Test
    public void theLoginCallbackIsTheOneThatRefreshesTheLastLogin() throws Exception {
        AppStarter starter = AppStarter.onFreePorts();
        try {
            MainActivity game = starter.startToGame();
            game.sendCallback(ActivityRouter.LOGIN_SUCCESS, "{\"userid\":\"u1\"}");
            assertEquals("{\"userid\":\"u1\"}", game.GetLastLoginData());
            // LOGOUT leaves the stored login as it was.
            game.sendCallback(ActivityRouter.LOGOUT, null);
            assertEquals("{\"userid\":\"u1\"}", game.GetLastLoginData());
            // the name as Unity passes it over the bridge: a string of its own
            game.sendCallback(new String(ActivityRouter.LOGIN_CALLBACK), "{\"userid\":\"u2\"}");
            // A separate String equal to LOGIN_CALLBACK also refreshes the last login, so the name
            // is matched by equality, not identity.
            assertEquals("{\"userid\":\"u2\"}", game.GetLastLoginData());
            // Both callbacks are forwarded to Unity as SDKCallback calls, and a null payload is
            // written as null.
            assertTrue(AppStarter.unityMessages().contains("SDKCallback.OnLogin({\"userid\":\"u1\"})"));
            assertTrue(AppStarter.unityMessages().contains("SDKCallback.OnLogout(null)"));
        } finally {
            // Stopped in finally so the started app is shut down even when an assertion fails.
            starter.stop();
        }
    }
}
