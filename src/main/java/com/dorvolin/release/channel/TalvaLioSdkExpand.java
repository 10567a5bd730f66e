/*
 * Answers a real-name check at once, on the calling thread, with a fixed not-verified result.
 */
package com.dorvolin.release.channel;

import android.app.Activity;

import com.dorvolin.release.api.IdCardVerifier;
import com.dorvolin.release.bean.VerifyIdCardInfo;
import com.dorvolin.release.callback.IVerifyIdCardCallback;

/**
 * Extension of TalvaLioSdk, loaded by name. The channel reports no verified real-name state (its
 * real-name event always reads as false in TalvaLioSdk), so the answer is: not verified, age and
 * underage unknown (-1).
 */
public class TalvaLioSdkExpand implements IdCardVerifier {

    @Override
    public boolean verifyIdCard(Activity activity, IVerifyIdCardCallback idCardCallback) {
        // The callback runs synchronously, before the method returns true; a null callback throws
        // NullPointerException here.
        idCardCallback.onResult(new VerifyIdCardInfo(0, -1, -1, 0));
        return true;
    }
}
