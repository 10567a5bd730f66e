/*
 * Sends a BaseRequest over HttpURLConnection and returns the response body as a string, using ""
 * to mean failure. send picks the path by HTTP method: a POST goes through sendWithRetry, which
 * calls postRequest until it gets a non-empty body or runs out of attempts. postRequest writes the
 * body, and readResponse then reads a reply, but only for status 200. Each failure inside these
 * methods is caught and logged rather than thrown, so callers only see an empty or non-empty
 * string. The calls block the calling thread for the whole time, including the waits between
 * retries.
 */
package com.dorvolin.release.network;

import android.text.TextUtils;

import com.dorvolin.release.api.request.BaseRequest;
import com.dorvolin.release.util.IoUtils;
import com.dorvolin.release.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtil {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 15000;
    private static final int DEFAULT_RETRY_COUNT = 3;
    private static final int BACKOFF_FACTOR = 10;


    /**
     * Uses DEFAULT_RETRY_COUNT, so a POST is tried at most three times.
     */
    public static String send(final BaseRequest request) {
        return send(request, DEFAULT_RETRY_COUNT);
    }

    public static String send(final BaseRequest request, final int retryCount) {
        final String method = request.getMethod();
        if ("POST".equals(method)) {
            return sendWithRetry(request,retryCount);
        } else if ("GET".equals(method)) {
            return getRequest(request,retryCount);
        }
        // A method other than POST or GET returns "" without any network access.
        return "";
    }


    public static String unescapeUnicode(String oldStr) {
        Matcher matcher = Pattern.compile("(\\\\u(\\p{XDigit}{4}))").matcher(oldStr);
        while (matcher.find()) {
            char ch = (char) Integer.parseInt(matcher.group(2), 16);
            oldStr = oldStr.replace(matcher.group(1), ch + "");
        }
        return oldStr;
    }

    /**
     * get response
     *
     * @param conn
     * @return response
     */
    private static String readResponse(HttpURLConnection conn) {
        // Stays "" for any status other than 200 and for an IOException, which is how an empty
        // string comes to signal failure.
        String response = "";
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // Reads 1024-byte chunks until read reports no more bytes, then decodes the whole
                // buffer once as UTF-8. Decoding once means a multi-byte character split across
                // two chunks is still decoded correctly.
                while ((len = in.read(buffer)) > 0) {
                    bos.write(buffer, 0, len);
                }
                response = new String(bos.toByteArray(), "utf-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(bos);
        }
        return response;
    }

    private static String postRequest(BaseRequest baseRequest){
        String requestUrl = baseRequest.buildUrl();
        String requestParams = baseRequest.buildBody();
        // The return value is not used here.
        baseRequest.getSign();
        Logger.warn("NetworkRequest----------> requestUrl : " + requestUrl);
        Logger.warn("NetworkRequest----------> encodedRequestParams : " + requestParams);
        HttpURLConnection conn = null;
        OutputStream out = null;
        DataOutputStream wr = null;
        // Any exception, from opening the connection to reading the reply, is logged and leaves ""
        // or whatever readResponse already returned.
        String response = "";
        try {
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setUseCaches(false);

            out = conn.getOutputStream();
            wr = new DataOutputStream(out);
            wr.write(requestParams.getBytes());
            wr.flush();

            // The reply is read only after the body is flushed; getResponseCode inside
            // readResponse sends the request and waits for the status.
            response = readResponse(conn);
            Logger.info(conn.getURL().toString() + " response : " + unescapeUnicode(response));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(wr);
            // The connection is released on every path, even when setup failed partway, because
            // conn may still be null here.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private static String getRequest(BaseRequest baseRequest,int retryCount){
        return null;
    }

    private static String sendWithRetry(BaseRequest baseRequest,int retryCount){
        // With retryCount of 0 or less the loop never runs and "" is returned.
        String response = "";
        int attempt = 0;
        while (attempt < retryCount) {
            try {
                response = postRequest(baseRequest);
                if (TextUtils.isEmpty(response)) {
                    ++attempt;
                    // 重试前等待，时间随次数平方增长
                    Thread.sleep(attempt * 3 * attempt * 1000);
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return response;
    }
}
