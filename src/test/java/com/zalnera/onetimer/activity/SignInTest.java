/*
 * Drives the sign-in screens under Robolectric against a local server started for each test. It
 * checks what the screens show, and also what lands in the server's store, the "userInfo"
 * preferences and Constants.database. Each test begins and ends with the User singleton logged
 * out, because the current user and the database name live for the whole process and would leak
 * from one test into the next. Server answers arrive asynchronously, so checks that depend on them
 * first poll through TestSupport.waitFor.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Server;
import server.Store;

/** Sign-in (J10): the chooser, phone login, registration, WeChat login and the name gate. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app writes its session into; mode 0 is private. The tests read
     * user_id and access_token from it after a login.
     */
    private final SharedPreferences session = context.getSharedPreferences("userInfo", 0);
    private Server server;

    @Before
    public void start() throws Exception {
        // A new server for each test, so its store starts empty and the checks for no sessions or
        // no SMS codes cannot see leftovers.
        server = TestSupport.startServer();
        // Logged out before the test as well as after it, since a stale login on the singleton
        // would change which screen or database the code under test picks.
        User.getCurrentUser().logout();
    }

    @After
    public void stop() {
        server.stop();
        User.getCurrentUser().logout();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void theChooserNeedsTheAgreementTicked() {
        LoginChoseActivity a = Robolectric.buildActivity(LoginChoseActivity.class).setup().get();
        // Before the agreement is ticked, phone login only shows the hint and starts nothing.
        a.findViewById(R.id.login_phone).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_chose_agreement_hint).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Ticks the agreement; the WeChat and phone taps below only get past the hint because of
        // it.
        a.findViewById(R.id.login_chose_button).performClick();
        // WeChat is not installed on this machine: the screen says so and stays.
        a.findViewById(R.id.login_wechat).performClick();
        assertTrue(TestSupport.alerted(a, "请安装微信客户端"));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.login_phone).performClick();
        // With the agreement ticked, phone login now opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneLoginStoresTheSessionAndSwitchesTheDatabase() throws Exception {
        Store.User u = TestSupport.registered(server, 101, "13800000001");
        LoginActivity a = TestSupport.login("13800000001", "secret1");
        // The login answer arrives off the main thread, so the test waits for user_id to appear
        // before reading it.
        TestSupport.waitFor(() -> session.getString("user_id", null) != null);
        assertEquals("101", session.getString("user_id", null));
        // The stored access token must be a session the server maps back to user 101.
        assertEquals(Integer.valueOf(101), server.store().sessions.get(session.getString("access_token", null)));
        // A signed-in user gets the guest database name with the id appended: user 101 gives
        // oneTimer_101.
        assertEquals("oneTimer_101", Constants.database);
        assertTrue(User.getCurrentUser().logined());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aWrongPasswordOrPhoneIsRefusedAndNothingIsStored() throws Exception {
        TestSupport.registered(server, 101, "13800000001");
        // A ten-digit phone is refused with act001 under the account field, with no wait before
        // the check.
        LoginActivity a = TestSupport.login("1380000000", "secret1");
        assertEquals(a.getString(R.string.act001), ((TextView) a.findViewById(R.id.error_text_account)).getText().toString());
        // A correct phone with a wrong password reaches the server, and its refusal shows as an
        // alert.
        type(a, R.id.edit_account, "13800000001");
        type(a, R.id.edit_password, "secret2");
        a.findViewById(R.id.login_button).performClick();
        TestSupport.waitFor(() -> TestSupport.alerted(a, "密码错误！"));
        // Neither failure writes a user id or moves off the guest database name.
        assertNull(session.getString("user_id", null));
        assertEquals("oneTimer", Constants.database);
    }

    @Test
    public void loginIsBlockedUntilTheAgreementIsTicked() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.edit_account, "13800000001");
        type(a, R.id.edit_password, "secret1");
        a.findViewById(R.id.login_button).performClick();
        // The click only shows the hint; the server holds no session afterwards.
        assertEquals(View.VISIBLE, a.findViewById(R.id.agreementHint).getVisibility());
        assertTrue(server.store().sessions.isEmpty());
    }

    @Test
    public void registrationChecksTheSmsCodeThenOpensLogin() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.edit_account, "13800000002");
        a.findViewById(R.id.send_code_button).performClick();
        TestSupport.waitFor(() -> TestSupport.alerted(a, R.string.act0001));
        // Element 0 of the stored array is the code the server issued for this phone.
        String code = server.store().smsCodes.get("13800000002")[0];
        type(a, R.id.edit_password, "secret1");
        type(a, R.id.edit_confirm, "secret1");
        // Picks a code that cannot match: if the real code is 123456 it types 654321, otherwise
        // 123456.
        type(a, R.id.edit_sms_code, code.equals("123456") ? "654321" : "123456");
        a.findViewById(R.id.act_agreeButton).performClick();
        a.findViewById(R.id.register_button).performClick();
        // The mismatched code is refused with act006 without waiting for any server answer.
        assertTrue(TestSupport.alerted(a, R.string.act006));
        type(a, R.id.edit_sms_code, code);
        a.findViewById(R.id.register_button).performClick();
        // Registration is done only when the server holds the user and the screen has finished.
        TestSupport.waitFor(() -> server.store().getUserByPhone("13800000002") != null && a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Opening LoginActivity with the very intent that registration started shows that the
        // password arrives pre-filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("secret1", ((EditText) login.findViewById(R.id.edit_password)).getText().toString());
    }

    @Test
    public void aRegisteredPhoneGetsNoCode() throws Exception {
        TestSupport.registered(server, 101, "13800000001");
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.edit_account, "13800000001");
        a.findViewById(R.id.send_code_button).performClick();
        // A phone already in the store gets the act005 alert, and no code is stored for it.
        TestSupport.waitFor(() -> TestSupport.alerted(a, R.string.act005));
        assertNull(server.store().smsCodes.get("13800000001"));
    }

    @Test
    public void weChatLoginMovesTheGuestItemsIntoTheUsersDatabase() throws Exception {
        Map<String, Object> item = new HashMap<>();
        item.put("name", "读书");
        // The guest item goes into the database in use before login.
        DBSqliteManager.getCurrentSqlite(context).insert(item, SQLiteData.ItemData());
        // Running WXEntryActivity with this answer makes it exchange the code with the local
        // server.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("c1")).setup();
        TestSupport.waitFor(() -> session.getString("user_id", null) != null);
        String uid = session.getString("user_id", null);
        // The server derives the openid from the code: code c1 gives openid_c1.
        assertEquals("openid_c1", server.store().getUser(Integer.parseInt(uid)).openid);
        assertEquals("oneTimer_" + uid, Constants.database);
        // Read again after login, DBSqliteManager now points at the user's database, and the guest
        // item is there.
        List<Map<String, Object>> items = DBSqliteManager.getCurrentSqlite(context).getData(new HashMap<>(), SQLiteData.ItemData(), null, null, null);
        assertEquals("读书", items.get(0).get("name"));
    }

    @Test
    public void aWeChatCodeTheServerRefusesEndsTheLoginWithAFailureToast() throws Exception {
        // WeChat hands back an empty code, which the token exchange answers with errcode 40029.
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("")).setup().get();
        // The failure path finishes the activity; waiting for that keeps the toast from being
        // checked too early.
        TestSupport.waitFor(a::isFinishing);
        assertEquals(context.getString(R.string.wx_login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(session.getString("user_id", null));
        // A refused code stores no user id and opens no session on the server.
        assertTrue(server.store().sessions.isEmpty());
    }

    /** The Intent the WeChat app would answer the SDK's SendAuth request with, carrying the given code. */
    private Intent weChatAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        // Serialises the response into the bundle so the SDK inside WXEntryActivity can read it
        // back.
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        // The checksum call takes the same content, SDK version 1 and package as the extras beside
        // it, so they must change together.
        Intent intent = new Intent(context, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        return intent;
    }

    @Test
    public void takeNameSavesTheNicknameUnlessItIsTaken() throws Exception {
        // User 101 holds 小明, so that name is taken for user 102, who signs in below.
        TestSupport.registered(server, 101, "13800000001").nickname = "小明";
        Store.User me = TestSupport.registered(server, 102, "13800000002");
        TestSupport.signIn(server, me);
        // Type 1 is the same value the world feed passes when it asks for a profile.
        TakeNameActivity a = Robolectric.buildActivity(TakeNameActivity.class, new Intent(context, TakeNameActivity.class).putExtra("type", 1)).setup().get();
        type(a, R.id.takename_input, "小明");
        a.findViewById(R.id.takename_confirm_button).performClick();
        // The taken name is refused with an alert.
        TestSupport.waitFor(() -> TestSupport.alerted(a, "该名字已被占用！"));
        type(a, R.id.takename_input, "小红");
        a.findViewById(R.id.takename_confirm_button).performClick();
        // A free name updates the local user, and the next line checks the server's record.
        TestSupport.waitFor(() -> "小红".equals(User.getCurrentUser().getNickname()));
        assertEquals("小红", me.nickname);
        // After saving, the screen goes on to InteractiveActivity with type userinfo.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(InteractiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("userinfo", next.getStringExtra("type"));
    }
}
