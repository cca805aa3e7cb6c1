/*
 * Robolectric tests that drive the account, profile, feedback, VIP and document screens against
 * the in-process replacement server. Each test starts a fresh server and signs the User singleton
 * out both before and after, so one test's users and sessions do not carry into the next. Users
 * are written straight into the server's store and signed in through TestSupport.refreshSession,
 * which leaves the app holding a session the server accepts. Screens are then built, filled and
 * clicked, and the results are checked both in the app's static state and in the store's fields.
 * Answers that come back over OkHttp are awaited with TestSupport.waitFor.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.Constants;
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import server.Server;
import server.Store;

/** Account, profile, feedback and VIP (J11, J12). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The Robolectric application; preferences, local broadcasts and started-activity checks all
     * go through it.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private Server server;

    @Before
    public void start() throws Exception {
        // startServer also points Api at the server's port, so it has to run before any screen or
        // session call reaches the network.
        server = TestSupport.startServer();
        // Clears whatever sign-in an earlier test in the same JVM left in the User singleton.
        User.getCurrentUser().logout();
    }

    @After
    public void stop() {
        // Stopping the server first means any session call still in flight fails instead of
        // reaching a later test's server.
        server.stop();
        User.getCurrentUser().logout();
    }

    /** A user with a session on the server, whom the app has signed in (as a login leaves it). */
    private Store.User signedIn(int id) throws Exception {
        Store.User u = TestSupport.user(server, id);
        // refreshSession waits for the app's nickname to equal this value and calls equals on it,
        // so it must be set beforehand; for id 301 it is "阿明301".
        u.nickname = "阿明" + id;
        u.imPassword = "im" + id;
        TestSupport.refreshSession(server, u);
        return u;
    }

    /**
     * Reads the current text of a TextView by id; the VIP and signature tests use it to read
     * labels.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Records, in arrival order, the action of every app-local broadcast that matches any of the
     * given actions. The receiver stays registered for the rest of the test.
     */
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
        // The response's fields go into the bundle in the SDK's own format, so the entry activity
        // reads them back as WeChat would deliver them.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        args.launchMode = 1;
        // Robolectric records the launch instead of starting the activity, so the next started
        // Intent is the one the SDK built, and it is fed to buildActivity.
        MMessageActV2.send(context, args);
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void aFailedPayResultBroadcastsAndLeavesTheUserUnpaid() throws Exception {
        Store.User u = signedIn(301);
        // Both actions are heard, so the test proves that a failure sends only the failure
        // broadcast.
        List<String> heard = listen("action_pay_failed", "action_user_vip_update");
        // Set to a non-zero value so the test can see the failed result reset it to 0.
        User.getCurrentUser().user_action = 1;
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(failed, WXPayEntryActivity.class)).setup().get();
        // Local broadcasts are delivered on the main looper, so it is idled before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("action_pay_failed"), heard);
        assertTrue(a.isFinishing());
        assertEquals(0, User.getCurrentUser().user_action);
        assertEquals(0, User.getCurrentUser().is_vip);
        // The server record keeps its original date; a failed payment writes nothing to it.
        assertEquals("0000-00-00", u.vipUntil);
        // A paid result only tells the screens to refresh the session.
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(new PayResp(), WXPayEntryActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The list only grows, so this shows that the successful PayResp added just the update
        // action.
        assertEquals(Arrays.asList("action_pay_failed", "action_user_vip_update"), heard);
    }

    @Test
    public void deregisteringAfterTheCountdownSignsOut() throws Exception {
        Store.User u = signedIn(302);
        // Saved credentials are written so the test can later prove that deregistering removes
        // user_id from them.
        context.getSharedPreferences("userInfo", 0).edit().putString("user_id", "302").putString("access_token", "token302").commit();
        List<String> heard = listen("action_user_logout");
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // The adapter's view for position 0 is passed as the clicked view; tapping the first row
        // opens the popup that holds the unregister button.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TextView unregister = a.popupWindow.getContentView().findViewById(R.id.unregister);
        // Locked while it counts down from 5 s.
        TestSupport.waitFor(() -> unregister.getText().toString().endsWith("s"));
        assertFalse(unregister.hasOnClickListeners());
        TestSupport.waitFor(() -> unregister.hasOnClickListeners());
        unregister.performClick();
        TestSupport.waitFor(a::isFinishing);
        // The server marks the user as unregistering and drops the session, and the app signs out
        // and clears its saved user_id.
        assertTrue(u.unregistering);
        assertFalse(server.store().sessions.containsKey("token302"));
        assertFalse(User.getCurrentUser().logined());
        assertNull(context.getSharedPreferences("userInfo", 0).getString("user_id", null));
        assertEquals(Arrays.asList("action_user_logout"), heard);
    }

    @Test
    public void aSignatureSavedShowsOnTheProfileAndASensitiveOneIsRefused() throws Exception {
        Store.User u = signedIn(303);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        ListView list = profile.findViewById(R.id.user_profile_list);
        // Position 3 is the signature row; the started Intent carries type 2, which
        // SignatureActivity reads to edit the signature.
        list.performItemClick(null, 3, 3);
        Intent edit = shadowOf(profile).getNextStartedActivity();
        assertEquals(2, edit.getIntExtra("type", 0));
        SignatureActivity a = Robolectric.buildActivity(SignatureActivity.class, edit).setup().get();
        ((EditText) a.findViewById(R.id.signature_edit)).setText("我爱赌博");
        a.findViewById(R.id.nav_right).performClick();
        // The server refuses the sensitive text, and the refusal appears as ComMethod.setAlert's
        // banner on the decor view.
        TestSupport.waitFor(() -> TestSupport.alerted(a, "您的签名含有敏感词！"));
        // The refused text never reaches the store; the signature stays empty.
        assertEquals("", u.signature);
        ((EditText) a.findViewById(R.id.signature_edit)).setText("每天进步一点点");
        a.findViewById(R.id.nav_right).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("每天进步一点点", u.signature);
        // A fresh row view from the adapter shows the adapter's current value without laying out
        // the list.
        TextView value = list.getAdapter().getView(3, null, list).findViewById(R.id.value_view);
        assertEquals("每天进步一点点", value.getText().toString());
        // The nickname row opens the same screen for the nickname.
        list.performItemClick(null, 0, 0);
        // Row 0 starts another SignatureActivity, this time for the nickname, taken from the
        // profile's next started Intent.
        SignatureActivity nickname = Robolectric.buildActivity(SignatureActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) nickname.findViewById(R.id.nickname_edit)).setText("小明");
        nickname.findViewById(R.id.nav_right).performClick();
        TestSupport.waitFor(nickname::isFinishing);
        assertEquals("小明", u.nickname);
        value = list.getAdapter().getView(0, null, list).findViewById(R.id.value_view);
        assertEquals("小明", value.getText().toString());
    }

    @Test
    public void aSignatureOverSixtyWeightedCharactersIsRefused() {
        // No sign-in is needed here, because the count is computed on the screen itself.
        SignatureActivity a = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        EditText edit = a.findViewById(R.id.signature_edit);
        edit.setText("ab中");
        // Three characters, two Latin and one Chinese, use up 2 of the 60 allowed, leaving 58.
        assertEquals("58", text(a, R.id.count));
        // A 61-character string of NUL chars, each replaced with '字', which is over the limit. The
        // count view then shows the limit message instead of a number.
        edit.setText(new String(new char[61]).replace('\0', '字'));
        assertEquals("字数超过限制", text(a, R.id.count));
        a.findViewById(R.id.nav_right).performClick();
        // No wait is needed, because an over-long signature is refused on the screen before any
        // request is made.
        assertTrue(TestSupport.alerted(a, "字数超过限制"));
    }

    @Test
    public void aGuestsFeedbackReachesTheServer() throws Exception {
        // No one is signed in, so the feedback is sent as a guest.
        List<String> heard = listen("action_feedback_save");
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        a.findViewById(R.id.frag_hidden_btn).performClick();
        // Empty input is refused at once, without a request.
        assertTrue(TestSupport.alerted(a, "请填写反馈意见"));
        ((EditText) a.findViewById(R.id.feedback_input)).setText("希望能导出记录");
        a.findViewById(R.id.frag_hidden_btn).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals(1, server.store().feedback.size());
        assertEquals("希望能导出记录", server.store().feedback.get(0).get("info"));
        // A guest's feedback is stored on the server with an empty user_id.
        assertEquals("", server.store().feedback.get(0).get("user_id"));
        assertEquals(Arrays.asList("action_feedback_save"), heard);
    }

    @Test
    public void vipShowsThePriceUntilATestMakesTheUserVip() throws Exception {
        // The property sets the price the replacement server reports; waiting until
        // Constants.vip_fee reaches 18 shows the app has read it from the session.
        System.setProperty("onetimer.vip_price", "18");
        try {
            Store.User u = signedIn(304);
            TestSupport.waitFor(() -> Constants.vip_fee == 18);
            VipActivity a = Robolectric.buildActivity(VipActivity.class).setup().get();
            assertEquals("你尚未开通半时VIP", text(a, R.id.item_vip_status));
            // The fee of 18 is shown with two decimals, as ¥18.00.
            assertEquals("开通VIP ¥18.00/年", text(a, R.id.item_vip_action_button));
            a.findViewById(R.id.item_vip_action_button).performClick();
            Intent buy = shadowOf(a).getNextStartedActivity();
            assertEquals(InteractiveActivity.class.getName(), buy.getComponent().getClassName());
            assertEquals("buyvip", buy.getStringExtra("type"));
            // The purchase opens InteractiveActivity with type "buyvip" and act 19.
            assertEquals(19, buy.getIntExtra("act", 0));
            u.vipUntil = "2020-01-01";
            // Restarting the session refetches the user, so the screen picks up the date just
            // written to the store.
            User.getCurrentUser().restartSession(context);
            TestSupport.waitFor(() -> text(a, R.id.item_vip_status).equals("VIP已于2020-01-01过期"));
            // Payment is not rebuilt: only test code makes a user VIP.
            u.vipUntil = "2099-12-31";
            User.getCurrentUser().restartSession(context);
            TestSupport.waitFor(() -> text(a, R.id.item_vip_status).equals("VIP将于2099-12-31到期"));
            assertEquals(a.getString(R.string.buy_vip_again), text(a, R.id.item_vip_action_button));
            // Once signed out, the same button sends the user to LoginChoseActivity instead of to
            // the purchase.
            User.getCurrentUser().logout();
            a.findViewById(R.id.item_vip_action_button).performClick();
            assertEquals(LoginChoseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Constants.vip_fee is static and outlives the test, so it is put back to 12.0 along
            // with the property for the tests that follow.
            System.clearProperty("onetimer.vip_price");
            Constants.vip_fee = 12.0;
        }
    }

    @Test
    public void eachDocumentShowsTheServersPage() throws Exception {
        // Indexed by type - 1: types 1 to 3 map to these three page titles.
        String[] titles = {"用户协议", "儿童个人信息保护规则", "隐私政策"};
        for (int type = 1; type <= 3; type++) {
            Intent open = new Intent(context, DocumentActivity.class).putExtra("type", type);
            DocumentActivity a = Robolectric.buildActivity(DocumentActivity.class, open).setup().get();
            // The shadow WebView only records the URL it was asked to load, so the test fetches
            // that page itself and checks it has the expected title.
            String url = shadowOf((WebView) a.findViewById(R.id.doc_web_view)).getLastLoadedUrl();
            try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                assertTrue(page.body().string().contains(titles[type - 1]));
            }
        }
    }
}
