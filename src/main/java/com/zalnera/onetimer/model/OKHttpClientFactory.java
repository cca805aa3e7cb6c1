/*
 * Builds the shared OkHttpClient on the first call and returns that same instance afterwards.
 * synchronized keeps two first calls from building two clients.
 */
package com.zalnera.onetimer.model;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the app's one OkHttpClient.
 */
public class OKHttpClientFactory {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getAsyncHttpClient() {
        if (client == null) {
            // Allows 15 s to connect and 30 s for each read of a reply.
            client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        }
        return client;
    }
}
