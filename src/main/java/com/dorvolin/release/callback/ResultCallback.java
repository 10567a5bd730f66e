/*
 * Reports a call's outcome: a parsed BaseResponse on success, or a code and message on failure.
 */
package com.dorvolin.release.callback;

import com.dorvolin.release.response.BaseResponse;

/**
 * Business result of a GameApi call.
 */
public interface ResultCallback {

    void onSuccess(BaseResponse response);

    void onFailure(String code, String msg);
}
