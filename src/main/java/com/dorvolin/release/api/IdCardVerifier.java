package com.dorvolin.release.api;

import android.app.Activity;

import com.dorvolin.release.callback.IVerifyIdCardCallback;

/**
 * Starts identity card verification for the given activity. The outcome arrives through
 * idCardCallback.
 */
public interface IdCardVerifier {

    /**
     * 验证身份证
     *
     * @param activity 界面
     * @param idCardCallback 回调
     * @return boolean 结果
     */
    boolean verifyIdCard(Activity activity, IVerifyIdCardCallback idCardCallback);

}
