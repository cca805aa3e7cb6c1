/*
 * Runnable that shows the location_permission_denied string as a red alert on PublicNoteActivity
 * through ComMethod.setAlert.
 */
package com.zalnera.onetimer.activity;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;

class PublicNoteAlertTask implements Runnable {

    final PublicNoteActivity activity;

    PublicNoteAlertTask(PublicNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ComMethod.setAlert(this.activity, this.activity.getString(R.string.location_permission_denied), R.color.alert_red);
    }
}
