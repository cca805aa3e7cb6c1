/*
 * Turns an OkHttp reply into exactly one ResultCallback call. onResponse or onFailure produces a
 * text, and deliver posts it through a Handler on the main Looper, so listeners may touch views.
 */
package com.zalnera.onetimer.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback that hands the reply body (a successful response) or the failure's message to a
 * ResultCallback on the main thread.
 */
public class HttpResponseCallback<T> implements Callback {
    private final ResultCallback<T> callback;

    public HttpResponseCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A null exception message becomes the text "null".
        deliver(false, String.valueOf(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // try-with-resources closes the response and its body on every path, including when
        // reading the body throws.
        try (Response r = response) {
            // The body is read here on OkHttp's thread. A non-2xx reply reports its code and
            // message instead, for example "404 Not Found".
            if (r.isSuccessful()) deliver(true, r.body().string());
            else deliver(false, r.code() + " " + r.message());
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(final boolean success, final String text) {
        // The cast to T is unchecked, so listeners are expected to use String for T.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (success) callback.onReqSuccess((T) text);
            else callback.onReqFailed((T) text);
        });
    }
}
