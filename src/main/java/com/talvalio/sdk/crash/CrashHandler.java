/*
 * Replaces the process's default uncaught-exception handler so that a crash is logged, reported to
 * a remote log endpoint, and then passed on to the handler that was registered before. install()
 * caches a client header, keeps one shared instance, remembers the previous default handler and
 * registers this one. When a thread dies, uncaughtException() builds the stack text, wraps it with
 * user, game and device fields in a JSON payload, posts it through HttpClient and sleeps to give
 * the upload time. The static flags reporting and handled are shared with the network callbacks,
 * so after one successful upload later crashes in the same process send nothing.
 */
package com.talvalio.sdk.crash;

import android.content.Context;

import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.net.HttpClient;
import com.talvalio.sdk.net.HttpRequest;
import com.talvalio.sdk.net.ResponseCallback;
import com.talvalio.sdk.net.ResponseParser;
import com.talvalio.sdk.net.module.ClientInfoWrapper;
import com.talvalio.sdk.url.ApiUrls;
import com.talvalio.sdk.utils.DeviceInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * One handler is reused by every install() call, so installing again updates its context
     * instead of stacking several handlers.
     */
    private static CrashHandler instance;

    private Context mContext;

    /**
     * True while a report is being sent: it is set before posting and cleared by either network
     * callback.
     */
    public static boolean reporting;

    /**
     * Becomes true only after a successful upload; from then on, crashes skip building and sending
     * a report.
     */
    static boolean handled;

    //系统默认的UncaughtException处理类
    Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The header is cached at install time and built again at crash time if it is still null.
     */
    private static String clientHeader;

    private String message = "应用开小差了，稍后重启！";

    /**
     * 初始化
     */
    public static void install(Context context) {

        // A failure to build the header is swallowed so that installing never fails;
        // uncaughtException tries again while the header is null.
        try {
            if (clientHeader == null) {
                clientHeader = ClientInfoWrapper.getHeader(context);
            }
        } catch (Exception e) {
        }
        if (instance == null) {
            instance = new CrashHandler();
        }
        CrashHandler handler = instance;
        // Each install overwrites the context, so the latest caller's context supplies the header
        // and the device info.
        handler.mContext = context;
        //获取系统默认的UncaughtException处理器（再次初始化时它已是本处理器，保留先前的）
        if (Thread.getDefaultUncaughtExceptionHandler() != handler) {
            handler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public final void uncaughtException(Thread t, Throwable ex) {
        // This stays false only when ex is null, and that case goes straight to the previous
        // handler without waiting.
        boolean handleException = false;
        if (ex != null) {
            if (clientHeader == null) {
                clientHeader = ClientInfoWrapper.getHeader(mContext);
            }

            // 输出异常信息
            ex.printStackTrace();
            Logger.dev().i("ex:");

            StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            // Each cause's trace is written after the main trace, walking getCause() until it
            // returns null.
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            //关闭指定流
            pw.close();

            //拿到错误信息
            final String exceptionInfo = sw.toString();

            // This is set before the handled check, so it turns true on every crash, even when no
            // report is sent.
            reporting = true;
            if (!handled) {
                DeviceInfo di = DeviceInfo.instance(mContext);

                JSONObject object = new JSONObject();
                try {
                    // The payload has __topic__ and __source__ keys and a __logs__ array that
                    // holds one record for this crash.
                    object.put("__topic__", "topic");
                    object.put("__source__", "__source__");
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    ChannelSdkManager.UserInfo user = ChannelSdkManager.getInstance().getUserInfo();
                    // When no user is available, user_id is sent as an empty string instead of
                    // leaving the key out.
                    jsonObject.put("user_id", user == null ? "" : user.getUid());
                    jsonObject.put("game_appid", Configurationer.getInstance().getGame_appid());
                    jsonObject.put("channel_id", Configurationer.getInstance().getChannel_id());
                    jsonObject.put("package_id", Configurationer.getInstance().getPackage_id());
                    jsonObject.put("ua", di.getDeviceModel());
                    jsonObject.put("exceptionInfo", exceptionInfo);
                    jsonArray.put(jsonObject);
                    object.put("__logs__", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logger.dev().e("ex:" + exceptionInfo);

                HttpRequest<Object> request = new HttpRequest<>();
                request.url = ApiUrls.httpCodeUrl;
                request.header = clientHeader;
                // params receives the whole JSON object serialized as one string.
                request.params = object.toString();
                request.contentType = "application/x-www-form-urlencoded;charset=UTF-8";
                request.timeout = 3000;
                request.method = "POST";
                HttpClient.getInstance().execute(new ResponseParser(), request, new ResponseCallback() {

                    @Override
                    public void onFailure(int httpCode, String message) {
                        reporting = false;
                    }

                    @Override
                    public void onSuccess(String url, Object result) {
                        Logger.dev().i("bug report successufl");
                        // Only a success sets handled, so after a failed upload the next crash
                        // tries again.
                        handled = true;
                        reporting = false;
                    }
                });

                // 等待错误报告上传
                try {
                    // This gives the request 2000 ms to complete before control reaches the
                    // previous handler.
                    Thread.sleep(2000);
                } catch (Exception ex2) {

                }
            }
            handleException = true;
        }
        // When a report path is taken, the else branch waits another 2000 ms before delegating.
        // The first crash therefore waits about 4 s in total (2000 + 2000), and once handled is
        // set a crash waits about 2 s.
        if (!handleException && defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        } else {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            defaultHandler.uncaughtException(t, ex);
        }


    }

}
