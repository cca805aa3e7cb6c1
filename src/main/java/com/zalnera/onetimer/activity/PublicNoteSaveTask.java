/*
 * Runnable that runs noteContent.saveNote on PublicNoteActivity whenever it is run.
 */
package com.zalnera.onetimer.activity;

class PublicNoteSaveTask implements Runnable {

    final PublicNoteActivity activity;

    PublicNoteSaveTask(PublicNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.noteContent.saveNote();
    }
}
