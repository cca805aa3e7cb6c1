/*
 * Passes the listener up unchanged; all behaviour comes from HttpResponseCallback.
 */
package com.zalnera.onetimer.utils;

/**
 * HttpResponseCallback for a RequestListener.
 */
public class RequestCallback<T> extends HttpResponseCallback<T> {
    public RequestCallback(RequestListener<T> listener) {
        super(listener);
    }
}
