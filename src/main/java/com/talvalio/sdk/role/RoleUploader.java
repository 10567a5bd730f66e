/*
 * Sends role data as a signed GET request and retries once after a failure. upload stores the
 * parameters and listener, builds a first-attempt callback and a retry callback, and sends with
 * the first one. A failure schedules sendRequest again on the main looper with the retry callback,
 * which forwards any outcome to the listener. setUrl must be called before upload, because
 * sendRequest reads the url field each time it builds a request.
 */
package com.talvalio.sdk.role;

import android.os.Handler;
import android.os.Looper;

import com.talvalio.sdk.callback.UploadService;
import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.net.HttpClient;
import com.talvalio.sdk.net.HttpRequest;
import com.talvalio.sdk.web.RequestSigner;
import com.talvalio.sdk.net.ResponseCallback;
import com.talvalio.sdk.net.ResponseParser;
import com.talvalio.sdk.net.module.ClientInfoWrapper;
import com.talvalio.sdk.utils.CharUtils;

import java.util.Map;

public final class RoleUploader implements UploadService<String> {
  Map<String, Object> params;
  private ResponseCallback initCallback;
  ResponseCallback retryCallback;
  private UploadService.UploadListener<String> callback;
  private String url;

  @Override // com.talvalio.sdk.callback.UploadService
  public final void upload(Map<String, Object> map, final UploadService.UploadListener<String> listener) {
    this.params = map;
    this.callback = listener;
    this.retryCallback = new ResponseCallback() {
      @Override
      public final void onSuccess(String response, Object result) {
        listener.onSuccess("upload role success");
      }

      @Override
      public final void onFailure(int httpCode, String message) {
        listener.onFailure(httpCode, message);
      }
    };
    this.initCallback = new ResponseCallback() {
      @Override
      public final void onFailure(int httpCode, String message) {
        // First failure: retry once after two minutes; the retry reports failures to the listener
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override // java.lang.Runnable
          public final void run() {
            // This runs on the main thread, 120000 ms (two minutes) after the failure.
            RoleUploader.this.sendRequest(RoleUploader.this.params, RoleUploader.this.retryCallback);
          }
        }, 120000);
      }

      @Override
      public final void onSuccess(String response, Object result) {
        listener.onSuccess("upload role success");
      }
    };
    sendRequest(this.params, this.initCallback);
  }

  /**
   * Each call builds a new request. The map is turned into a sorted string, signed, and sent as
   * GET with a form content type and a 10000 ms (ten second) timeout. The header is built from the
   * current top context of ChannelSdkManager.
   */
  final void sendRequest(Map<String, Object> map, ResponseCallback responseCallback) {
    HttpRequest httpRequest = new HttpRequest();
    httpRequest.header = ClientInfoWrapper.getHeader(ChannelSdkManager.getInstance().getTopContext());
    httpRequest.params = RequestSigner.sign(CharUtils.getSortString(map), "");
    // Signs the same sorted string a second time, only for the log line.
    Logger.dev().i(RequestSigner.sign(CharUtils.getSortString(map), ""));
    httpRequest.method = "GET";
    httpRequest.contentType = "application/x-www-form-urlencoded;charset=UTF-8";
    httpRequest.url = this.url;
    httpRequest.timeout = 10000;
    HttpClient.getInstance().execute(new ResponseParser(), httpRequest, responseCallback);
  }

  @Override // com.talvalio.sdk.callback.UploadService
  public final void setUrl(String url) {
    this.url = url;
  }
}
