package com.zalnera.onetimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnera.onetimer.activity.LoginActivity;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.Server;
import server.Store;

/**
 * Test plumbing shared by the screen tests: the replacement server in-process and its users signed in,
 * the device's album, waiting for OkHttp, and the views, files and rows the tests look for or make.
 */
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
     * The trust store is written and set once per JVM (the properties tell, in every class loader).
     */
    public static void startProsody() throws Exception {
        if (new ProcessBuilder("bash", "stubs/prosody/start").inheritIO().start().waitFor() != 0)
            throw new AssertionError("prosody did not start");
        File file = new File("target/prosody-trust.p12");
        if (file.getAbsolutePath().equals(System.getProperty("javax.net.ssl.trustStore")))
            return;
        try (OutputStream out = new FileOutputStream(file)) {
            Server.imTrust().store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** A user of the replacement server with this id, without a session (signIn gives one). */
    public static Store.User user(Server server, int id) {
        Store.User u = new Store.User();
        u.id = id;
        server.store().users.put(id, u);
        return u;
    }

    /** A user registered by phone, with the password "secret1" and the chat password "im" + id. */
    public static Store.User registered(Server server, int id, String phone) {
        Store.User u = user(server, id);
        u.phone = phone;
        u.password = "secret1";
        u.imPassword = "im" + id;
        return u;
    }

    /** Gives u the session "token" + id on the server and signs the app in with it, as a login leaves it. */
    public static void signIn(Server server, Store.User u) {
        server.store().sessions.put("token" + u.id, u.id);
        User current = User.getCurrentUser();
        current.user_id = String.valueOf(u.id);
        current.access_token = "token" + u.id;
    }

    /** Signs the app in as u, clears the nickname and waits for user_refresh to fill in u's profile. */
    public static void refreshSession(Server server, Store.User u) throws InterruptedException {
        signIn(server, u);
        User current = User.getCurrentUser();
        current.nickname = null;
        current.restartSession(RuntimeEnvironment.getApplication());
        waitFor(() -> u.nickname.equals(current.nickname));
    }

    /** Opens LoginActivity, types the phone and password, ticks the agreement and taps login. */
    public static LoginActivity login(String phone, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_account)).setText(phone);
        ((EditText) a.findViewById(R.id.edit_password)).setText(password);
        a.findViewById(R.id.act_agreeButton).performClick();
        a.findViewById(R.id.login_button).performClick();
        return a;
    }

    /** Whether ComMethod.setAlert's banner shows the string: it puts it straight on the decor view. */
    public static boolean alerted(Activity a, int resId) {
        return alerted(a, a.getString(resId));
    }

    /** Whether a direct child of the decor view (ComMethod.setAlert's banner) shows text. */
    public static boolean alerted(Activity a, String text) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof TextView && text.equals(((TextView) decor.getChildAt(i)).getText().toString()))
                return true;
        return false;
    }

    /** Whether a view under root shows text, hidden or not (ComMethod.setAlert's banner too). */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the choice with this text in the last popup shown (InteractiveActivity's), then idles the main looper. */
    public static void choose(String text) {
        LinearLayout options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lay_select);
        for (int i = 0; i < options.getChildCount(); i++)
            if (((TextView) options.getChildAt(i)).getText().toString().equals(text))
                options.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a w x h PNG to file, making its folder, and returns the file. */
    public static File png(File file, int w, int h) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A row (column to value) made of key, value pairs. */
    public static Map<String, Object> row(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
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
        albumHolds(photo, true);
    }

    /** As above; without privateColumn the rows lack the nonstandard "isprivate" column, as on most devices. */
    public static void albumHolds(File photo, boolean privateColumn) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Album.path = photo.getPath();
        Album.privateColumn = privateColumn;
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Album.class));
    }

    /** The device's album as MediaStore answers any query: the one photo at {@link #path}. */
    public static class Album extends ContentProvider {
        static String path;
        static boolean privateColumn = true;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!privateColumn) {
                MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "_size"});
                rows.addRow(new Object[]{42, path, 1024});
                return rows;
            }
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
