/*
 * Checks the update stages' decision rules one at a time: which message text goes with each error
 * code, the settings intent behind the permission-error button, merging a server entry with the
 * local versions, reading a version record that lacks an entry, the bar keeping its stage while
 * another one completes, and the choice between the full APK, the hot APK and patches. Most tests
 * call the common library directly. The permission test launches the app through AppStarter and
 * waits for the update window before using it.
 */
package com.alvinex.rxsgyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.update.EngineBootstrap;
import my.alvinex.common.update.version.UpdateVersionInfo;
import my.alvinex.common.updateui.UpdateWindow;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.FileCopier;
import my.alvinex.common.version.loader.ServerVersionLoader;
import my.alvinex.common.version.loader.UpdateConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The rules the update stages rest on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static UpdateVersionInfo entry(String json) throws Exception {
        return new UpdateVersionInfo(new JSONObject(json).put("resUrl", "http://cdn/"));
    }

    /** Every stage's error code has its text; 9002's is empty by the code's own choice. */
    @Test
    public void everyStagesErrorCodeHasItsText() {
        String net = context.getString(R.string.COMMON_NET_ERROR);
        String io = context.getString(R.string.UNKNOWN_IO_ERROR);
        // These codes, including the ones ending in 404 and 500, must give the common network
        // error text.
        for (int code : new int[]{1001, 1002, 1003, 1001404, 3001404, 3005, 4001500, 4004, 5001404, 5005, 6001404, 6004}) {
            assertEquals(code + "", net, CommonUtils.getErrorMessage(context, code, null));
        }
        // These codes must give the unknown I/O error text.
        for (int code : new int[]{2001, 2002, 3002, 3004, 4002, 5002, 6002, 6003, 8001, 8002}) {
            assertEquals(code + "", io, CommonUtils.getErrorMessage(context, code, null));
        }
        assertEquals(context.getString(R.string.NEWAPK_NONEXIST), CommonUtils.getErrorMessage(context, 7001, null));
        assertEquals(context.getString(R.string.NEWAPK_INVALID), CommonUtils.getErrorMessage(context, 7002, null));
        // Only a fixed part of the 7003 and 9001 texts is checked.
        assertTrue(CommonUtils.getErrorMessage(context, 7003, null).startsWith("应用安装失败"));
        assertTrue(CommonUtils.getErrorMessage(context, 9001, null).contains("存储权限"));
        assertEquals("", CommonUtils.getErrorMessage(context, 9002, null));
    }

    /** 9001 and 9002 turn the error button into one that opens the app's settings for result 123. */
    @Test
    public void permissionErrorsOpenTheAppSettings() throws Exception {
        AppStarter starter = AppStarter.onFreePorts();
        try {
            Activity splash = starter.agreed().launch();
            // Waits up to 10 seconds for the update window to build its error button.
            assertTrue(starter.runUntil(() -> UpdateWindow.getInstance().errorButton != null, 10000));
            for (int code : new int[]{9001, 9002}) {
                UpdateWindow window = UpdateWindow.getInstance();
                // Each pass starts with the error window hidden.
                window.errorTipWnd.setVisibility(View.INVISIBLE);
                window.showError(code, null);
                assertEquals("立即开启", window.errorButton.getText().toString());
                window.errorButton.performClick();
                // getNextStartedActivityForResult takes the intent off the queue, so the second
                // pass reads its own intent and not the first one's.
                ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
                // The settings screen is opened for this app's own package through a package: URI.
                assertEquals("package:" + context.getPackageName(), settings.intent.getDataString());
                assertEquals(123, settings.requestCode);
            }
        } finally {
            starter.stop();
        }
    }

    /** dmVersion stands in for a newer or a missing patch version; ungv for an older necessary one. */
    @Test
    public void theServerEntryPicksThePatchAndNecessaryVersions() throws Exception {
        UpdateVersionInfo local = new UpdateVersionInfo();
        // The local necessary version is 1, so an ungv of 1 is not above it, while 2 and 3 are.
        local.unityNecessaryResVersion = "1";
        String[][] cases = {
                // a newer dmVersion raises the patch version; an ungv not above the local one is left
                {"{\"patchAssest_version\":\"1.0.1\",\"dmVersion\":\"1.0.2\",\"ungv\":\"1\",\"unityNecessaryResVersion\":\"2\"}",
                        "1.0.2 http://cdn/assets.zip true 2 http://cdn/unityNecessaryRes.zip"},
                // no patch version: the dm patch stands in; a newer ungv brings its own zip
                {"{\"dmVersion\":\"1.0.2\",\"ungv\":\"3\",\"ungrp\":\"ng.zip\",\"unityNecessaryResVersion\":\"2\"}",
                        "1.0.2 http://cdn/dm.zip false 3 http://cdn/ng.zip"},
                // an ungv above the local one but below the entry's own version leaves the entry's zip
                {"{\"patchAssest_version\":\"1.0.1\",\"ungv\":\"2\",\"ungrp\":\"ng.zip\",\"unityNecessaryResVersion\":\"3\"}",
                        "1.0.1 http://cdn/assets.zip true 3 http://cdn/unityNecessaryRes.zip"}};
        for (String[] c : cases) {
            UpdateVersionInfo server = entry(c[0]);
            // merge is called on the server entry with the local info as its argument, and the
            // server object holds the result that is compared.
            server.merge(local);
            assertEquals(c[1], server.patchAssetsVersion + " " + server.patchAssetsUrl + " " + server.isDmPatch + " "
                    + server.unityNecessaryResVersion + " " + server.unityNecessaryResUrl);
        }
    }

    /** WBVersion.txt one entry short, as an older build wrote it: the missing entry is the app version. */
    @Test
    public void aVersionRecordOneEntryShortKeepsTheOthers() {
        // The record holds only AssetsVersionInfo, whose value is itself escaped JSON text
        // carrying the assets version.
        FileCopier.writeString("{\"AssetsVersionInfo\":\"{\\\"version\\\":\\\"1.0.1\\\"}\"}",
                new File(CommonUtils.getVersionDirPath(context), "WBVersion.txt"));
        UpdateConfig config = new UpdateConfig(context);
        // The expected string lists the assets, dex and lib versions in that order.
        assertEquals("1.0.1 1.0.0 1.0.0", config.assetsInfo.version + " " + config.dexInfo.version + " " + config.libSoInfo.version);
    }

    /** A stage that completes while queued behind the one on the bar leaves the bar to that one. */
    @Test
    public void aStageCompletingInTheQueueLeavesTheBarToTheStageShowing() {
        // The window is built with hand-made views, so no activity is needed.
        UpdateWindow window = new UpdateWindow();
        window.downloadProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The maximum of 10000 matches the 10000 passed when the lib stage completes.
        window.downloadProgressBar.setMax(10000);
        window.downloadLabel = new TextView(context);
        window.updateLoadingWnd = new RelativeLayout(context);
        window.updateTipWnd = new RelativeLayout(context);
        window.loadingRotate = new ImageView(context);
        // res takes the bar first; lib then arrives, is queued behind it, and completes while
        // still queued.
        window.onProgressUpdate(40, 0, "res");
        window.onProgressUpdate(10, 0, "lib");
        window.onProgressUpdate(10, 10000, "lib");
        window.onProgressUpdate(40, 5000, "res");
        // The label still names res, the stage that was showing.
        assertTrue(window.downloadLabel.getText().toString().startsWith("res"));
    }

    /** A newer hot APK, or a newer dex above dexLimitLevel, asks for the hot APK; a newer newVersion for the full APK. */
    @Test
    public void theVersionsDecideBetweenTheApkAndThePatches() throws Exception {
        // appVersion and dexLimitLevel are static fields, set here for the loader to read.
        GlobalConfig.appVersion = "1.0.0.7";
        ServerVersionLoader loader = new ServerVersionLoader(context);
        // A fresh record is placed in the static EngineBootstrap.updateConfig before any check
        // runs.
        EngineBootstrap.updateConfig = new UpdateConfig(context);
        loader.serverVersion = entry("{\"newVersion\":\"1.0.0\",\"hotapk_version\":\"1.0.0\",\"dex_version\":\"1.0.1\",\"dexLimitLevel\":\"" + Build.VERSION.SDK_INT + "\"}");
        // only the app version's first three parts count against newVersion
        assertFalse(loader.needsApkUpdate());
        // With GlobalConfig.dexLimitLevel left as it was, neither hot APK 1.0.0 nor dex 1.0.1 asks
        // for the hot APK.
        assertFalse(loader.needsHotApk());
        GlobalConfig.dexLimitLevel = Build.VERSION.SDK_INT - 1;
        // Once the device level is above GlobalConfig.dexLimitLevel, the newer dex asks for the
        // hot APK.
        assertTrue(loader.needsHotApk());
        loader.serverVersion = entry("{\"newVersion\":\"1.0.1\",\"hotapk_version\":\"1.0.1\"}");
        // newVersion 1.0.1 is above the app's 1.0.0, and hot APK 1.0.1 is newer on its own, with
        // no dex given.
        assertTrue(loader.needsApkUpdate());
        assertTrue(loader.needsHotApk());
    }
}
