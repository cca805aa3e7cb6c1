/*
 * Handles the sensor helper's pause callback, while onShake does nothing. If another item is being
 * timed, it stops. Otherwise it either reloads the activity's notes or starts timing the current
 * item. For items with pt_type 2 and pt_on 1 on Android 6.0 and later, location permission is
 * checked first.
 */
package com.zalnera.onetimer.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.zalnera.onetimer.views.SensorManagerHelper;

class ItemNoteShakeListener implements SensorManagerHelper.OnShakeListener {
    final ItemNoteActivity activity;

    ItemNoteShakeListener(ItemNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShake() {

    }

    @Override
    public void onPause() {
        // Another item is currently being timed: ignore
        if (activity.timingItem != null && activity.timingItem.getRowid() > 0
                && activity.itemRowid != activity.timingItem.getRowid()) {
            return;
        }
        // A pending reload takes the place of starting the timer on this pause.
        if (activity.needReload) {
            ItemNoteActivity.resetAndReloadNotes(activity);
        } else {
            if (activity.item.pt_type == 2 && activity.item.pt_on == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Counts as ungranted only when both fine and coarse location are missing; holding
                // either one moves on to the background check.
                if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Shows the popup only if the system wants a rationale for both permissions;
                    // otherwise it requests both with request code 3, and timing does not start on
                    // this path.
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                            && activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ItemNoteActivity.showRecordHintPopup(activity, 2);
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
                    }
                } else {
                    // With foreground location granted, timing starts unless a rationale for
                    // background location is suggested, which shows popup type 2 instead.
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        ItemNoteActivity.showRecordHintPopup(activity, 2);
                    } else {
                        activity.startTimingItem();
                    }
                }
            } else {
                activity.startTimingItem();
            }
        }
    }
}
