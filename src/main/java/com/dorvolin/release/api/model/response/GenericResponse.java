/*
 * Response whose data part is ignored: parseData does nothing, so only BaseResponse's common
 * fields carry meaning.
 */
package com.dorvolin.release.api.model.response;

import com.dorvolin.release.response.BaseResponse;

import org.json.JSONObject;

/**
 * A response whose callers read only ret, code and msg.
 */
public class GenericResponse extends BaseResponse {

    public GenericResponse(String response) {
        super(response);
    }

    /**
     * Empty, so any data object in the response is dropped.
     */
    @Override
    protected void parseData(JSONObject data) {
    }
}
