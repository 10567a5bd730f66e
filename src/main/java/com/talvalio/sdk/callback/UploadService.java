/*
 * Contract for an upload that takes a URL and a parameter map, then reports a typed result or a
 * failure code and message.
 */
package com.talvalio.sdk.callback;

import java.util.Map;

public interface UploadService<TData> {
  void setUrl(String url);

  void upload(Map<String, Object> params, UploadListener<TData> listener);

  public interface UploadListener<TData> {

    void onSuccess(TData data);

    void onFailure(int code, String msg);

  }
}
