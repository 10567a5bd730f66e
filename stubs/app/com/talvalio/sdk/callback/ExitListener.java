package com.talvalio.sdk.callback;

/**
 * Stand-in for the channel SDK's exit-dialog answer (the channel SDK is a sign-in and billing
 * service that the app receives from the channel).
 */
public interface ExitListener {

    void onConfirm();

    void onCancel();
}
