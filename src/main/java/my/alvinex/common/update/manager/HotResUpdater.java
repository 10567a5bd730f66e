package my.alvinex.common.update.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.status.ErrorCode;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import my.alvinex.common.update.version.ResourceRecord;
import my.alvinex.common.updateui.HotUpdateState;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.task.TaskRunner;

/**
 * The hot resources the game downloads itself: the server's ResourceList.txt against the local
 * list and CacheList.txt gives the changed files, whose size (MB) goes to progressInfo, which is
 * the HotUpdateState the game screen's bar reads (message 110).
 */
public class HotResUpdater extends UpdateEngine {
    public HotUpdateState progressInfo = new HotUpdateState();
    public ResourceParser resourceParser = new ResourceParser();

    /** The lines of a resource list by file name; a later line of the same file replaces it. */
    public static class ResourceParser {
        public final Map<String, ResourceRecord> records = new HashMap<>();

        public void parseStream(InputStream stream) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    ResourceRecord record = new ResourceRecord(line);
                    if (!record.fileName.isEmpty()) {
                        records.put(record.fileName, record);
                    }
                }
            } finally {
                reader.close();
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean needsUpdate() {
        UpdateController controller = UpdateController.getInstance();
        return CommonUtils.compareVersion(controller.versionInfo.localResVersion, controller.loader.serverVersion.resVersion) == -1;
    }

    public void startUpdate(final String resListUrl) {
        Thread task = new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(resListUrl).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        fail(6003, null);
                        return;
                    }
                    ResourceParser server = new ResourceParser();
                    server.parseStream(connection.getInputStream());
                    long size = 0;
                    for (ResourceRecord record : server.records.values()) {
                        ResourceRecord local = resourceParser.records.get(record.fileName);
                        if (local == null || CommonUtils.compareVersion(local.newVersion, record.newVersion) == -1) {
                            size += record.fileSize;
                        }
                    }
                    HotUpdateState.gameDownloadSize = size / 1048576f;
                    UpdateController.getInstance().sendMessageCode(110);
                } catch (IOException e) {
                    fail(6002, e.getMessage());
                }
            }
        };
        TaskRunner.register(task);
        task.start();
    }

    /**
     * The list belongs to the server's version config: the error window's retry loads both again.
     * Set on the main thread, after the messages already queued there (the necessary resources'
     * 14 sets its own state), so the retry finds this one.
     */
    private static void fail(final int code, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GlobalConfig.updateState = ErrorCode.Versoin_Download_Failed;
                CommonUtils.sendUpdateMessage(code, message);
            }
        });
    }
}
