/*
 * Starts a BaseRequest asynchronously and delivers the JSON reply text to a ResponseCallback.
 * execute first checks connectivity and may answer with a local -404 failure without sending
 * anything. Otherwise it hands the request to a RequestTask that runs on one process-wide thread
 * pool, which is shared by every RequestSender. The two setters only change flags, so they must be
 * called before execute for their values to reach the task.
 */
package com.dorvolin.release.network;

import android.content.Context;

import com.dorvolin.release.api.request.BaseRequest;
import com.dorvolin.release.util.NetworkUtil;
import com.dorvolin.release.util.ResourceHelper;
import com.dorvolin.release.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSender {
    // CPU核心数
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    // 核心池容量(核心线程数)，最小为2，最大为4，最接近核心数-1的数
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    // 最大容量
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    // 线程池中超过corePoolSize数目的空闲线程最大存活时间
    private static final int KEEP_ALIVE_SECONDS = 30;
    // 任务队列
    private static final BlockingQueue<Runnable> TASK_QUEUE = new LinkedBlockingQueue<>(128);
    // 线程工厂
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {

        // The counter is static, so thread numbers keep rising for the life of the process.
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "HttpRequestAsyncTask #" + threadNumber.getAndIncrement());
        }
    };
    // 线程池，所有请求共用
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            TASK_QUEUE,
            THREAD_FACTORY);

    /**
     * Also decides whether the task shows a loading dialog, not just the no-network toast.
     */
    private boolean showNetworkToast = true;
    private boolean showErrorToast = true;
    private BaseRequest request;
    private ResponseCallback callback;
    /**
     * Held weakly, so get() may return null if the context has been collected; that null then goes
     * on to the helpers and the task.
     */
    private WeakReference<Context> contextRef;

    public RequestSender(Context context, BaseRequest request, ResponseCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.request = request;
        this.callback = callback;
    }

    public RequestSender setShowNetworkToast(boolean showNetworkToast) {
        this.showNetworkToast = showNetworkToast;
        return this;
    }

    public RequestSender setShowErrorToast(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
        return this;
    }

    /**
     * Meant to be called once per instance: each call builds a new RequestTask with the same
     * request and callback.
     */
    public void execute() {
        //检测网络状态
        if (!NetworkUtil.isNetworkAvailable(contextRef.get()) && showNetworkToast) {
            ToastUtils.showToast(contextRef.get(), ResourceHelper.getStringValue(contextRef.get(), "com_dorvolin_toast_network_unavailable"));
            try {
                JSONObject json = new JSONObject();
                json.put("ret", false);
                json.put("code", -404);
                json.put("msg", ResourceHelper.getStringValue(contextRef.get(), "com_dorvolin_toast_network_unavailable"));
                // In this case the callback runs synchronously on the calling thread, not in a
                // later onPostExecute. Callers may therefore get the reply before execute returns.
                callback.onResponse(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // From here the task keeps a strong reference to the context until it finishes.
        RequestTask task = new RequestTask(contextRef.get(), request, callback);
        task.setShowLoading(showNetworkToast);
        task.setShowErrorToast(showErrorToast);
        // Every call runs on the one shared EXECUTOR, with TASK_QUEUE (capacity 128) and
        // THREAD_FACTORY. With 8 processors that means 4 core and 17 maximum threads; with 2
        // processors, 2 and 5. Threads above core stop after 30 idle seconds.
        task.executeOnExecutor(EXECUTOR);
    }

}
