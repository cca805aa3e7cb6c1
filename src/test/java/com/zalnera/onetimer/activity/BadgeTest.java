/*
 * Robolectric tests of the work the app does when one of its screens stops, and of the badge
 * raised by a push notification. Each test builds a TakeNameActivity, then pauses and stops it,
 * optionally after the activity manager has been told the app's process is cached, that is, in the
 * background. The badge updates the app broadcasts are then read back from the shadow application.
 * Sign-in is set directly on the User singleton and cleared afterwards, and only the guest upload
 * test starts the replacement server.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.ContactManager;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Server;
import server.Store;

/**
 * OneTimerApplication's work when the app goes to the background (the unread chats as the launcher
 * badge when signed in, a guest's item totals to the server), and the Baidu notification badge.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
    /**
     * The broadcast action whose badge_count extra the badge() helper reads back.
     */
    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void launcherShowsBadges() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        // Registers a package that resolves the badge action, as a launcher that shows badges
        // would.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE_UPDATE), launcher);
    }

    /** User 7 signed in (a chat contact's nickname is asked of a server this test doesn't start). */
    private static void signIn() {
        User.getCurrentUser().user_id = "7";
        User.getCurrentUser().access_token = "token7";
    }

    @After
    public void signOut() {
        User.getCurrentUser().user_id = null;
        User.getCurrentUser().access_token = null;
        // Refreshes DBSqliteManager's current database after the ids are cleared, so the next test
        // does not start on user 7's database.
        DBSqliteManager.updateCurrentSqlite();
    }

    /** The count of the last badge update the launcher got, -1 for none. */
    private int badge() {
        // Scans from the newest broadcast back, so only the latest badge update counts; -1 stands
        // both for no update and for an update with no count.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BADGE_UPDATE.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    /** A screen is left; with inBackground the system no longer shows the app. */
    private void leaveScreen(boolean inBackground) {
        ActivityController<TakeNameActivity> screen = Robolectric.buildActivity(TakeNameActivity.class).setup();
        if (inBackground) {
            // A process entry for the app's package with IMPORTANCE_CACHED makes the app appear to
            // be in the background.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.processName = app.getPackageName();
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        }
        // Pausing and then stopping the screen triggers the application's check on leaving a
        // screen.
        screen.pause().stop();
    }

    @Test
    public void goingToTheBackgroundSignedInShowsTheUnreadChats() {
        signIn();
        ContactManager.getInstance().editContact(app, "5", "hi", 1000L, "receive");
        ContactManager.getInstance().editContact(app, "6", "hello", 2000L, "receive");
        leaveScreen(true);
        // Two contacts, each with one received message, give a badge of 2.
        assertEquals(2, badge());
    }

    @Test
    public void stayingInTheForegroundLeavesTheBadge() {
        signIn();
        ContactManager.getInstance().editContact(app, "5", "hi", 1000L, "receive");
        leaveScreen(false);
        // With the app still in the foreground, no badge broadcast is sent at all.
        assertEquals(-1, badge());
    }

    @Test
    public void goingToTheBackgroundAsAGuestUploadsTheItemTotals() throws Exception {
        Server server = TestSupport.startServer();
        try {
            Store.Client client = new Store.Client();
            server.store().clients.put("c1", client);
            // The client record and the device's saved client_id share the key "c1", so the upload
            // lands on this client.
            app.getSharedPreferences("device_info", Context.MODE_PRIVATE).edit().putString("client_id", "c1").apply();
            Map<String, Object> item = new HashMap<>();
            item.put("name", "Reading");
            DBSqliteManager.getCurrentSqlite(app).insert(item, SQLiteData.ItemData());
            Map<String, Object> note = new HashMap<>();
            note.put("item_rowid", 1);
            note.put("start_time", 100);
            // The note runs from 100 to 160, which is 60 seconds; the server is expected to total
            // it as 60L under the item's name "Reading".
            note.put("end_time", 160);
            DBSqliteManager.getCurrentSqlite(app).insert(note, SQLiteData.NoteData());
            // Row id 1 marks the item as pending upload; the list empties once the upload
            // finishes, which is what the wait below watches for.
            Constants.item_rowids.add("1");
            leaveScreen(true);
            TestSupport.waitFor(() -> Constants.item_rowids.isEmpty());
            assertEquals(60L, client.data.get("Reading").get("time"));
            // A guest has no unread chats, so the badge is set to 0 rather than left alone.
            assertEquals(0, badge());
        } finally {
            server.stop();
        }
    }

    @Test
    public void baiduNotificationRaisesTheBadge() {
        // The count starts at 2, and one notification raises it to 3.
        Constants.badgeCount = 2;
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("title", "t"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, badge());
    }
}
