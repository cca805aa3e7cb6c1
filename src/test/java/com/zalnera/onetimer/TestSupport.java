package com.zalnera.onetimer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.zalnera.onetimer.common.Api;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.function.BooleanSupplier;

import server.Server;

/** Test plumbing shared by the screen tests: the replacement server in-process, the device's album, and waiting for OkHttp. */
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

    /** Has the device's MediaStore list the one photo at the given path, with its storage mounted. */
    public static void albumHolds(File photo) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Album.path = photo.getPath();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Album.class));
    }

    /** The device's album as MediaStore answers any query: the one photo at {@link #path}. */
    public static class Album extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "_size", "isprivate"});
            rows.addRow(new Object[]{42, path, 1024, 0});
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
