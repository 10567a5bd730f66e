/*
 * Receives the raw response text of a request.
 */
package com.dorvolin.release.network;

public interface ResponseCallback {
     void onResponse(String response);
}
