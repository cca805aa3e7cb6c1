/*
 * Closes the adapter's like popup when run, and does nothing if that popup was never created or is
 * already hidden.
 */
package com.zalnera.onetimer.adapter;

class DismissPopupRunnable implements Runnable {
    final WorldNoteAdapter adapter;

    DismissPopupRunnable(WorldNoteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (null != adapter.likePopup && adapter.likePopup.isShowing())
            adapter.likePopup.dismiss();
    }
}
