package com.zalnera.onetimer.activity;

/**
 * Dismisses the adapter's dialog only if it exists and is showing.
 */
class ItemNoteDismissDialogTask implements Runnable {

    final ItemNoteActivity.NoteListAdapter activity;

    ItemNoteDismissDialogTask(ItemNoteActivity.NoteListAdapter activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
            this.activity.dialog.dismiss();
        }
    }
}
