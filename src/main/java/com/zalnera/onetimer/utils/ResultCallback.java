package com.zalnera.onetimer.utils;

/**
 * Receives the outcome of a server call: the reply body, or the failure's message (both Strings
 * when used with HttpResponseCallback), on the main thread.
 */
public interface ResultCallback<T> {
    void onReqSuccess(T result);

    void onReqFailed(T reason);
}
