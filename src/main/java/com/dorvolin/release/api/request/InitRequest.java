/*
 * Init request: it carries only BaseRequest's common parameters, with no subclass fields or extra
 * map, and targets the init endpoint.
 */
package com.dorvolin.release.api.request;

import android.content.Context;

import java.util.Map;

/**
 * 初始化接口
 */

public class InitRequest extends BaseRequest {

    public InitRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrlTemplate() {
        return "https://api.sdk.example/api/index/init/package_id/{package_id}";
    }

    @Override
    public Map<String, Object> getExtraParams() {
        return null;
    }

}
