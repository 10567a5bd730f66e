/*
 * Runs one request as an AsyncTask. onPreExecute may show a LoadingDialog on the UI thread,
 * doInBackground sends the request through HttpUtil with the default retries, and onPostExecute
 * passes the result to handleResponse on the UI thread. handleResponse closes the dialog, turns an
 * empty reply into a JSON failure, may toast the reply's msg, and calls the callback. The
 * loadingDialog field is shared between the pre- and post-execute steps.
 */
package com.dorvolin.release.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorvolin.release.api.request.BaseRequest;
import com.dorvolin.release.dialog.LoadingDialog;
import com.dorvolin.release.util.Logger;
import com.dorvolin.release.util.ResourceHelper;
import com.dorvolin.release.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RequestTask extends AsyncTask<String, Void, String> {

    protected static final String METHOD_POST = "POST";
    protected static final String METHOD_GET = "GET";
    protected static final String METHOD_PUT = "PUT";

    private BaseRequest request;
    private ResponseCallback callback;
    private LoadingDialog loadingDialog;
    private Context context;
    private boolean showLoading = true;
    private boolean showErrorToast = true;

    protected RequestTask(Context context, BaseRequest request, ResponseCallback callback) {
        this.request = request;
        this.callback = callback;
        this.context = context;
    }

    protected String performRequest(String... url) {
        return HttpUtil.send(request);
    }

    protected void handleResponse(String response) {
        // Runs before any other check, so the dialog closes even when there is no callback.
        if (loadingDialog != null && context != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // An empty response (no connection or a status other than 200) reaches the callback as a
        // failure with ret false and the connection-failure message.
        if (TextUtils.isEmpty(response)) {
            Logger.error("response == null");
            String msg = ResourceHelper.getStringValue(context, "com_dorvolin_connection_fail");
            // This toast is shown whatever showErrorToast says.
            ToastUtils.showToast(context, msg);
            // JSONObject.quote escapes the message, so quotes in the text cannot break the JSON
            // built here.
            response = "{\"ret\":false,\"msg\":" + JSONObject.quote(msg) + "}";
        }
        if (callback != null) {
            try {
                JSONObject json = new JSONObject(response);
                // optBoolean defaults to false, so a JSON reply that has no "ret" field counts as
                // a failure and gets a toast.
                if (!json.optBoolean("ret") && isShowErrorToast()) {
                    ToastUtils.showToast(context, json.optString("msg", ""));
                }
                callback.onResponse(response);
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is no JSON (e.g. an error page) reaches the callback as it is.
                callback.onResponse(response);
            }
        }
    }

    protected void setShowLoading(boolean show) {
        showLoading = show;
    }

    protected boolean isShowLoading() {
        return showLoading;
    }

    public void setShowErrorToast(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
    }

    public boolean isShowErrorToast() {
        return showErrorToast;
    }

    @Override
    protected String doInBackground(String... url) {
        return performRequest(url);
    }

    @Override
    protected void onPostExecute(String response) {
        handleResponse(response);
    }

    @Override
    protected void onPreExecute() {
        // Only an Activity context can host the dialog; with any other context, or with
        // showLoading off, no dialog is made and handleResponse has nothing to dismiss.
        if (showLoading && loadingDialog == null && context != null && context instanceof Activity) {
            loadingDialog = new LoadingDialog.Builder(context).create();
            loadingDialog.show();
        }
    }
}
