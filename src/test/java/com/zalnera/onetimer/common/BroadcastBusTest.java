/*
 * Starts TakeNameActivity under Robolectric, sends ACTION_USER_EDIT_SURE through
 * LocalBroadcastManager and checks that the screen begins to finish, which needs a receiver the
 * screen registered during setup.
 */
package com.zalnera.onetimer.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnera.onetimer.activity.TakeNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app bus (OTBroadcastReceiver on LocalBroadcastManager) hands an action to the screen listening for it. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastBusTest {
    @Test
    public void anActionReachesTheListeningScreen() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TakeNameActivity.class).putExtra("type", 1);
        TakeNameActivity screen = Robolectric.buildActivity(TakeNameActivity.class, open).setup().get();
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent(OTBroadcastReceiver.ACTION_USER_EDIT_SURE));
        // LocalBroadcastManager hands the intent to a main-thread Handler rather than calling
        // receivers inline, so the looper must be drained before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // finish() on receipt of the action is the only effect this test observes.
        assertTrue(screen.isFinishing());
    }
}
