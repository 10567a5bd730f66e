/*
 * Activation request: it adds no fields or extra parameters, so its body is only BaseRequest's
 * common parameters, posted to the active endpoint.
 */
package com.dorvolin.release.api.request;

import android.content.Context;

import java.util.Map;

/**
 * 应用激活接口
 */

public class ActiveRequest extends BaseRequest {

    public ActiveRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrlTemplate() {
        return "https://api.sdk.example/api/index/active/package_id/{package_id}";
    }

    @Override
    public Map<String, Object> getExtraParams() {
        return null;
    }

}
