package com.alvinex.rxsgyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import my.alvinex.common.bridge.ActivityRouter;
import my.alvinex.common.crypto.Encryptor;
import my.alvinex.common.data.ExtendData;
import my.alvinex.common.data.PayData;
import my.alvinex.common.updateui.HotUpdateState;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.FileCopier;
import my.alvinex.common.util.task.ArchiveListener;
import my.alvinex.common.util.task.ArchiveTask;
import my.alvinex.common.util.task.DownloadListener;
import my.alvinex.common.util.task.DownloadTask;
import my.alvinex.common.util.task.UnzipListener;
import my.alvinex.common.util.task.UnzipTask;
import my.alvinex.common.version.loader.ServerVersionLoader;
import my.alvinex.common.version.loader.UpdateConfig;
import my.alvinex.server.UpdateServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the game shell's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameShellRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void encryptorReadsWhatTheUpdateServerWrites() {
        Encryptor.init();
        String config = "{\"BackUrl\":\"http://127.0.0.1/report\",\"note\":\"更新说明\"}";
        assertEquals(config, Encryptor.decrypt(UpdateServer.encode(config)));
        assertEquals(UpdateServer.encode(config), Encryptor.encrypt(config));
        // text outside the scheme reads as no config
        assertEquals("", Encryptor.decrypt("{not base64}"));
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        assertEquals(0, CommonUtils.compareVersion("1.0", "1.0.0"));
        assertEquals(-1, CommonUtils.compareVersion("1.9", "1.10"));
        assertEquals(1, CommonUtils.compareVersion("2", "1.9.9"));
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
        assertNull(loader.findVersionConfig("2.0.0", new JSONArray("[{\"version\":\"1.0.0\"}]")));
    }

    @Test
    public void progressStagesFollowTheFlowAndLeaveTheGameItsShare() {
        HotUpdateState.hotResDownloadSize = 30;
        HotUpdateState.soDownloadSize = 10;
        HotUpdateState.progress = 0;
        float last = 0;
        for (int stage : new int[]{50, 10, 40, 60, 81}) {
            float target = HotUpdateState.getTargetPercent(0, stage);
            assertTrue(stage + ": " + target, target >= last && target <= 100);
            last = target;
        }
        assertEquals(40, HotUpdateState.getTargetPercent(40, 0), 0);
        assertEquals(100, HotUpdateState.getMaxProgress(), 0);
        HotUpdateState.progress = 40;
        assertEquals(50, HotUpdateState.getMaxProgress(), 0.01);
        HotUpdateState.hotResDownloadSize = HotUpdateState.soDownloadSize = HotUpdateState.progress = 0;
    }

    @Test
    public void partRecordsKeepTheBackgroundFlagUntilReset() {
        UpdateConfig config = new UpdateConfig(context);
        assertEquals("1.0.0", config.libSoInfo.version);
        config.libSoInfo.version = "1.0.1";
        config.libSoInfo.background = true;
        config.saveConfig();
        config = new UpdateConfig(context);
        assertEquals("1.0.1", config.libSoInfo.version);
        assertTrue(config.isBackgroundMode());
        config.reset();
        assertFalse(new UpdateConfig(context).isBackgroundMode());
    }

    @Test
    public void filesReadWriteAndDelete() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        File json = new File(dir, "a/b/c.json");
        FileCopier.writeString("{\"k\":\"值\"}", json);
        assertEquals("值", FileCopier.readJson(json).getString("k"));
        FileCopier.writeString("not json", json);
        assertEquals(0, FileCopier.readJson(json).length());
        FileCopier.deleteFile(new File(dir, "a"), true);
        assertFalse(new File(dir, "a").exists());
        assertEquals(1.5f, FileCopier.convertSize(1572864), 0);
    }

    @Test
    public void archiveAndUnzipKeepPathsAndUnzipTakesOnlyTheNamedEntries() throws Exception {
        File src = Files.createTempDirectory("src").toFile();
        FileCopier.writeString("one", new File(src, "assets/First.zip"));
        FileCopier.writeString("two", new File(src, "assets/bin/Data.bin"));
        File zip = new File(src.getParent(), src.getName() + ".zip");
        CountDownLatch done = new CountDownLatch(2);
        ArchiveTask archive = new ArchiveTask(src, zip.getPath(), new ArchiveListener() {
            public void onComplete() { done.countDown(); }
            public void onProgress(long progress, long total) { }
            public void onFailed() { }
        });
        archive.run();
        File out = Files.createTempDirectory("out").toFile();
        UnzipTask unzip = new UnzipTask(new FileInputStream(zip), out.getPath(), new UnzipListener() {
            public void onComplete() { done.countDown(); }
            public void onProgress(int progress, int total) { }
            public void onError(Exception e) { }
            public void onSourceMissing() { }
        });
        unzip.setEntries(Arrays.asList("First.zip"));
        unzip.run();
        assertEquals(0, done.getCount());
        assertEquals("one", new String(Files.readAllBytes(new File(out, "assets/First.zip").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(out, "assets/bin/Data.bin").exists());
    }

    @Test
    public void downloadUnzipsWhatTheServerHasAndReportsWhatItHasNot() throws Exception {
        File cdn = Files.createTempDirectory("cdn").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(cdn, "hotdex.zip")))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write("dex".getBytes(StandardCharsets.UTF_8));
        }
        UpdateServer server = new UpdateServer(0, cdn);
        try {
            File dest = Files.createTempDirectory("dest").toFile();
            AtomicInteger httpError = new AtomicInteger();
            CountDownLatch done = new CountDownLatch(2);
            DownloadListener listener = new DownloadListener() {
                public void onComplete() { done.countDown(); }
                public void onHttpError(int responseCode) { httpError.set(responseCode); done.countDown(); }
                public void onProgress(int progress, int total) { }
                public void onError(Exception e) { }
            };
            new DownloadTask(server.url() + "/cdn/hotdex.zip", dest.getPath(), listener).start();
            new DownloadTask(server.url() + "/cdn/none.zip", new File(dest, "x"), listener).start();
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals("dex", new String(Files.readAllBytes(new File(dest, "classes.dex").toPath()), StandardCharsets.UTF_8));
            assertEquals(404, httpError.get());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theGameDataParsesByFieldName() {
        PayData pay = PayData.parse("{\"productId\":\"p1\",\"price\":6,\"roleLevel\":\"12\",\"productDesc\":\"\"}");
        assertEquals("p1", pay.productId);
        assertEquals("6", pay.price);
        assertEquals("12", pay.roleLevel);
        assertTrue(pay.productDesc.isEmpty());
        ExtendData role = ExtendData.parse("{\"type\":3,\"serverId\":\"7\",\"roleCTime\":1700000000123,\"partyId\":\"42\",\"roleName\":\"英雄\"}");
        assertEquals(3, role.type);
        assertEquals(7, role.serverId);
        assertEquals(1700000000123L, role.roleCTime);
        assertEquals("42", role.partyId);
        assertEquals("英雄", role.roleName);
    }

    @Test
    public void theLoginCallbackIsTheOneThatRefreshesTheLastLogin() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        game.sendCallback(ActivityRouter.LOGIN_SUCCESS, "{\"userid\":\"u1\"}");
        assertEquals("{\"userid\":\"u1\"}", game.GetLastLoginData());
        game.sendCallback(ActivityRouter.LOGOUT, null);
        assertEquals("{\"userid\":\"u1\"}", game.GetLastLoginData());
        assertTrue(AppStarter.unityMessages().contains("SDKCallback.OnLogin({\"userid\":\"u1\"})"));
        assertTrue(AppStarter.unityMessages().contains("SDKCallback.OnLogout(null)"));
    }
}
