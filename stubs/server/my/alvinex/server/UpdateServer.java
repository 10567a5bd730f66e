package my.alvinex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for the game's update config server and its CDN (raw/url names the config; the
 * config's resUrl and BackUrl point back here): an HTTP server on 127.0.0.1 that serves
 * GET /android/config.json, the config encoded as the app's crypto.Encryptor decodes it (404
 * while there is none); GET /cdn/{path}, the files of a folder with their real Content-Length
 * (404 for a missing one); and keeps the device reports POSTed to /report.
 */
public final class UpdateServer implements HttpHandler {

    /** The config served, as plain JSON; null answers 404. */
    public volatile String config;

    /** The bodies POSTed to /report, in the order they came. */
    public final List<String> reports = new CopyOnWriteArrayList<>();

    private final File folder;
    private final HttpServer server;

    public UpdateServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String configUrl() {
        return url() + "/android/config.json";
    }

    public void stop() {
        server.stop(0);
    }

    /** The update scheme: the UTF-8 bytes XORed with the key, then Base64. */
    public static String encode(String text) {
        byte[] key = "my.alvinex.common".getBytes(StandardCharsets.UTF_8);
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
        return Base64.getEncoder().encodeToString(data);
    }

    /** A config under which an app of that version has nothing to update. */
    public String upToDateConfig(String version) {
        return "{\"AvoidSo\":\"\",\"BackUrl\":\"" + url() + "/report\",\"VersionList\":[{\"version\":\"default\","
                + "\"resUrl\":\"" + url() + "/cdn/\",\"apkVersion\":\"" + version + "\",\"newVersion\":\"" + version + "\","
                + "\"hotapk_version\":\"" + version + "\",\"resVersion\":\"" + version + "\",\"dex_version\":\"" + version + "\","
                + "\"libVersion\":\"" + version + "\",\"patchAssest_version\":\"" + version + "\","
                + "\"unityNecessaryResVersion\":\"0\",\"showUpdateWndSize\":\"5\",\"IsOpenAndroidUpdateTip\":\"1\"}]}";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/report")) {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = "ok".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/android/config.json") && config != null) {
            body = encode(config).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/cdn/") && new File(folder, path.substring(5)).isFile()) {
            body = Files.readAllBytes(new File(folder, path.substring(5)).toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }
}
