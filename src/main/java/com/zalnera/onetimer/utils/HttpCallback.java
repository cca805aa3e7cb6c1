/*
 * Passes the listener up unchanged; all behaviour comes from HttpResponseCallback.
 */
package com.zalnera.onetimer.utils;

/**
 * HttpResponseCallback for an HttpCallbackListener.
 */
public class HttpCallback<T> extends HttpResponseCallback<T> {
    public HttpCallback(HttpCallbackListener<T> listener) {
        super(listener);
    }
}
