/*
 * Sets the device manufacturer that PushInitializer reads, runs initPush, then drives whatever
 * that brand's path starts (a service, a broadcast or a callback) and checks that
 * Constants.pushToken or Constants.channelId gets the value. Because the token is a static field
 * shared by all tests, each test starts with it empty. One test instead sends a token broadcast,
 * signs in against a TestSupport server and waits for the server to bind the token to the user.
 */
package com.zalnera.onetimer.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vivo.push.PushClient;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import server.Server;

/** The device push SDK each brand starts, and the token (or channel id) its receiver stores. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noToken() {
        // Constants.pushToken is static, so a token stored by an earlier test would make the
        // checks pass without anything being delivered.
        Constants.pushToken = "";
    }

    private void initPush(String manufacturer) {
        // Set before initPush, which picks the SDK to start from the manufacturer.
        ShadowBuild.setManufacturer(manufacturer);
        PushInitializer.getInstance(app).initPush();
    }

    @Test
    public void huaweiTokenReachesHwPushService() {
        initPush("HUAWEI");
        // Robolectric only records started services, so the test runs HwPushService itself with
        // the recorded intent.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(HwPushService.class, intent).create().startCommand(0, 1);
        assertEquals(intent.getStringExtra("token"), Constants.pushToken);
    }

    @Test
    public void xiaomiRegisterResultReachesXmMessageReceiver() {
        initPush("Xiaomi");
        // The register result is delivered by a broadcast the receiver gets only once the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> arguments = shadowOf(app).getBroadcastIntents().get(0).getStringArrayListExtra("arguments");
        assertEquals(arguments.get(0), Constants.pushToken);
    }

    @Test
    public void xiaomiFailedRegisterLeavesTheToken() {
        // A nonzero resultCode is a failed register, so the token stays empty even though
        // arguments carries a value.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("command", "register")
                .putExtra("resultCode", 70000001L).putStringArrayListExtra("arguments", new ArrayList<>(List.of("id"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Constants.pushToken);
    }

    @Test
    public void vivoRegIdReachesPushTokenAndVivoMessageReceiver() {
        initPush("vivo");
        String regId = PushClient.getInstance(app).getRegId();
        assertEquals(regId, Constants.pushToken);
        // Clearing the token here shows that the queued broadcast to VivoMessageReceiver sets it a
        // second time, apart from initPush.
        Constants.pushToken = "";
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(regId, Constants.pushToken);
    }

    @Test
    public void aReceivedTokenReachesTheServerOnSignIn() throws Exception {
        Server server = TestSupport.startServer();
        try {
            app.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE").putExtra("regId", "vivo-1"));
            TestSupport.registered(server, 101, "13800000001");
            TestSupport.login("13800000001", "secret1");
            // Sign-in sends the token without blocking, so the test polls until the server stores
            // the device.
            TestSupport.waitFor(() -> server.store().devices.containsKey("vivo-1"));
            assertEquals("101", server.store().devices.get("vivo-1").get("user_id"));
        } finally {
            server.stop();
            // Stopping the server and logging out keep the signed-in user and the port from
            // leaking into later tests.
            User.getCurrentUser().logout();
        }
    }

    @Test
    public void oppoRegisterCallbackSetsPushToken() {
        initPush("OPPO");
        // No looper idle is needed, so the register callback must set the token during initPush
        // itself.
        assertFalse(Constants.pushToken.isEmpty());
    }

    @Test
    public void baiduBindStoresTheChannelId() {
        // errorCode 0 is a successful bind, whose channelId is stored.
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("errorCode", 0).putExtra("channelId", "c1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c1", Constants.channelId);
    }
}
