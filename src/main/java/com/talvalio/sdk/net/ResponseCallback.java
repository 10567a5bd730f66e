package com.talvalio.sdk.net;

/** Result of an HTTP request; both methods run on the request's own thread. */
public interface ResponseCallback {

    /** A 2xx answer: its body and the body as parsed by the ResponseParser. */
    void onSuccess(String response, Object result);

    /** Any other answer (its HTTP code and body), or no answer (code -1 and the error). */
    void onFailure(int httpCode, String message);
}
