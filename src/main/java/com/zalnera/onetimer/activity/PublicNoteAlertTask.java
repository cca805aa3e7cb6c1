package com.zalnera.onetimer.activity;

import com.zalnera.onetimer.common.ComMethod;

/**
 * Shows an alert built from a string resource and a color resource.
 */
class PublicNoteAlertTask implements Runnable {

    final PublicNoteActivity activity;

    PublicNoteAlertTask(PublicNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ComMethod.setAlert(this.activity, this.activity.getString(2131558597), 2130968680);
    }
}
