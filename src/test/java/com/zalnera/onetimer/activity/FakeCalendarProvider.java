/*
 * Answers content-provider calls against three tables in an in-memory SQLite database. Each call
 * takes its table name from the first path segment of the uri. A second segment, the row id, is
 * ANDed into the caller's selection as an _id condition. Inserts return the uri with the new row
 * id appended. Deleting events also deletes the reminders whose event_id points at the rows being
 * deleted.
 */
package com.zalnera.onetimer.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The system calendar for tests (Robolectric has none): calendars, events and reminders tables in
 * an in-memory database, under CalendarContract's authority; deleting an event drops its reminders.
 */
public class FakeCalendarProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Passing null to create opens an in-memory database, so each provider instance starts
        // with empty tables; only _id has a declared type.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars(_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName, ownerAccount, calendar_access_level, visible, sync_events, calendar_timezone)");
        db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, calendar_id, title, description, dtstart, duration, rrule, hasAlarm, eventTimezone)");
        db.execSQL("CREATE TABLE reminders(_id INTEGER PRIMARY KEY, event_id, minutes, method)");
        return true;
    }

    /** The table of the uri, and its row id (as a where clause) when the uri names one. */
    private String where(Uri uri, String selection) {
        // For example, .../events has one segment and keeps the selection unchanged, while
        // .../events/7 yields "_id=7" and, with selection "title=?", "_id=7 AND (title=?)".
        if (uri.getPathSegments().size() < 2) return selection;
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // clearQuery strips query parameters from the returned uri; db.insert returns -1 when the
        // row cannot be inserted, and that number is appended as it is.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("events"))
            db.execSQL("DELETE FROM reminders WHERE event_id IN (SELECT _id FROM events WHERE " + (where(uri, selection) == null ? "1" : where(uri, selection)) + ")", args == null ? new Object[0] : args);
        return db.delete(table, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
