/*
 * Exercises DBSqliteManager and ContactManager against Robolectric's SQLite: switching the
 * database name between users, per-peer unread counts kept by ContactManager, and the item totals
 * built from note rows. The tests share static state (Constants.database and the manager's current
 * database), so each one ends by switching back to the default name.
 */
package com.zalnera.onetimer.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.sqlite.SQLiteData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/**
 * The local database the jobs rest on: the per-user database, chat unread counts, item totals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Without this reset, a test that left Constants.database on a user's name would make the next
     * test read and write that user's database.
     */
    @After
    public void signOut() {
        Constants.database = "oneTimer";
        DBSqliteManager.updateCurrentSqlite();
    }

    @Test
    public void eachUserHasItsOwnDatabase() {
        DBSqliteManager.getCurrentSqlite(context).insert(TestSupport.row("name", "Guest item"), SQLiteData.ItemData());
        // Only the name changes here, yet the next read finds no item rows, so getCurrentSqlite
        // must follow Constants.database.
        Constants.database = "oneTimer_7";
        assertEquals(0, DBSqliteManager.getCurrentSqlite(context).getData(TestSupport.row(), SQLiteData.ItemData(), null, null, null).size());
        Constants.database = "oneTimer";
        // After switching back and refreshing, the row written at the start is read again, so the
        // first database kept it.
        DBSqliteManager.updateCurrentSqlite();
        List<Map<String, Object>> items = DBSqliteManager.getCurrentSqlite(context).getData(TestSupport.row(), SQLiteData.ItemData(), null, null, null);
        assertEquals("Guest item", items.get(0).get("name"));
    }

    @Test
    public void receivedMessagesStayUnreadUntilTheChatIsRead() {
        ContactManager contacts = ContactManager.getInstance();
        contacts.editContact(context, "5", "hello", 1000L, "receive");
        contacts.editContact(context, "5", "again", 2000L, "receive");
        contacts.editContact(context, "6", "sent", 3000L, "send");
        // Two received messages from peer 5 still count as 1, and the sent message to peer 6 adds
        // nothing, so the total counts peers with unread messages, not messages.
        assertEquals(1, contacts.getUnread_cnt(context));
        Map<String, Object> peer = DBSqliteManager.getCurrentSqlite(context).getData(TestSupport.row("user_id", "5"), SQLiteData.ContactData(), "user_id", null, null).get(0);
        // The per-peer counter is kept as text, and last_text holds the newest received message.
        assertEquals("2", peer.get("unread_count"));
        assertEquals("again", peer.get("last_text"));
        // Marking peer 5 read brings the total back to 0.
        contacts.editUnRead(context, "5");
        assertEquals(0, contacts.getUnread_cnt(context));
    }

    @Test
    public void totalsCountOnlyFinishedNotesOfTheItem() {
        DBSqliteManager db = DBSqliteManager.getCurrentSqlite(context);
        db.insert(TestSupport.row("name", "Reading"), SQLiteData.ItemData());
        // Seconds floored to a multiple of 86400, i.e. midnight UTC of the current day, so each
        // start time below falls on the same day.
        long today = System.currentTimeMillis() / 1000 / 86400 * 86400;
        // item_rowid 1 expects the item inserted just above to get rowid 1 in an empty table.
        db.insert(TestSupport.row("item_rowid", 1, "start_time", today + 100, "end_time", today + 160), SQLiteData.NoteData());
        db.insert(TestSupport.row("item_rowid", 1, "start_time", today + 200, "end_time", today + 230), SQLiteData.NoteData());
        // end_time 0 marks a note still running; it is left out of both totals.
        db.insert(TestSupport.row("item_rowid", 1, "start_time", today + 300, "end_time", 0), SQLiteData.NoteData());
        db.insert(TestSupport.row("item_rowid", 2, "start_time", today + 100, "end_time", today + 500), SQLiteData.NoteData());
        // 60 s (100 to 160) plus 30 s (200 to 230) gives 90; the 400 s note of item 2 is not
        // counted.
        assertEquals(90, db.getTotaltime("1"));
        assertEquals(2, db.getTotalNote("1"));
        Map<String, Object> todayRow = db.getTodayData().get(0);
        assertEquals(90, todayRow.get("time"));
        assertEquals("Reading", todayRow.get("name"));
    }
}
