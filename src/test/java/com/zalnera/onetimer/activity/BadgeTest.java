package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.ContactManager;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/** The launcher badge: unread chats when the app goes to the background signed in, and Baidu notifications. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void launcherShowsBadges() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE_UPDATE), launcher);
    }

    @After
    public void signOut() {
        User.getCurrentUser().user_id = null;
        DBSqliteManager.updateCurrentSqlite();
    }

    /** The count of the last badge update the launcher got, -1 for none. */
    private int badge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BADGE_UPDATE.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    @Test
    public void goingToTheBackgroundSignedInShowsTheUnreadChats() {
        User.getCurrentUser().user_id = "7";
        ContactManager.getInstance().editContact(app, "5", "hi", 1000L, "receive");
        ContactManager.getInstance().editContact(app, "6", "hello", 2000L, "receive");
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        screen.pause().stop();
        assertEquals(2, badge());
    }

    @Test
    public void stayingInTheForegroundLeavesTheBadge() {
        User.getCurrentUser().user_id = "7";
        ContactManager.getInstance().editContact(app, "5", "hi", 1000L, "receive");
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertEquals(-1, badge());
    }

    @Test
    public void baiduNotificationRaisesTheBadge() {
        Constants.badgeCount = 2;
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("title", "t"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, badge());
    }
}
