package com.zalnera.onetimer.model;

import android.content.Context;

import com.zalnera.onetimer.sqlite.SQLiteData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat contacts of the Contact table: last message of each peer and its unread count.
 */
public class ContactManager {
    private static ContactManager instance;

    public static synchronized ContactManager getInstance() {
        if (instance == null)
            instance = new ContactManager();
        return instance;
    }

    /**
     * The number of contacts with unread messages.
     */
    public int getUnread_cnt(Context context) {
        return DBSqliteManager.getCurrentSqlite(context).SearchUnreadData(SQLiteData.ContactData());
    }

    /**
     * Stores the last message with a peer, adding the peer on its first message; a "receive"
     * message counts one more unread.
     */
    public synchronized void editContact(Context context, String userId, String lastText, Long time, String type) {
        DBSqliteManager db = DBSqliteManager.getCurrentSqlite(context);
        Map<String, Object> contact = new HashMap<>();
        contact.put("user_id", userId);
        List<Map<String, Object>> rows = db.getData(contact, SQLiteData.ContactData(), "user_id", null, null);
        int unread = rows.isEmpty() ? 0 : Integer.parseInt(rows.get(0).get("unread_count").toString());
        contact.put("unread_count", "receive".equals(type) ? unread + 1 : unread);
        contact.put("last_text", lastText);
        contact.put("last_time", time);
        if (rows.isEmpty())
            db.insert(contact, SQLiteData.ContactData());
        else
            db.update(SQLiteData.ContactData(), contact, "user_id");
    }

    /**
     * Marks every message of the peer as read.
     */
    public void editUnRead(Context context, String userId) {
        Map<String, Object> contact = new HashMap<>();
        contact.put("user_id", userId);
        contact.put("unread_count", 0);
        DBSqliteManager.getCurrentSqlite(context).update(SQLiteData.ContactData(), contact, "user_id");
    }
}
