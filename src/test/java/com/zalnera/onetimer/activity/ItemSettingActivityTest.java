/*
 * Tests editing one item through ItemSettingActivity against a local server and the local item
 * database. Setup signs in user 3, stores item 9 on the server and as a local ItemData row, and
 * fills an Item with the same values to pass as the "data" extra. Saving with right_button uploads
 * asynchronously, so tests wait until the server shows the change and Constants.uploadItems is
 * empty, then read the local row back by its rowid. Reminder tests install FakeCalendarProvider
 * under the calendar authority and check that each local reminder row stores its calendar event's
 * _id as identifier. Swiping the reminder away removes both the row and the event.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.PopupWindow;

import com.contrarywind.view.WheelView;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Server;
import server.Store;

/** J5: editing one item (name, target, reminders) from ItemSettingActivity. */
@RunWith(RobolectricTestRunner.class)
public class ItemSettingActivityTest {
    private Server server;
    private DBSqliteManager db;
    /**
     * Mirrors the inserted row except preset_time, which lives only in the extra; tests change its
     * fields before opening to set what the activity starts from.
     */
    private Item item = new Item();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn(server, TestSupport.user(server, 3));
        Store.Item stored = new Store.Item();
        stored.id = 9;
        // Owner and uid both match the signed-in user 3.
        stored.owner = stored.uid = 3;
        stored.name = "Reading";
        server.store().items.put(9, stored);
        // Set before getCurrentSqlite so the manager opens this database for the rows inserted and
        // read below.
        Constants.database = "oneTimer_3";
        // Save tests wait for this queue to drain, so entries left from earlier tests would keep
        // it from ever emptying.
        Constants.uploadItems.clear(); // uploads other tests left unanswered
        db = DBSqliteManager.getCurrentSqlite(RuntimeEnvironment.getApplication());
        Map<String, Object> row = new HashMap<>();
        row.put("item_id", "9");
        row.put("name", "Reading");
        row.put("target_time", "30");
        row.put("bgcolor", "#F25C54");
        db.insert(row, SQLiteData.ItemData());
        // Read right after the insert so it names this row; itemRow looks the row up by it.
        item.rowid = db.lastId(SQLiteData.ItemData());
        item.item_id = "9";
        item.name = "Reading";
        item.target_time = "30";
        item.preset_time = "120";
        item.bgcolor = "#F25C54";
    }

    @After
    public void tearDown() {
        server.stop();
        // Signs user 3 out so the next test's sign-in starts fresh.
        User.getCurrentUser().logout();
    }

    private ItemSettingActivity open() {
        // The Item is read when the activity opens, so changes made to it between opens reach the
        // next activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemSettingActivity.class).putExtra("data", item);
        return Robolectric.buildActivity(ItemSettingActivity.class, intent).setup().get();
    }

    private Map<String, Object> itemRow() {
        Map<String, Object> key = new HashMap<>();
        key.put("rowid", item.rowid);
        // get(0) throws if no row has this rowid, so a missing row fails the test here.
        return db.getData(key, SQLiteData.ItemData(), "rowid", null, null).get(0);
    }

    /**
     * True when any view in the window shows text containing the given text, ignoring case, as
     * TextView's findViewsWithText matches.
     */
    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void renameAndNewTargetAreSavedAndUploaded() throws Exception {
        ItemSettingActivity activity = open();
        ((EditText) activity.findViewById(R.id.item_name_edit)).setText("Reading novels");
        activity.findViewById(R.id.target_edit).performClick();
        View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.target_wheel)).setCurrentItem(8);
        popup.findViewById(R.id.target_ok).performClick();
        activity.findViewById(R.id.right_button).performClick();
        TestSupport.waitFor(() -> server.store().getItem(9).name.equals("Reading novels") && Constants.uploadItems.isEmpty());
        assertEquals(45, server.store().getItem(9).targetTime);
        assertEquals("Reading novels", itemRow().get("name"));
        assertEquals("45", itemRow().get("target_time"));
        // Saving also writes tag_id "0" to the row.
        assertEquals("0", itemRow().get("tag_id"));
    }

    @Test
    public void aNewColourAndAutoRecordAreSaved() throws Exception {
        // Set before open so the activity starts from this value; with the switch turned on, the
        // server's ptOn becomes 1.
        item.pt_type = 2;
        ItemSettingActivity activity = open();
        activity.findViewById(R.id.color_text).performClick();
        View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        GridView grid = popup.findViewById(R.id.color_grid2);
        // The swatch at grid position 1 is the colour default_bgcolor_arr[7], which both the
        // server and the local row must hold.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.swatch_view).performClick();
        popup.findViewById(R.id.color_ok).performClick();
        ((Switch) activity.findViewById(R.id.remind_switch)).setChecked(true);
        activity.findViewById(R.id.right_button).performClick();
        TestSupport.waitFor(() -> server.store().getItem(9).ptOn == 1 && Constants.uploadItems.isEmpty());
        assertEquals(Constants.default_bgcolor_arr[7], server.store().getItem(9).bgcolor);
        assertEquals(Constants.default_bgcolor_arr[7], itemRow().get("bgcolor"));
    }

    @Test
    public void aSecondSaveOfTheSameItemIsUploadedToo() throws Exception {
        // Each pass opens a new activity; item.name is updated after each save so the second pass
        // starts from the saved name, and its upload must still reach the server.
        for (String name : new String[]{"Reading novels", "Reading poems"}) {
            ItemSettingActivity activity = open();
            ((EditText) activity.findViewById(R.id.item_name_edit)).setText(name);
            activity.findViewById(R.id.right_button).performClick();
            TestSupport.waitFor(() -> server.store().getItem(9).name.equals(name) && Constants.uploadItems.isEmpty());
            item.name = name;
        }
    }

    @Test
    public void anEmptyOrSensitiveNameIsRefused() throws Exception {
        ItemSettingActivity activity = open();
        ((EditText) activity.findViewById(R.id.item_name_edit)).setText("");
        activity.findViewById(R.id.right_button).performClick();
        // The empty name is refused at once with a prompt; the sensitive word is refused only
        // after an asynchronous check, hence the wait, and neither reaches the local row.
        assertTrue(shows(activity, "编辑事项名"));
        ((EditText) activity.findViewById(R.id.item_name_edit)).setText("赌博");
        activity.findViewById(R.id.right_button).performClick();
        TestSupport.waitFor(() -> shows(activity, "敏感词"));
        assertEquals("Reading", itemRow().get("name"));
    }

    @Test
    public void aReminderIsACalendarEventUntilSwipedAway() {
        // Each reminder test installs a fresh provider, so the events table starts empty.
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        ItemSettingActivity activity = open();
        activity.findViewById(R.id.period_edit).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.period_ok).performClick();
        String[] calendar = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        // The first reminder asks for calendar access with READ_CALENDAR first; Robolectric does
        // not answer, so the test grants both permissions and delivers the result with request
        // code 1 itself.
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(calendar);
        activity.onRequestPermissionsResult(1, calendar, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Map<String, Object> key = new HashMap<>();
        key.put("item_rowid", item.rowid);
        List<Map<String, Object>> reminders = db.getData(key, SQLiteData.ItemNotificationData(), "item_rowid", null, null);
        assertEquals(1, reminders.size());
        Cursor event = activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"_id", "title", "rrule"}, null, null, null);
        assertTrue(event.moveToFirst());
        // The reminder row's identifier is the event's _id; the event takes the item name as title
        // and a daily rule from the period popup's default choice.
        assertEquals(reminders.get(0).get("identifier"), event.getString(0));
        assertEquals("Reading", event.getString(1));
        assertEquals("FREQ=DAILY", event.getString(2));

        swipeAwayTheFirstReminder(activity);
        assertEquals(0, db.getData(key, SQLiteData.ItemNotificationData(), "item_rowid", null, null).size());
        // Swiping deletes the local reminder row and its calendar event.
        assertEquals(0, activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void aRenamedItemsReminderIsStillDeletedFromTheCalendar() throws Exception {
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        // Permissions are granted before opening, so adding a reminder goes straight to the
        // calendar without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ItemSettingActivity activity = open();
        activity.findViewById(R.id.period_edit).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.period_ok).performClick();
        ((EditText) activity.findViewById(R.id.item_name_edit)).setText("Reading novels");
        activity.findViewById(R.id.right_button).performClick();
        // The save has run once the local row shows the new name; the event deletion below must
        // still succeed after the rename.
        TestSupport.waitFor(() -> "Reading novels".equals(itemRow().get("name")));
        swipeAwayTheFirstReminder(activity);
        assertEquals(0, activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void aReminderAddedBesideAStoredOneKeepsBoth() {
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The second activity loads the first reminder from storage, then adds another; both must
        // remain with distinct identifiers and two events.
        for (int i = 0; i < 2; i++) {
            ItemSettingActivity activity = open();
            activity.findViewById(R.id.period_edit).performClick();
            shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.period_ok).performClick();
            shadowOf(activity.getMainLooper()).idle();
        }
        Map<String, Object> key = new HashMap<>();
        key.put("item_rowid", item.rowid);
        List<Map<String, Object>> reminders = db.getData(key, SQLiteData.ItemNotificationData(), "item_rowid", null, null);
        assertEquals(2, reminders.size());
        assertNotEquals(reminders.get(0).get("identifier"), reminders.get(1).get("identifier"));
        Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"_id"}, null, null, null);
        assertEquals(2, events.getCount());
        events.close();
    }

    private static void swipeAwayTheFirstReminder(ItemSettingActivity activity) {
        // Idling lets the reminder list lay out its rows before searching it for the delete text.
        shadowOf(activity.getMainLooper()).idle();
        ArrayList<View> delete = new ArrayList<>();
        activity.findViewById(R.id.recycler_view).findViewsWithText(delete, activity.getString(R.string.delete), View.FIND_VIEWS_WITH_TEXT);
        ((View) delete.get(0).getParent()).performClick();
    }
}
