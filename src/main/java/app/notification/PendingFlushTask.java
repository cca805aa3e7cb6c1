/*
 * A scheduler task that empties the shared PendingQueue and passes the taken items to
 * PendingQueue.process.
 */
package app.notification;

import android.content.Context;

import java.util.ArrayList;

class PendingFlushTask extends TaskScheduler.Task {

    final Context context;

    PendingFlushTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void flushPending() {

        ArrayList tooManyMessages;

        // Copying and clearing under the lock means items added afterwards wait for the next
        // flush, and processing runs without holding the lock.
        synchronized (PendingQueue.lock) {
            tooManyMessages = new ArrayList<>(PendingQueue.items);
            PendingQueue.items.clear();
        }

        PendingQueue.process(context, tooManyMessages);
    }
}
