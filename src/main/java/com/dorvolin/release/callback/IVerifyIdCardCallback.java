/*
 * Single callback that delivers a VerifyIdCardInfo result when a real-name check ends.
 */
package com.dorvolin.release.callback;

import com.dorvolin.release.bean.VerifyIdCardInfo;

/**
 * Receives the real-name (ID card) state a channel extension reports.
 */
public interface IVerifyIdCardCallback {

    void onResult(VerifyIdCardInfo info);
}
