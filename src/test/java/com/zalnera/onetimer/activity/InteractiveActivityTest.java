/*
 * Drives InteractiveActivity under Robolectric through its choice dialogs, started with "type" and
 * "act" extras, and checks the effects on a local test server, the local item table and local
 * broadcasts. Before each test a receiver on LocalBroadcastManager records the action of every
 * feedback-note and shared-item-create broadcast in received. Tests poll that list, or server
 * state, with TestSupport.waitFor because the activity's requests finish asynchronously. Tests
 * needing a user call signedIn, which also starts the server. After each test the server, if any,
 * is stopped.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.model.WorldNote;
import com.zalnera.onetimer.sqlite.SQLiteData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Server;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class InteractiveActivityTest {
    private Application app;
    /**
     * Action names in arrival order; stays empty unless the activity sends one of the two filtered
     * broadcasts.
     */
    private final List<String> received = new ArrayList<>();
    private Server server;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(OTBroadcastReceiver.ACTION_FEEDBACK_NOTE);
        filter.addAction(OTBroadcastReceiver.ACTION_SHARED_ITEM_CREATE);
        // Registered before any activity opens, so a broadcast sent right after a choice is not
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void stopServer() {
        // server stays null in tests that never start one, such as the cancel test.
        if (server != null) server.stop();
        DBSqliteManager.updateCurrentSqlite();
    }

    /** Starts the server with user 1 signed in here. */
    private Store.User signedIn() throws Exception {
        server = TestSupport.startServer();
        Store.User me = TestSupport.user(server, 1);
        TestSupport.signIn(server, me);
        return me;
    }

    private InteractiveActivity open(Intent intent) {
        // setClass retargets the caller's intent, so callers supply only extras; setup runs
        // create, start and resume, and idling the main looper lets posted work such as showing
        // the dialog run.
        InteractiveActivity activity = Robolectric.buildActivity(InteractiveActivity.class, intent.setClass(app, InteractiveActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void deletingAnItemFromTheHomeMenuRemovesItsRowAndTheServersCopy() throws Exception {
        signedIn();
        Store.Item stored = new Store.Item();
        stored.id = 9;
        stored.owner = 1;
        server.store().items.put(9, stored);
        Map<String, Object> row = new HashMap<>();
        row.put("item_id", "9");
        row.put("name", "Reading");
        DBSqliteManager.getCurrentSqlite(app).insert(row, SQLiteData.ItemData());
        ActivityController<NowDoingActivity> home = Robolectric.buildActivity(NowDoingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.get().findViewById(R.id.srv_items);
        // The asserted count of 1 after deletion shows one other row stays in the list, with the
        // inserted item at position 1.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.rl_item).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_one10).performClick();
        // The popup option starts InteractiveActivity from the home screen; that started intent is
        // opened here to reach the delete choice.
        open(shadowOf(home.get()).getNextStartedActivity());
        TestSupport.choose("删除");
        // The server marks the stored item deleted only when the delete request arrives, so the
        // checks of the local row and list wait for it.
        TestSupport.waitFor(() -> stored.deleted);
        assertTrue(DBSqliteManager.getCurrentSqlite(app).getData(row, SQLiteData.ItemData(), "item_id", null, null).isEmpty());
        assertEquals(1, list.getAdapter().getItemCount());
        home.pause().stop().destroy();
    }

    @Test
    public void backingOutOfAConfirmChangesNothing() {
        // No server runs here, so cancelling must finish without any request.
        InteractiveActivity activity = open(new Intent().putExtra("type", "delete_note").putExtra("act", 20));
        TestSupport.choose("取消");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // No broadcast may be sent when the dialog is cancelled.
        assertTrue(received.isEmpty());
    }

    @Test
    public void theReportOfANoteReachesTheServer() throws Exception {
        server = TestSupport.startServer();
        // A parcel holding only the string "42" is rewound to position 0 so createFromParcel reads
        // it back, giving a note whose 42 appears in the feedback text checked below.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("42");
        parcel.setDataPosition(0);
        WorldNote note = WorldNote.CREATOR.createFromParcel(parcel);
        open(new Intent().putExtra("type", "report_reason").putExtra("act", 12).putExtra("data", note));
        TestSupport.choose("广告营销");
        TestSupport.waitFor(() -> received.contains(OTBroadcastReceiver.ACTION_FEEDBACK_NOTE));
        assertEquals(1, server.store().feedback.size());
        // The stored feedback joins the note's 42 with the chosen reason.
        assertEquals("举报进展 42：广告营销", server.store().feedback.get(0).get("info"));
    }

    @Test
    public void sharingAnItemMakesItSharedOnTheServerAndHere() throws Exception {
        signedIn();
        Store.Item item = new Store.Item();
        item.id = 5;
        item.owner = 1;
        server.store().items.put(5, item);
        Map<String, Object> row = new HashMap<>();
        row.put("item_id", "5");
        row.put("name", "Reading");
        DBSqliteManager.getCurrentSqlite(app).insert(row, SQLiteData.ItemData());
        open(new Intent().putExtra("type", "shared_item").putExtra("act", 21).putExtra("item_id", "5"));
        TestSupport.choose("读写");
        TestSupport.waitFor(() -> received.contains(OTBroadcastReceiver.ACTION_SHARED_ITEM_CREATE));
        // Choosing 读写 sets share type 2 on the server; locally the row gets share_type "2" and
        // item_pid equal to the item id "5".
        assertEquals(2, item.shareType);
        row = DBSqliteManager.getCurrentSqlite(app).getData(row, SQLiteData.ItemData(), "item_id", null, null).get(0);
        assertEquals("2", row.get("share_type").toString());
        assertEquals("5", row.get("item_pid").toString());
    }

    @Test
    public void buyingVipWithoutWeChatLeavesTheGateClosed() throws Exception {
        Store.User me = signedIn();
        InteractiveActivity activity = open(new Intent().putExtra("type", "buyvip").putExtra("act", 19));
        // The button label is built from the same string resource and fee the activity uses, so
        // choose finds it by exact text.
        TestSupport.choose(activity.getString(R.string.interactive_pay, com.zalnera.onetimer.common.Constants.vip_fee));
        // The order is created asynchronously; the extra idle lets any result handling on the main
        // looper run before the checks.
        TestSupport.waitFor(() -> !server.store().orders.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The order stays NOTPAY, and neither the server's vip date nor the local is_vip flag
        // changes.
        assertEquals("NOTPAY", server.store().orders.values().iterator().next().get("state"));
        assertEquals("0000-00-00", me.vipUntil);
        assertEquals(0, User.getCurrentUser().getIs_vip());
    }
}
