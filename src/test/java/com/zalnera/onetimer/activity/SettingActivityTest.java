/*
 * Robolectric tests open SettingActivity at a given tab (0 items, 1 messages, 2 settings) against
 * a local test server with user 3 signed in. Setup signs in, writes the user's id and token into
 * the userInfo preferences and points Constants.database at that user's database before getting
 * the SQLite manager, so seeded rows land where the screens read them. Items are seeded both in
 * the server store and in the local ItemData table, and the item tests check that a drag, archive
 * or unarchive reaches both. The settings tests follow rows to the screens they open, the cache
 * clearing and logout.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.DefaultItemTouchHelper;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.itemlist.ItemListFragment;
import com.zalnera.onetimer.model.ContactManager;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;
import server.Server;
import server.Store;

/** J6: the settings hub and its Items, Messages and Settings tabs. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Server server;
    private DBSqliteManager db;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn(server, TestSupport.user(server, 3));
        // commit writes synchronously, so the preferences are in place before any screen reads
        // them.
        context.getSharedPreferences("userInfo", 0).edit().putString("user_id", "3").putString("access_token", "token3").commit();
        // Set before getCurrentSqlite so the manager below works on user 3's database.
        Constants.database = "oneTimer_3";
        db = DBSqliteManager.getCurrentSqlite(context);
    }

    @After
    public void tearDown() {
        server.stop();
        User.getCurrentUser().logout();
    }

    /**
     * The tab index goes in as the position extra.
     */
    private SettingActivity open(int tab) {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(context, SettingActivity.class).putExtra("position", tab)).setup().get();
    }

    /** An item of the signed-in user, on the server and in the local table. */
    private void addItem(int itemId, String name, int sort) {
        // The item goes on the server for user 3 (as both owner and uid) and into the local table
        // with the given sort and arch 0, so the list and the server start in step.
        Store.Item stored = new Store.Item();
        stored.id = itemId;
        stored.owner = stored.uid = 3;
        stored.name = name;
        server.store().items.put(itemId, stored);
        Map<String, Object> row = new HashMap<>();
        row.put("item_id", String.valueOf(itemId));
        row.put("name", name);
        row.put("sort", sort);
        row.put("arch", 0);
        db.insert(row, SQLiteData.ItemData());
    }

    /**
     * Returns the first local row whose item_id matches; the table gives values back as strings,
     * as the asserts comparing with "1" and "2" show.
     */
    private Map<String, Object> itemRow(int itemId) {
        Map<String, Object> key = new HashMap<>();
        key.put("item_id", String.valueOf(itemId));
        return db.getData(key, SQLiteData.ItemData(), "item_id", null, null).get(0);
    }

    /**
     * Returns the first view under parent whose text contains text; it throws if none does.
     */
    private static View withText(View parent, String text) {
        ArrayList<View> found = new ArrayList<>();
        parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void draggingAnItemRenumbersTheItemsAndReachesTheServer() throws Exception {
        addItem(11, "A", 3);
        addItem(12, "B", 2);
        addItem(13, "C", 1);
        SwipeRecyclerView list = open(0).findViewById(R.id.item_recycler);
        // The private touch helper is read by reflection so the move listener can be called
        // directly without a touch gesture.
        DefaultItemTouchHelper drag = ReflectionHelpers.getField(list, "mItemTouchHelper");
        drag.getOnItemMoveListener().onItemMove(list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1));
        // Moving the holder at adapter position 2 onto position 1 is expected to leave item 12
        // with sort 2 and item 11 with sort 1, on the server and in the local rows.
        TestSupport.waitFor(() -> server.store().getItem(12).sort == 2 && server.store().getItem(11).sort == 1);
        assertEquals("2", itemRow(12).get("sort"));
        assertEquals("1", itemRow(11).get("sort"));
    }

    @Test
    public void aSortTheServerRefusesStaysQueuedForTheNextUpload() throws Exception {
        addItem(11, "A", 2);
        addItem(12, "B", 1);
        SettingActivity activity = open(0);
        // Removing every session makes the server refuse the sort upload that the drag below
        // triggers.
        server.store().sessions.clear();
        SwipeRecyclerView list = activity.findViewById(R.id.item_recycler);
        DefaultItemTouchHelper drag = ReflectionHelpers.getField(list, "mItemTouchHelper");
        drag.getOnItemMoveListener().onItemMove(list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1));
        Dispatcher calls = OKHttpClientFactory.getAsyncHttpClient().dispatcher();
        // Waits until the shared OkHttp client has no running or queued call, then idles the main
        // looper so the failure callback has run before the fragment is inspected.
        TestSupport.waitFor(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        shadowOf(activity.getMainLooper()).idle();
        ItemListFragment items = (ItemListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ItemListFragment).findFirst().get();
        // Both items are still in the fragment's pending sort list after the refusal.
        assertEquals(2, ReflectionHelpers.<List<?>>getField(items, "sortList").size());
    }

    @Test
    public void anItemIsArchivedBySwipeAndBroughtBackByATap() throws Exception {
        addItem(11, "A", 2);
        addItem(12, "B", 1);
        SettingActivity activity = open(0);
        SwipeRecyclerView list = activity.findViewById(R.id.item_recycler);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        ((View) withText(row, activity.getString(R.string.archive)).getParent()).performClick();
        TestSupport.waitFor(() -> server.store().getItem(11).arch == 1);
        assertEquals("1", itemRow(11).get("arch"));
        assertEquals("0", itemRow(12).get("arch"));

        shadowOf(activity.getMainLooper()).idle();
        // After idling, the archived item is expected at adapter position 3, and tapping its
        // layout sets arch back to 0 on the server and locally.
        RecyclerView.ViewHolder archived = list.findViewHolderForAdapterPosition(3);
        archived.itemView.findViewById(R.id.itemLayout).performClick();
        TestSupport.waitFor(() -> server.store().getItem(11).arch == 0);
        assertEquals("0", itemRow(11).get("arch"));
    }

    @Test
    public void theItemsTabOpensAddingAndTheInvitationCode() {
        SettingActivity activity = open(0);
        activity.findViewById(R.id.itemAddButton).performClick();
        assertEquals(ItemAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.checkCodeButton).performClick();
        assertEquals(CheckCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMessagesTabListsContactsNewestFirst() {
        // Contact 6 has the later time, 2000 against 1000, so it is expected at the top of the
        // list.
        ContactManager.getInstance().editContact(context, "5", "hello", 1000L, "receive");
        ContactManager.getInstance().editContact(context, "6", "see you", 2000L, "send");
        ListView list = open(1).findViewById(R.id.chatList);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("6", ((TextView) first.findViewById(R.id.name_textview)).getText().toString());
        assertEquals("see you", ((TextView) first.findViewById(R.id.content_textview)).getText().toString());
        assertEquals(2, list.getCount());
    }

    @Test
    public void theSettingsRowsOpenTheirScreensAndClearTheCache() throws Exception {
        SettingActivity activity = open(2);
        ListView list = activity.findViewById(R.id.list_settings);
        // Each pair maps a settings row position to the screen it opens; rows 6 and 7 both open
        // DocumentActivity.
        Object[][] rows = {{1, UserProfileActivity.class}, {2, AccountActivity.class}, {4, VipActivity.class},
                {6, DocumentActivity.class}, {7, DocumentActivity.class}, {9, FeedBackActivity.class}};
        for (Object[] row : rows) {
            list.performItemClick(null, (int) row[0], (int) row[0]);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
        // A file in the cache directory is expected to be gone after row 10 is tapped.
        File cached = new File(activity.getCacheDir(), "photo.jpg");
        cached.createNewFile();
        list.performItemClick(null, 10, 10);
        assertFalse(cached.exists());
    }

    @Test
    public void loggingOutClearsTheSession() {
        SettingActivity activity = open(2);
        ListView list = activity.findViewById(R.id.list_settings);
        // Row 12 asks for confirmation; after the positive button and an idle, the user is logged
        // out, user_id is gone from the preferences and the database name is back to "oneTimer".
        list.performItemClick(null, 12, 12);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(User.getCurrentUser().logined());
        assertNull(activity.getSharedPreferences("userInfo", 0).getString("user_id", null));
        assertEquals("oneTimer", Constants.database);
        // The same row now offers going to login, and row 1 opens the login choice instead of the
        // profile.
        View logoutRow = list.getAdapter().getView(12, null, list);
        assertEquals(activity.getString(R.string.title_go_to_login), ((TextView) logoutRow.findViewById(R.id.item_title)).getText().toString());
        list.performItemClick(null, 1, 1);
        assertEquals(LoginChoseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
