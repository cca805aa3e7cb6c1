package com.zalnera.onetimer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalnera.onetimer.common.Api;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.Server;

/** Test plumbing shared by the screen tests: the replacement server in-process, and waiting for OkHttp. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the replacement server on a free port and points every app URL at it. */
    public static Server startServer() throws IOException {
        Server server = new Server(0).start();
        Api.setBaseUrl(server.baseUrl());
        return server;
    }

    /** Idles the main looper until cond holds (OkHttp answers on its own threads), for at most 10 s. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(20);
        }
    }
}
