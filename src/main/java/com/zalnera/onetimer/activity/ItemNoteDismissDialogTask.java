/*
 * Runnable that dismisses the note adapter's dialog if it exists and is still showing, so a late
 * or repeated run does nothing.
 */
package com.zalnera.onetimer.activity;

class ItemNoteDismissDialogTask implements Runnable {

    final ItemNoteActivity.NoteListAdapter adapter;

    ItemNoteDismissDialogTask(ItemNoteActivity.NoteListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (this.adapter.dialog != null && this.adapter.dialog.isShowing()) {
            this.adapter.dialog.dismiss();
        }
    }
}
