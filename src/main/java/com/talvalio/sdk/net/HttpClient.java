package com.talvalio.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends HttpRequests, each on a thread of its own. */
public final class HttpClient {

    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    /** Sends the request in the background; the callback runs on the request's thread. */
    public void execute(final ResponseParser parser, final HttpRequest<?> request, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(parser, request, callback);
            }
        }, "talvalio-http").start();
    }

    private static void send(ResponseParser parser, HttpRequest<?> request, ResponseCallback callback) {
        int code = -1;
        String body;
        Object result;
        try {
            boolean query = "GET".equals(request.method) && request.params != null;
            HttpURLConnection conn = (HttpURLConnection) new URL(query ? request.url + "?" + request.params : request.url).openConnection();
            conn.setRequestMethod(request.method);
            conn.setConnectTimeout(request.timeout);
            conn.setReadTimeout(request.timeout);
            if (request.header != null) {
                conn.setRequestProperty("Client-Info", request.header);
            }
            if (request.contentType != null) {
                conn.setRequestProperty("Content-Type", request.contentType);
            }
            if (!query && request.params != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(request.params.getBytes("UTF-8"));
                out.close();
            }
            code = conn.getResponseCode();
            body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            conn.disconnect();
            if (code / 100 != 2) {
                callback.onFailure(code, body);
                return;
            }
            result = parser.parse(body);
        } catch (Exception e) {
            callback.onFailure(code, e.toString());
            return;
        }
        callback.onSuccess(body, result);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
