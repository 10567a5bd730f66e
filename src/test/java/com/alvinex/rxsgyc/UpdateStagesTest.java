/*
 * Drives each hot-update stage from launch to its result. AppTestBase supplies the starter; each
 * test shapes the served config and the files in the starter's CDN folder, launches past the
 * agreement, then waits with runUntil while the flow runs on its own. Most stages follow one
 * pattern. The needed file is first missing or made unwritable, so a numbered error shows; the
 * test then repairs it and presses the error button to retry. Finally the result is read back from
 * the update data folder, VersionFile.json, UpdateConfig and the patch folders. Creating a folder
 * where a file has to be written is the usual way to make a write fail.
 */
package com.alvinex.rxsgyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.settings.PatchPaths;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.FileCopier;
import my.alvinex.common.updateui.HotUpdateState;
import my.alvinex.common.updateui.UpdateWindow;
import my.alvinex.common.version.loader.UpdateConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Each hot-update stage from the start: the app is launched, the update server replacement serves
 * a config made for the stage, and the flow runs on its own to its result.
 */
public class UpdateStagesTest extends AppTestBase {
    /**
     * Taken from the starter before each test, so it is the application this test launches.
     */
    private Application app;

    @Before
    public void armDevice() {
        app = starter.app;
        // Every test starts on the arm ABI; the native-library test switches to arm64.
        GlobalConfig.cpuAbi = "arm";
    }

    /** Serves the up-to-date config with these fields of its entry set (name, value, ...). */
    private void serve(String... fields) throws Exception {
        // Starts from the server's up-to-date config for 1.0.0, so only the fields given here
        // differ from a config that needs no update.
        JSONObject config = new JSONObject(starter.updateServer.upToDateConfig("1.0.0"));
        JSONObject entry = config.getJSONArray("VersionList").getJSONObject(0);
        // Fields come in name/value pairs; an odd count throws on the missing value.
        for (int i = 0; i < fields.length; i += 2) {
            // Only the first VersionList entry is changed.
            entry.put(fields[i], fields[i + 1]);
        }
        // Stored as text, which is what the update server then serves.
        starter.updateServer.config = config.toString();
    }

    /** A zip of these entries (name, bytes as ISO-8859-1 text, ...) at that path. */
    static File zip(File file, String... entries) throws IOException {
        // Creates the parent folders, so a zip can be written straight into the CDN or cache
        // folder.
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                // ISO-8859-1 maps each char from 0 to 255 to one byte, so text() reads the same
                // string back byte for byte.
                zip.write(entries[i + 1].getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return file;
    }

    /** A file of the app's update data folder (files/). */
    private File files(String path) {
        return new File(CommonUtils.getAppFilesPath(app), path);
    }

    private static String text(File file) throws IOException {
        // Uses the same charset as zip(), so file contents compare as strings with one char per
        // byte.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static UpdateWindow window() {
        // The singleton is read afresh on each call rather than cached.
        return UpdateWindow.getInstance();
    }

    private boolean errorShows(String code) {
        // True only if the error window becomes visible within 15 seconds, its code text is
        // exactly the given code in the window's format, and some description is shown. The &&
        // chain short-circuits, so the text views are read only once the window is visible.
        return starter.runUntil(() -> window().errorTipWnd != null && window().errorTipWnd.getVisibility() == View.VISIBLE, 15000)
                && window().errorCodeText.getText().toString().equals("错误码 (" + code + ")")
                && window().errorDescText.getText().length() > 0;
    }

    /** The game's EnterUnity(0) unzips First.zip then Second.zip, each counted. */
    @Test
    public void bundledResourcesUnzipWhenTheGameEnters() throws Exception {
        MainActivity game = starter.startToGame();
        // Nothing has been unzipped before EnterUnity.
        assertFalse(files("GameRes/first.txt").exists());
        game.EnterUnity(0);
        // Index messages 0, 1 and 2 are all expected; the wait ends on the last one together with
        // the second zip's file.
        assertTrue(starter.runUntil(() -> files("GameRes/second.txt").exists()
                && AppStarter.unityMessages().contains("SDKCallback.OnUnzipIndex(2)"), 10000));
        // unzipcount records that both zips are done.
        assertEquals(2, FileCopier.readJson(files("Ver/VersionFile.json")).getInt("unzipcount"));
        assertTrue(text(files("GameRes/first.txt")).length() > 0);
        assertTrue(AppStarter.unityMessages().contains("SDKCallback.OnUnzipIndex(0)"));
        assertTrue(AppStarter.unityMessages().contains("SDKCallback.OnUnzipIndex(1)"));
    }

    /**
     * Stages 1 and 8: before a hot APK the splash unzips both bundled zips; three failed tries show
     * 8001, or 8002 once a zip is in, and retry unzips again; then the hot APK downloads and goes
     * to the installer, the unknown-sources settings first.
     */
    @Test
    public void beforeAHotApkTheBundledZipsUnzipWithTheirErrorsThenTheApkGoesToTheInstaller() throws Exception {
        // The served hot APK is the test app's own installed apk, copied into the CDN as new.apk.
        Files.copy(new File(app.getApplicationInfo().sourceDir).toPath(), new File(starter.cdn, "new.apk").toPath());
        serve("hotapk_version", "1.0.1");
        // The install right is withheld, so the flow must send the player to the unknown-sources
        // settings first.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // a folder where a file of the zip goes: the unzip can't write it
        assertTrue(files("GameRes/first.txt").mkdirs());
        SplashActivity splash = (SplashActivity) starter.agreed().launch();
        // The first zip's file can't be written, so 8001 shows after the failed tries.
        assertTrue(errorShows("8001"));
        assertTrue(files("GameRes/first.txt").delete());
        // Now the first zip can go in but the second can't, which gives 8002.
        assertTrue(files("GameRes/second.txt").mkdirs());
        window().errorButton.performClick();
        assertTrue(errorShows("8002"));
        // The first zip's success is recorded before the second one fails.
        assertEquals(1, FileCopier.readJson(files("Ver/VersionFile.json")).getInt("unzipcount"));
        assertTrue(files("GameRes/second.txt").delete());
        window().errorButton.performClick();
        // Waits for the flow to start an activity for result, which is the unknown-sources
        // settings.
        assertTrue(starter.runUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null, 15000));
        assertTrue(files("GameRes/second.txt").isFile());
        assertEquals(2, FileCopier.readJson(files("Ver/VersionFile.json")).getInt("unzipcount"));
        // The hot APK is saved under apk/ and named by its version.
        assertTrue(files("apk/1.0.1.apk").isFile());
        ShadowActivity.IntentForResult settings = shadowOf(splash).peekNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // Request code 101 for the unknown-sources screen, where the installer in the next test
        // uses 100.
        assertEquals(101, settings.requestCode);
        // back without the right: the install failed, and its dialog's button ends the app
        starter.comeBack(splash, Activity.RESULT_CANCELED);
        assertTrue(starter.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "更新失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 5000));
        // The click and a step of the starter run inside the check, so the process end they cause
        // is caught there.
        assertTrue(endsTheProcess(() -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            starter.step();
        }));
    }

    /** A newer newVersion downloads newApk (again on retry) and goes to the installer. */
    @Test
    public void aNewerApkDownloadsAndGoesToTheInstallerUntilItInstalls() throws Exception {
        // newApk names the file to fetch; it is added to the CDN only after the first error.
        serve("newVersion", "1.0.1", "newApk", "new.apk");
        // The install right is granted, so the flow goes straight to the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        SplashActivity splash = (SplashActivity) starter.agreed().launch();
        // not on the server yet
        assertTrue(errorShows("7001"));
        Files.copy(new File(app.getApplicationInfo().sourceDir).toPath(), new File(starter.cdn, "new.apk").toPath());
        window().errorButton.performClick();
        assertTrue(starter.runUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null, 15000));
        ShadowActivity.IntentForResult installer = shadowOf(splash).peekNextStartedActivityForResult();
        // The installer intent must view a package archive through a content URI with read
        // permission granted, under request code 100.
        assertEquals(Intent.ACTION_VIEW, installer.intent.getAction());
        assertEquals(100, installer.requestCode);
        assertEquals("application/vnd.android.package-archive", installer.intent.getType());
        assertEquals("content", installer.intent.getData().getScheme());
        assertTrue((installer.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved copy matches the served apk byte for byte.
        assertTrue(text(files("apk/1.0.1.apk")).equals(text(new File(starter.cdn, "new.apk"))));
        // back from the installer, the app not replaced: the installer comes again
        starter.comeBack(splash, Activity.RESULT_CANCELED);
        // A cancelled return while the right is still granted starts the installer again, under
        // the same code 100.
        assertEquals(100, shadowOf(splash).peekNextStartedActivityForResult().requestCode);
        // back again, the right to install taken away meanwhile: 7003, whose button ends the app
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        starter.comeBack(splash, Activity.RESULT_CANCELED);
        assertTrue(errorShows("7003"));
        assertEquals("退   出", window().errorButton.getText().toString());
        assertTrue(endsTheProcess(() -> window().errorButton.performClick()));
    }

    /**
     * Newer necessary Unity resources download (again on retry), unpack and are recorded;
     * a body that is no zip is an error and records nothing.
     */
    @Test
    public void newerNecessaryResourcesDownloadUnpackAndAreRecorded() throws Exception {
        // Only the necessary-resources version rises, to 2.
        serve("unityNecessaryResVersion", "2");
        starter.agreed().launch();
        // not on the server yet
        assertTrue(errorShows("6001404"));
        // An HTML body under the zip's name still downloads but can't be unpacked, which gives
        // 6002.
        Files.write(new File(starter.cdn, "unityNecessaryRes.zip").toPath(), "<html>not found</html>".getBytes(StandardCharsets.ISO_8859_1));
        window().errorButton.performClick();
        assertTrue(errorShows("6002"));
        // A failed unpack must leave no record of version 2, whether or not the record file
        // exists.
        assertFalse(files("Ver/VersionFile.json").exists() && FileCopier.readJson(files("Ver/VersionFile.json")).optString("unityNecessaryResVersion").equals("2"));
        // A real zip now replaces the HTML body.
        zip(new File(starter.cdn, "unityNecessaryRes.zip"), "GameRes/necessary.txt", "needed");
        window().errorButton.performClick();
        assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 20000));
        // The zip's entry is unpacked under files/ at its own path.
        assertEquals("needed", text(files("GameRes/necessary.txt")));
        assertEquals("2", FileCopier.readJson(files("Ver/VersionFile.json")).getString("unityNecessaryResVersion"));
    }

    /**
     * The server's resource list against the bundled list and CacheList.txt gives the
     * size of the changed files, which the tip shows and the game's download fills on the bar.
     */
    @Test
    public void changedHotResourcesGiveTheSizeTheTipAndTheGameDownloadShow() throws Exception {
        // resVersion 1.0.1 makes the flow fetch the server's ResourceList.txt; showUpdateWndSize
        // is set to 2.
        serve("resVersion", "1.0.1", "showUpdateWndSize", "2");
        // an earlier launch left its record, and the game has downloaded third.txt
        FileCopier.writeString("{\"apkVersion\":\"1.0.0\",\"patchAssest_version\":\"1.0.0\",\"unityNecessaryResVersion\":\"0\"}",
                files("Ver/VersionFile.json"));
        // Each list line holds a version, a size in bytes, three zero fields and a path; 5242880
        // bytes is 5MB.
        FileCopier.writeString("1.0.1#5242880#0#0#0#GameRes/third.txt\n", files("CacheList.txt"));
        starter.agreed().launch();
        // the list is not on the server yet
        assertTrue(errorShows("6003"));
        // first.txt matches its bundled version and third.txt matches CacheList at the same
        // version, so only second.txt's 3145728 bytes, which is 3MB, count as changed.
        FileCopier.writeString("1.0.0#24#0#0#0#GameRes/first.txt\n"   // as bundled
                + "1.0.1#3145728#0#0#0#GameRes/second.txt\n"          // changed
                + "1.0.1#5242880#0#0#0#GameRes/third.txt\n", new File(starter.cdn, "ResourceList.txt"));
        window().errorButton.performClick();
        assertTrue(starter.runUntil(() -> window().updateTipWnd.getVisibility() == View.VISIBLE, 15000));
        // The size is held in megabytes: 3145728 / 1048576 = 3.
        assertEquals(3, HotUpdateState.gameDownloadSize, 0.001);
        String tip = window().updateDescText.getText().toString();
        // The tip shows the new version and the size with two decimals.
        assertTrue(tip, tip.contains("1.0.1") && tip.contains("3.00MB"));
        // Pressing update lets the held flow go on to the game.
        window().updateButton.performClick();
        assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 15000));
        MainActivity game = starter.screen(MainActivity.class);
        // the game downloads the files and reports its share of the bar
        starter.runUntil(() -> false, 500);
        float before = window().downloadProgressBar.getProgress();
        // The game reports 50 through hotUpdateSchedule, and the bar must move above its earlier
        // value.
        game.hotUpdateSchedule(50);
        assertTrue(window().downloadProgressBar.getProgress() > before);
        assertTrue(window().downloadLabel.getText().toString().startsWith("下载中..."));
    }

    /**
     * A newer libVersion downloads the device ABI's zip (again on retry) into the lib
     * folder and is recorded; the launch loads the libraries, leaving out AvoidSo and libil2cpp.
     */
    @Test
    public void newerNativeLibrariesDownloadForTheAbiAndLoadAtLaunch() throws Exception {
        // An arm64 device fetches hotLib_x64.zip, as the served file name shows; arm fetches
        // hotLib.zip.
        GlobalConfig.cpuAbi = "arm64";
        serve("libVersion", "1.0.1", "IL2CPP", "0");
        // AvoidSo sits at the config's top level, not in the entry, and names the library without
        // .so.
        JSONObject config = new JSONObject(starter.updateServer.config).put("AvoidSo", "libgame");
        starter.updateServer.config = config.toString();
        starter.agreed().launch();
        // not on the server yet
        assertTrue(errorShows("5001404"));
        // a real library (the JVM's own) and two that must not load: not libraries at all
        String real = new String(Files.readAllBytes(new File(System.getProperty("java.home"), "lib/libjsig.so").toPath()), StandardCharsets.ISO_8859_1);
        zip(new File(starter.cdn, "hotLib_x64.zip"), "libmain.so", real, "libil2cpp.so", "not a library", "libgame.so", "not a library");
        window().errorButton.performClick();
        assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 20000));
        // The lib part's record holds the new version.
        assertEquals("1.0.1", new UpdateConfig(app).libSoInfo.version);
        File lib = new File(PatchPaths.getPatchLibDir(app, "arm64"), "libmain.so");
        assertEquals(real, text(lib));
        // The library's path appears in /proc/self/maps, so it was mapped into this process; this
        // needs a Linux host.
        assertTrue(text(new File("/proc/self/maps")).contains(lib.getPath()));
        // No log line may contain this loading-failure text, so neither of the two non-libraries
        // was tried.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("加载So异常"));
        }
    }

    /**
     * A newer patchAssest_version downloads over the installed apk's unzipped resources,
     * the base apk is rebuilt (again on retry) and recorded, and the launch puts it in use.
     */
    @Test
    public void anAssetsPatchRebuildsTheBaseApkWhichTheLaunchPutsInUse() throws Exception {
        // Only the assets patch version rises.
        serve("patchAssest_version", "1.0.1");
        zip(new File(starter.cdn, "assets.zip"), "assets/bin/Data/patched.txt", "patched");
        // a folder where the rebuilt apk goes: packing fails
        File packed = new File(PatchPaths.getDownloadCachePath(app));
        assertTrue(packed.mkdirs());
        starter.agreed().launch();
        assertTrue(errorShows("3004"));
        assertTrue(packed.delete());
        window().errorButton.performClick();
        assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 20000));
        // Both the VersionFile record and UpdateConfig's assets part hold 1.0.1.
        assertEquals("1.0.1", FileCopier.readJson(files("Ver/VersionFile.json")).getString("patchAssest_version"));
        assertEquals("1.0.1", new UpdateConfig(app).assetsInfo.version);
        // The rebuilt base apk keeps the bundled First.zip and adds the patched file.
        try (ZipFile base = new ZipFile(PatchPaths.getBaseApkPath(app))) {
            assertTrue(base.getEntry("assets/First.zip") != null && base.getEntry("assets/bin/Data/patched.txt") != null);
        }
        // The app's AssetManager now reads the patched file, so the rebuilt apk is in use; 'p' is
        // its first byte.
        try (InputStream patched = app.getAssets().open("bin/Data/patched.txt")) {
            assertEquals('p', patched.read());
        }
    }

    /** With ApkAssest true the prepared apk downloads whole (again on retry) and is put in use. */
    @Test
    public void withApkAssestThePreparedApkDownloadsWhole() throws Exception {
        // With ApkAssest true, the served assets.zip is the whole prepared apk rather than a
        // patch.
        serve("patchAssest_version", "1.0.1", "ApkAssest", "true");
        starter.agreed().launch();
        // not on the server yet
        assertTrue(errorShows("3001404"));
        zip(new File(starter.cdn, "assets.zip"), "assets/prepared.txt", "prepared");
        window().errorButton.performClick();
        assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 20000));
        // The base apk is the served file byte for byte, not a rebuild.
        assertEquals(text(new File(starter.cdn, "assets.zip")), text(new File(PatchPaths.getBaseApkPath(app))));
        // No original resources were unzipped on this path.
        assertFalse(new File(PatchPaths.getOriginalResourceDir(app), "assets").exists());
        assertEquals("1.0.1", new UpdateConfig(app).assetsInfo.version);
    }

    /**
     * Before a patch the installed apk's bundled zips come out into the original
     * resources, and that is recorded; an unzip that fails shows 2001 and retry unzips again.
     */
    @Test
    public void beforeAPatchTheInstalledApksZipsComeOut() throws Exception {
        serve("patchAssest_version", "1.0.1");
        // The original resources go into an assets folder of their own.
        File original = new File(PatchPaths.getOriginalResourceDir(app), "assets");
        // a folder where a zip goes: the unzip can't write it
        assertTrue(new File(original, "Second.zip").mkdirs());
        starter.agreed().launch();
        // The installed apk's zips fail with 2001 here, where the zips before a hot APK gave 8001.
        assertTrue(errorShows("2001"));
        assertTrue(new File(original, "Second.zip").delete());
        window().errorButton.performClick();
        // Waits for the isOriginalAPKUnziped flag, which the record gets once the unzip completes.
        assertTrue(starter.runUntil(() -> FileCopier.readJson(files("Ver/VersionFile.json")).optBoolean("isOriginalAPKUnziped"), 15000));
        String[] out = original.getParentFile().list();
        // The original resource folder holds only assets, and assets holds exactly the two zips,
        // sorted so they can be compared.
        assertEquals("[assets]", Arrays.toString(out));
        assertEquals("[First.zip, Second.zip]", Arrays.toString(new TreeSet<>(Arrays.asList(original.list())).toArray()));
        try (InputStream bundled = app.getAssets().open("First.zip")) {
            // The copied zip's length must equal the bundled asset stream's available() count.
            assertEquals(text(new File(original, "First.zip")).length(), bundled.available());
        }
    }

    /**
     * On a device at dexLimitLevel a newer dex downloads (again on retry) into the dex
     * folder and is recorded; with restartAfterUpdate 1 the restart tip follows, restart ends the app.
     */
    @Test
    public void aNewerDexDownloadsThenTheRestartTipEndsTheApp() throws Exception {
        // The entry's dexLimitLevel equals the device level, and restartAfterUpdate is 1.
        serve("dex_version", "1.0.1", "dexLimitLevel", String.valueOf(Build.VERSION.SDK_INT), "restartAfterUpdate", "1");
        starter.agreed().launch();
        // not on the server yet
        assertTrue(errorShows("4001404"));
        // The hot dex zip holds a single classes.dex.
        zip(new File(starter.cdn, "hotdex.zip"), "classes.dex", "dex");
        window().errorButton.performClick();
        assertTrue(starter.runUntil(() -> window().restartTipWnd.getVisibility() == View.VISIBLE, 15000));
        // classes.dex is unpacked into the dex patch folder.
        assertEquals("dex", text(new File(PatchPaths.getDexPatchDir(app), "classes.dex")));
        assertEquals("1.0.1", new UpdateConfig(app).dexInfo.version);
        // The restart-later button is hidden, so restart is the only way on.
        assertEquals(View.INVISIBLE, window().restartLaterButton.getVisibility());
        // The game must not start within 2 seconds while the restart tip shows.
        assertFalse(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 2000));
        assertTrue(endsTheProcess(() -> window().restartButton.performClick()));
    }

    /** Without restartAfterUpdate the game starts once the dex is in, and only once. */
    @Test
    public void withoutRestartTheGameStartsOnceTheDexIsIn() throws Exception {
        serve("dex_version", "1.0.1", "dexLimitLevel", String.valueOf(Build.VERSION.SDK_INT));
        // The dex is on the server from the start, so there is no error and no retry.
        zip(new File(starter.cdn, "hotdex.zip"), "classes.dex", "dex");
        starter.startToGame();
        assertTrue(new File(PatchPaths.getDexPatchDir(app), "classes.dex").isFile());
        // Runs 2 seconds more so a second start would have time to happen.
        starter.runUntil(() -> false, 2000);
        // Counts every MainActivity the starter has seen; a count above one means the game started
        // twice.
        assertEquals(1, starter.screens.stream().filter(screen -> screen instanceof MainActivity).count());
    }

    /** Through unzip, libraries, patch and packing the bar and its label only move forward. */
    @Test
    public void theProgressMovesForwardStageByStageWithTheSpeed() throws Exception {
        // Libraries and an assets patch in one launch, so the label goes through unzip, download,
        // patch and pack stages.
        serve("libVersion", "1.0.1", "patchAssest_version", "1.0.1");
        zip(new File(starter.cdn, "hotLib.zip"), "libgame.so", "x");
        zip(new File(starter.cdn, "assets.zip"), "assets/bin/Data/patched.txt", "patched");
        // AvoidSo names libgame, so the dummy library is kept out of loading.
        starter.updateServer.config = new JSONObject(starter.updateServer.config).put("AvoidSo", "libgame").toString();
        starter.agreed().launch();
        assertTrue(starter.runUntil(() -> window().downloadLabel != null, 10000));
        List<String> stages = new ArrayList<>();
        // An array, so the anonymous listener can update the last progress value.
        int[] last = {0};
        window().downloadLabel.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable label) {
                // Every label must be a stage name, two spaces, done/total MB with two decimals,
                // three spaces, then a speed in KB/s or M/s.
                assertTrue(label.toString(), label.toString().matches("\\S+  \\d+\\.\\d\\dMB/\\d+\\.\\d\\dMB   [\\d.]+(KB|M)/s"));
                // Progress must never drop between label changes.
                assertTrue(window().downloadProgressBar.getProgress() >= last[0]);
                last[0] = window().downloadProgressBar.getProgress();
                // The stage name is the text before the first space. Each name is kept once, in
                // order of first appearance.
                String stage = label.toString().split(" ")[0];
                if (!stages.contains(stage)) {
                    stages.add(stage);
                }
            }
        });
        assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 20000));
        // All six stage names must appear, in this order.
        assertEquals(Arrays.asList("正在解压安装包资源", "安装包资源解压完成", "正在下载运行库", "正在下载资源", "正在打包资源", "资源打包完成"), stages);
        // The bar has reached at least 1500 by the time the game screen appears.
        assertTrue(last[0] >= 1500);
    }

    /** Off Wi-Fi an update above the size shows the tip, which holds the flow; cancel ends the app. */
    @Test
    public void offWifiTheUpdateTipHoldsTheFlowUntilThePlayerAnswers() throws Exception {
        // showUpdateWndSize is 0 and IsOpenAndroidUpdateTip is 0.
        serve("unityNecessaryResVersion", "2", "showUpdateWndSize", "0", "IsOpenAndroidUpdateTip", "0");
        StringBuilder noise = new StringBuilder();
        // Seed 7 makes the content the same on every run; random printable bytes from 33 to 126
        // keep the zip from shrinking much.
        new Random(7).ints(1500000, 33, 127).forEach(c -> noise.append((char) c));
        zip(new File(starter.cdn, "unityNecessaryRes.zip"), "GameRes/big.bin", noise.toString());
        // Wi-Fi is marked disconnected, so the tip takes its non-Wi-Fi form.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // the config comes late, after the logo: the player retries its error
        String config = starter.updateServer.config;
        // With a null config the first fetch fails with 1001404.
        starter.updateServer.config = null;
        starter.agreed().launch();
        assertTrue(errorShows("1001404"));
        starter.updateServer.config = config;
        window().errorButton.performClick();
        assertTrue(starter.runUntil(() -> window().updateTipWnd.getVisibility() == View.VISIBLE, 15000));
        String tip = window().updateDescText.getText().toString();
        assertTrue(tip, tip.contains("1.00MB") && tip.contains("非wifi网络"));
        // the player has not answered: no game yet
        assertFalse(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 3000));
        // Pressing cancel on the tip ends the process.
        assertTrue(endsTheProcess(() -> window().updateCancelButton.performClick()));
        // After the cancel has been checked, pressing update lets the held flow go on to the game.
        window().updateButton.performClick();
        assertTrue(starter.runUntil(() -> starter.screen(MainActivity.class) != null, 15000));
        assertTrue(files("GameRes/big.bin").isFile());
    }
}
