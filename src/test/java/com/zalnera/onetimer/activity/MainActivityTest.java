/*
 * Launches MainActivity under Robolectric against a local test server and checks the first-run
 * agreement popup, the two option lists it fills into lay_select and the template hand-off to
 * ItemEditActivity. It also checks that app_config is copied into Constants, that a stored session
 * is restored, and that a guided user skips straight to NowDoingActivity. Each test builds fresh
 * launches through launch. The current user is logged out before and after every test, and the
 * vip_price property is cleared afterwards.
 */
package com.zalnera.onetimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.TestSupport;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import server.Server;
import server.Store;

/** The launcher (J1): the first-run agreement, the two questions, the template choice, app_config, the stored session. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Server server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        // Logs out first, so a user left signed in by an earlier test does not change what the
        // launcher shows.
        User.getCurrentUser().logout();
    }

    @After
    public void stop() {
        server.stop();
        // Clears the price property appConfigIsCopiedAndAFailedAnswerKeepsIt sets, so later tests
        // do not see it.
        System.clearProperty("onetimer.vip_price");
        User.getCurrentUser().logout();
    }

    private MainActivity launch() {
        // After setup, one second of main looper time runs, so posted and delayed work has
        // finished before the test looks at the screen.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    private static LinearLayout options(MainActivity a) {
        return (LinearLayout) a.findViewById(R.id.lay_select);
    }

    private static void waitForCalls() throws InterruptedException {
        // Waits until OkHttp's async dispatcher has no running call, so even a failed request has
        // completed before its effects are checked.
        TestSupport.waitFor(() -> OKHttpClientFactory.getAsyncHttpClient().dispatcher().runningCallsCount() == 0);
    }

    @Test
    public void firstStartAgreesThenOffersTheTimerAndStartsAnItemFromATemplate() throws Exception {
        MainActivity a = launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.start_btn).getVisibility());
        // On a first run, start_btn opens the agreement popup.
        a.findViewById(R.id.start_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.v_agree_btn).performClick();
        assertFalse(popup.isShowing());
        assertTrue(context.getSharedPreferences("agreement", 0).getBoolean("showed_argeement", false));
        assertEquals(a.getString(R.string.main_what_to_do), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, options(a).getChildCount());
        assertEquals(a.getString(R.string.text_timer), ((TextView) options(a).getChildAt(0)).getText().toString());
        assertEquals(a.getString(R.string.text_settings), ((TextView) options(a).getChildAt(1)).getText().toString());

        // Choosing the timer replaces the options with every template from Constants.getItemArr,
        // in the same order.
        options(a).getChildAt(0).performClick();
        assertEquals(a.getString(R.string.main_what_settings), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Constants.getItemArr().size(), options(a).getChildCount());
        Map<?, ?> template = (Map<?, ?>) Constants.getItemArr().get(2);
        assertEquals(template.get("name"), ((TextView) options(a).getChildAt(2)).getText().toString());

        // Picking the third template passes its id to the editor as tag_id.
        options(a).getChildAt(2).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ItemEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(template.get("id"), started.getStringExtra("tag_id"));
    }

    @Test
    public void cancellingTheAgreementStoresNothingAndTheSettingsChoiceGoesBack() {
        MainActivity a = launch();
        a.findViewById(R.id.start_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.v_cancel_btn).performClick();
        assertFalse(popup.isShowing());
        assertFalse(context.getSharedPreferences("agreement", 0).getBoolean("showed_argeement", false));
        assertEquals(View.GONE, a.findViewById(R.id.main_list_view).getVisibility());

        // With the agreement already stored, start_btn shows the options directly, and the second
        // choice, settings, brings start_btn back.
        context.getSharedPreferences("agreement", 0).edit().putBoolean("showed_argeement", true).commit();
        a = launch();
        a.findViewById(R.id.start_btn).performClick();
        options(a).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.start_btn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.main_list_view).getVisibility());
    }

    @Test
    public void appConfigIsCopiedAndAFailedAnswerKeepsIt() throws Exception {
        context.getSharedPreferences("agreement", 0).edit().putBoolean("showed_argeement", true).commit();
        System.setProperty("onetimer.vip_price", "25");
        // share is reset to 0, so reaching 1 shows the config was copied during this run.
        Constants.share = 0;
        launch();
        TestSupport.waitFor(() -> Constants.share == 1);
        assertEquals(25.0, Constants.vip_fee, 0.001);

        // With the server down, the second launch's request fails; waitForCalls lets it finish,
        // and both values keep what the first launch copied.
        server.stop();
        launch();
        waitForCalls();
        assertEquals(25.0, Constants.vip_fee, 0.001);
        assertEquals(1, Constants.share);
    }

    @Test
    public void aStoredSessionRestoresTheUserAndTheirDatabase() throws Exception {
        // User 7's token tok7 is known to the server and stored in userInfo, as it would be after
        // an earlier sign-in.
        Store.User u = TestSupport.user(server, 7);
        u.phone = "13800000007";
        u.nickname = "小七";
        u.imPassword = "im7";
        server.store().sessions.put("tok7", 7);
        SharedPreferences prefs = context.getSharedPreferences("userInfo", 0);
        prefs.edit().putString("user_id", "7").putString("access_token", "tok7").commit();

        launch();
        // The database name is set from the stored user id right after launch, while the nickname
        // arrives later from the server.
        assertEquals("oneTimer_7", Constants.database);
        TestSupport.waitFor(() -> "小七".equals(User.getCurrentUser().getNickname()));
        assertTrue(User.getCurrentUser().logined());
    }

    @Test
    public void aGuidedUserGoesStraightToTheHomeScreen() {
        context.getSharedPreferences("userInfo", 0).edit().putBoolean("isGuide", true).commit();
        MainActivity a = launch();
        assertEquals(NowDoingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
