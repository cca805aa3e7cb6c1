package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Server;
import server.Store;

/** Account, profile, feedback and VIP (J11, J12). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private Server server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        User.getCurrentUser().logout();
    }

    @After
    public void stop() {
        server.stop();
        User.getCurrentUser().logout();
    }

    /** A user with a session on the server, whom the app has signed in (as a login leaves it). */
    private Store.User signedIn(int id) throws Exception {
        Store.User u = new Store.User();
        u.id = id;
        u.nickname = "阿明" + id;
        u.imPassword = "im" + id;
        server.store().users.put(id, u);
        server.store().sessions.put("token" + id, id);
        User user = User.getCurrentUser();
        user.user_id = String.valueOf(id);
        user.access_token = "token" + id;
        user.restartSession(context);
        TestSupport.waitFor(() -> u.nickname.equals(user.nickname));
        return u;
    }

    private List<String> listen(String... actions) {
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        return heard;
    }

    /** The Intent the WeChat app sends back to the app's entry screen, made with the SDK's own channel. */
    private Intent fromWeChat(BaseResp resp, Class<?> entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        args.launchMode = 1;
        MMessageActV2.send(context, args);
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void aFailedPayResultBroadcastsAndLeavesTheUserUnpaid() throws Exception {
        Store.User u = signedIn(301);
        List<String> heard = listen("action_pay_failed", "action_user_vip_update");
        User.getCurrentUser().user_action = 1;
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(failed, WXPayEntryActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("action_pay_failed"), heard);
        assertTrue(a.isFinishing());
        assertEquals(0, User.getCurrentUser().user_action);
        assertEquals(0, User.getCurrentUser().is_vip);
        assertEquals("0000-00-00", u.vipUntil);
        // A paid result only tells the screens to refresh the session.
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(new PayResp(), WXPayEntryActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("action_pay_failed", "action_user_vip_update"), heard);
    }
}
