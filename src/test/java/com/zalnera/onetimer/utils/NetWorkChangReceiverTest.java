/*
 * Sends CONNECTIVITY_ACTION with a made-up NetworkInfo to the receiver the application registers
 * and reads the latest toast, checking that a disconnected network shows the none_network_tip
 * alert and a connected one shows none.
 */
package com.zalnera.onetimer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalnera.onetimer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The no-network alert of the connectivity receiver the app registers when it starts. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkChangReceiverTest {
    /** The alert text shown within 3 s of a connectivity change to the given state, or null. */
    private String alertAfter(NetworkInfo.State state) {
        Application app = RuntimeEnvironment.getApplication();
        // Both tests pass DetailedState DISCONNECTED and differ only in the State argument, so the
        // alert must depend on that State.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // Runs the posted tasks and any delayed up to 3 s, so a delayed alert is still caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void noNetworkShowsTheAlert() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.none_network_tip), alertAfter(NetworkInfo.State.DISCONNECTED));
        // Exactly one toast: one change shows one alert.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void connectedNetworkShowsNoAlert() {
        assertNull(alertAfter(NetworkInfo.State.CONNECTED));
    }
}
