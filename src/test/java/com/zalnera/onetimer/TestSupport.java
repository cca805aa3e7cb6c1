package com.zalnera.onetimer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalnera.onetimer.common.Api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.function.BooleanSupplier;

import server.Server;

/** Test plumbing shared by the screen tests: the replacement server in-process, and waiting for OkHttp. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts the replacement server on a free port and points every app URL at it, with the chat server
     * it hands out running and trusted before any sign-in opens a TLS connection (the JVM keeps the
     * trust it first reads).
     */
    public static Server startServer() throws Exception {
        startProsody();
        Server server = new Server(0).start();
        Api.setBaseUrl(server.baseUrl());
        return server;
    }

    /**
     * Starts the chat server (stubs/prosody/start) unless it is running, and has this JVM trust its
     * self-signed certificate, as a phone trusts its server's: the app's XMPP connection requires TLS.
     */
    public static void startProsody() throws Exception {
        if (new ProcessBuilder("bash", "stubs/prosody/start").inheritIO().start().waitFor() != 0)
            throw new AssertionError("prosody did not start");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        try (InputStream in = new FileInputStream("/tmp/onetimer-prosody/localhost.crt")) {
            trust.setCertificateEntry("prosody", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        File file = new File("target/prosody-trust.p12");
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Idles the main looper until cond holds (OkHttp answers on its own threads), for at most 30 s. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            Thread.sleep(20);
        }
    }
}
