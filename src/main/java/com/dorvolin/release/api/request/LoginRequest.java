/*
 * Login request: the caller's map is returned as the extra parameters, so BaseRequest.buildBody
 * packs it into the channel_info JSON string, which is also signed.
 */
package com.dorvolin.release.api.request;

import android.content.Context;

import java.util.Map;

/**
 * 登陆
 */

public class LoginRequest extends BaseRequest {

    private Map<String, Object> params;

    public LoginRequest(Context context, Map<String, Object> params) {
        super(context);
        this.params = params;
    }

    @Override
    public String getUrlTemplate() {
        return "https://api.sdk.example/api/index/login/package_id/{package_id}";
    }

    @Override
    public Map<String, Object> getExtraParams() {
        return params;
    }

}
