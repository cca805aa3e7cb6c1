package com.zalnera.onetimer.views;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reminders of an item as events in the system calendar; an event is known by its identifier
 * (the event's _ID, kept in ItemNotification.identifier).
 */
public class CalendarUtils {
    private static final String ACCOUNT_NAME = "OneTimer";
    /** RRULE weekdays by the index of Constants.weekday_arr, which starts on Sunday. */
    private static final String[] BYDAY = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public interface onCalendarRemindListener {
        enum Status { _CALENDAR_ERROR, _EVENT_ERROR, _REMIND_ERROR }

        void onSuccess(String identifier);

        void onFailed(Status status);
    }

    /** The time in ms of the given day (month 1 to 12) at hour:minute. */
    public static long remindTimeCalculator(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Writes the event (a new one, or the one whose id is identifier) starting at reminderTime and
     * repeating by repeatType (1 daily, 2 weekly, 3 monthly, 4 yearly) on repeatArgs (month, day,
     * weekday index, hour, minute), alerting previousDate days and previousMinutes minutes early.
     */
    public static void addCalendarEventRemind(Context context, String title, String description, long reminderTime,
                                              int previousDate, int previousMinutes, int repeatType, int[] repeatArgs,
                                              onCalendarRemindListener listener, String identifier) {
        long calendarId = obtainCalendarId(context);
        if (calendarId < 0) {
            listener.onFailed(onCalendarRemindListener.Status._CALENDAR_ERROR);
            return;
        }
        String rule = repeatType == 2 ? "FREQ=WEEKLY;BYDAY=" + BYDAY[repeatArgs[2]]
                : repeatType == 3 ? "FREQ=MONTHLY;BYMONTHDAY=" + repeatArgs[1]
                : repeatType == 4 ? "FREQ=YEARLY;BYMONTH=" + repeatArgs[0] + ";BYMONTHDAY=" + repeatArgs[1]
                : "FREQ=DAILY";
        ContentResolver resolver = context.getContentResolver();
        ContentValues event = new ContentValues();
        event.put(Events.CALENDAR_ID, calendarId);
        event.put(Events.TITLE, title);
        event.put(Events.DESCRIPTION, description);
        event.put(Events.DTSTART, reminderTime);
        event.put(Events.DURATION, "PT1M");
        event.put(Events.RRULE, rule);
        event.put(Events.HAS_ALARM, 1);
        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        ContentValues reminder = new ContentValues();
        reminder.put(Reminders.MINUTES, previousDate * 24 * 60 + previousMinutes);
        reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        if (!TextUtils.isEmpty(identifier)
                && resolver.update(ContentUris.withAppendedId(Events.CONTENT_URI, Long.parseLong(identifier)), event, null, null) > 0) {
            resolver.update(Reminders.CONTENT_URI, reminder, Reminders.EVENT_ID + "=?", new String[]{identifier});
            listener.onSuccess(identifier);
            return;
        }
        Uri eventUri = resolver.insert(Events.CONTENT_URI, event);
        if (eventUri == null) {
            listener.onFailed(onCalendarRemindListener.Status._EVENT_ERROR);
            return;
        }
        reminder.put(Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        if (resolver.insert(Reminders.CONTENT_URI, reminder) == null) {
            listener.onFailed(onCalendarRemindListener.Status._REMIND_ERROR);
            return;
        }
        listener.onSuccess(String.valueOf(ContentUris.parseId(eventUri)));
    }

    /**
     * Deletes the event whose id is identifier, whatever its title (an item renamed since keeps
     * its events' first title); the listener, when given, hears of a deleted event.
     */
    public static void deleteCalendarEventRemind(Context context, String title, String identifier, onCalendarRemindListener listener) {
        try {
            int deleted = context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events._ID + "=?", new String[]{identifier});
            if (deleted > 0 && listener != null) {
                listener.onSuccess(identifier);
            }
        } catch (RuntimeException ex) {
            // no calendar provider, or no calendar permission: the event stays
            ex.printStackTrace();
        }
    }

    /** The id of the app's local calendar, made on first use; -1 when the provider refuses. */
    private static long obtainCalendarId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Calendars.CONTENT_URI, new String[]{Calendars._ID},
                Calendars.ACCOUNT_NAME + "=?", new String[]{ACCOUNT_NAME}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) return cursor.getLong(0);
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(Calendars.NAME, ACCOUNT_NAME);
        values.put(Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME);
        values.put(Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.VISIBLE, 1);
        values.put(Calendars.SYNC_EVENTS, 1);
        values.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        Uri uri = resolver.insert(Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build(), values);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }
}
