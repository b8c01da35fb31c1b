/*
 * Callback for ApiCaller: receives the response body and the request's key.
 */
package com.ixvivex.sderf.core;

public interface ApiListener {
    void onResponse(String response, int key);

    /**
     * Optional progress hook; it is empty by default, so listeners may ignore progress.
     */
    default void webProgress(int percentage, int key) {
    }
}
