package com.zalnera.onetimer.views;

import android.content.Context;
import android.provider.CalendarContract;

/**
 * Reminders of an item as events in the system calendar; an event is known by its identifier
 * (the event's _ID, kept in ItemNotification.identifier).
 */
public class CalendarUtils {

    public interface onCalendarRemindListener {
        enum Status {
        }

        void onSuccess(String identifier);

        void onFailed(Status status);
    }

    /**
     * Deletes the event of this title and identifier; the listener, when given, hears of a
     * deleted event.
     */
    public static void deleteCalendarEventRemind(Context context, String title, String identifier, onCalendarRemindListener listener) {
        try {
            int deleted = context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events._ID + "=? AND " + CalendarContract.Events.TITLE + "=?", new String[]{identifier, title});
            if (deleted > 0 && listener != null) {
                listener.onSuccess(identifier);
            }
        } catch (RuntimeException ex) {
            // no calendar provider, or no calendar permission: the event stays
            ex.printStackTrace();
        }
    }
}
