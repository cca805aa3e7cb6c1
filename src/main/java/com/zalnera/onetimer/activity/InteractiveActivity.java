/*
 * The confirm-and-act screen. Its callers start it with a "type" and an "act" extra (and the act's
 * own extras); it shows one question with its choices in a popup at the bottom of a see-through
 * window, and on a choice does what the caller then relies on: a local broadcast, a result, a
 * server call through Api followed by the local change and the broadcast, or the next question.
 * The last choice of every question, like the back key, closes the screen and changes nothing.
 */
package com.zalnera.onetimer.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppUtils2;

import com.google.gson.JsonParseException;
import com.heytap.mcssdk.f.c_2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.CipHer;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.InterActiveActSelection;
import com.zalnera.onetimer.model.InterActiveSelection;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.model.WeChatPrePay;
import com.zalnera.onetimer.model.WorldNote;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

/**
 * Also the click listener for every choice row and the listener for the two payment broadcasts
 * registered in onCreate.
 */
public class InteractiveActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener {
    /** The figure's frame animation; started once the popup shows, stopped when it closes. */
    AnimationDrawable animation;
    /**
     * Created in onCreate, shown from a posted runnable, and dismissed in onDestroy if it is still
     * showing.
     */
    PopupWindow popupWindow;
    private ImageView animImage;
    private TextView titleText;
    private TextView contentText;
    private LinearLayout optionsContainer;

    /**
     * The action code from the intent, or -1 when absent. An unknown code gets the default title
     * from titleFor and only the cancel choice.
     */
    private int act;
    /** The question shown; select_type is the act, select_btn its choices, the last one cancel. */
    private InterActiveSelection selection;
    /** act 9 asks the gender first, then the age group; the gender waits here ("F" or "M"). */
    private String gender;
    private String ageGroup;
    /**
     * The chosen share type: the row position plus one, sent to the server and then stored by
     * done().
     */
    private int shareType;
    /**
     * Read once in onCreate; the request parameters, done() and pay() all use this same object.
     */
    private User currentUser;
    private LocalBroadcastManager broadcastManager;
    private OTBroadcastReceiver receiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getIntent().getIntExtra("act", -1);
        currentUser = User.getCurrentUser();

        View panel = getLayoutInflater().inflate(R.layout.popup_interactive, null);
        animImage = panel.findViewById(R.id.iv_anim);
        // The image's drawable must be an AnimationDrawable, or this cast throws.
        animation = (AnimationDrawable) animImage.getDrawable();
        titleText = panel.findViewById(R.id.tv_title);
        contentText = panel.findViewById(R.id.tv_content);
        optionsContainer = panel.findViewById(R.id.lay_select);
        // The popup spans the screen width and only takes the height of its rows.
        popupWindow = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popup_window_anim);
        popupWindow.setOnDismissListener(new InteractiveDismissListener(this));

        // The WeChat Pay result comes back from WXPayEntryActivity as one of these broadcasts.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new OTBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(OTBroadcastReceiver.ACTION_USER_VIP_UPDATE);
        filter.addAction(OTBroadcastReceiver.ACTION_PAY_FAILED);
        // Registered here and unregistered in onDestroy, so broadcasts arrive only while the
        // activity exists.
        broadcastManager.registerReceiver(receiver, filter);

        // The question is built before the popup is shown, so it never appears empty.
        buildSelection(getString(titleFor(act)));
        // The popup needs the window's token, so it is shown once the window is attached.
        getWindow().getDecorView().post(() -> {
            // If the activity finished before the runnable ran, the popup is not shown on a
            // closing window.
            if (isFinishing()) return;
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // Dims the rest of the see-through window to half opacity behind the popup.
            ComMethod.backgroundAlpha(0.5f, getWindow());
            animImage.post(new InteractiveStartRunnable(this));
        });
    }

    /**
     * Acts without a case, such as 25 or -1, get the interactive_max_limited title. Act 25
     * therefore shows that title over a buy-VIP choice.
     */
    private static int titleFor(int act) {
        switch (act) {
            case 0: return R.string.interactive_del_item;
            case 2: case 19: return R.string.interactive_buy_vip;
            case 6: return R.string.interactive_update;
            case 9: return R.string.interactive_gender;
            case 12: case 13: return R.string.interactive_report;
            case 14: return R.string.interactive_re_record;
            case 15: return R.string.interactive_stop_timing;
            case 16: case 17: return R.string.interactive_quit_edit;
            case 18: return R.string.interactive_chat_more;
            case 20: return R.string.interactive_delete_note;
            case 21: return R.string.interactive_shared_item;
            case 22: return R.string.interactive_invite;
            case 23: return R.string.interactive_shared_quit;
            default: return R.string.interactive_max_limited;
        }
    }

    /** Builds the question of the act (the title given) and its choices, then shows them. */
    private void buildSelection(String title) {
        // Each call replaces the whole question. Act 9 calls this twice, the second time with the
        // age-group title.
        selection = new InterActiveSelection();
        selection.title = title;
        selection.select_type = act;
        selection.select_btn = new ArrayList<>();
        // Content stays null for most acts and is then hidden below.
        String content = null;
        switch (act) {
            case 0: case 20: addChoices(getString(R.string.delete)); break;
            case 2: case 19:
                if (act == 2) content = getString(R.string.interactive_buy_vip_tries);
                // The pay choice's text has Constants.vip_fee filled into its format string.
                addChoices(getString(R.string.interactive_pay, Constants.vip_fee));
                break;
            case 6:
                content = getIntent().getStringExtra("content");
                addChoices(getString(R.string.interactive_update_now));
                break;
            case 9:
                // The gender list is shown while no gender is stored, then the age-group list.
                // onClick reads row 0 of the gender list as "F".
                addChoices(getResources().getStringArray(gender == null ? R.array.interactive_genders : R.array.interactive_age_groups));
                break;
            case 12: case 13: addChoices(getResources().getStringArray(R.array.interactive_report_reasons)); break;
            case 14: addChoices(getString(R.string.interactive_re_record_sure)); break;
            case 15: addChoices(getString(R.string.interactive_stop_timing_sure)); break;
            case 16: case 17: addChoices(getString(R.string.interactive_quit_edit_sure)); break;
            case 18:
                // An open chat can be closed; one closed by me can be reopened; one the other side
                // closed can only be asked to open again, once the two have talked.
                if (!getIntent().getBooleanExtra("is_close", false)) addChoices(getString(R.string.interactive_chat_close));
                else if (!getIntent().getBooleanExtra("request", false)) addChoices(getString(R.string.interactive_chat_reopen));
                else if (getIntent().getBooleanExtra("is_interact", false)) addChoices(getString(R.string.interactive_chat_request));
                addChoices(getString(R.string.comment_report_alert_report));
                break;
            // Element 0 of shared_typeArr is dropped, so row p shows element p + 1, which matches
            // shareType = position + 1 in onClick.
            case 21: addChoices(Arrays.copyOfRange(Constants.shared_typeArr, 1, Constants.shared_typeArr.length)); break;
            case 22: {
                // This act needs a CipHer in the "data" extra; without it the field access throws.
                CipHer cipher = (CipHer) getIntent().getSerializableExtra("data");
                content = getString(R.string.interactive_invitation, cipher.cipher, cipher.code, cipher.name);
                addChoices(getString(R.string.interactive_invite_copy));
                break;
            }
            case 23: addChoices(getString(R.string.menu_quit_project)); break;
            case 25: addChoices(getString(R.string.interactive_buy_vip)); break;
        }
        addChoices(getString(R.string.cancel));

        titleText.setText(selection.title);
        contentText.setText(content);
        contentText.setVisibility(c_2.isNullOrEmpty(content) ? View.GONE : View.VISIBLE);
        // Old rows are removed because act 9 rebuilds the question in the same container.
        optionsContainer.removeAllViews();
        int n = selection.select_btn.size();
        for (int i = 0; i < n; i++) {
            TextView optionText = new TextView(this);
            // Each row is 38dp tall with a 2dp gap below. At density 2.0 that is (int)(76 + 0.5) =
            // 76 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, c_2.dpToPx(this, 38.0F));
            layoutParams.setMargins(0, 0, 0, c_2.dpToPx(this, 2.0F));
            optionText.setLayoutParams(layoutParams);
            optionText.setGravity(Gravity.CENTER);
            optionText.setTextColor(getResources().getColor(R.color.systemFirstWord));
            // Only the first row uses the top background; all later rows, cancel included, use the
            // bottom one.
            optionText.setBackgroundResource(i == 0 ? R.drawable.dialog_timer_choice_radio_top_selector : R.drawable.dialog_timer_choice_radio_bottom_selector);
            optionText.setText(selection.select_btn.get(i).name);
            // The tag is the row index, which onClick reads back to find the choice.
            optionText.setTag(i);
            optionText.setOnClickListener(this);
            optionsContainer.addView(optionText);
        }
    }

    private void addChoices(String... names) {
        for (String name : names) {
            InterActiveActSelection choice = new InterActiveActSelection();
            choice.name = name;
            selection.select_btn.add(choice);
        }
    }

    @Override
    public void onClick(View view) {
        // The position comes from the tag set in buildSelection.
        int position = (Integer) view.getTag();
        String choice = selection.select_btn.get(position).name;
        // The cancel row is checked before any act, so no act's switch branch ever sees it.
        if (position == selection.select_btn.size() - 1) {
            finish();
            return;
        }
        switch (act) {
            case 0: sendAndFinish(OTBroadcastReceiver.ACTION_CANDEL_ITEM); break;
            case 14: sendAndFinish(OTBroadcastReceiver.ACTION_RERECORD_AUDIO); break;
            case 15: sendAndFinish(OTBroadcastReceiver.ACTION_QUIT_FULLSCREEN); break;
            case 16: sendAndFinish(OTBroadcastReceiver.ACTION_QUIT_ITEM_EDIT); break;
            case 17: sendAndFinish(OTBroadcastReceiver.ACTION_QUIT_NOTE_EDIT); break;
            case 20:
                setResult(RESULT_OK);
                finish();
                break;
            case 6:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url"))));
                finish();
                break;
            // Act 25 hands over to a new instance that shows the purchase question as act 19, then
            // closes this one.
            case 25: {
                Intent intent = new Intent(this, InteractiveActivity.class);
                intent.putExtra("type", "buyvip");
                intent.putExtra("act", 19);
                startActivity(intent);
                finish();
                break;
            }
            // Requests a prepay order; the reply goes to pay() instead of done().
            case 2: case 19: post("vip_prepay", auth()); break;
            case 9:
                if (gender == null) {
                    // Any row other than 0 counts as "M". The act stays 9, so the rebuilt
                    // question's click goes to the else branch.
                    gender = position == 0 ? "F" : "M";
                    buildSelection(getString(R.string.interactive_age_group));
                } else {
                    // The age group is sent as the displayed text of the chosen row.
                    ageGroup = choice;
                    FormBody.Builder form = auth();
                    form.add("gender", gender);
                    form.add("age_group", ageGroup);
                    post("user_edit", form);
                }
                break;
            case 12: case 13: {
                // Act 12 needs a WorldNote parcelable in "data" and act 13 a "uid" string. Either
                // is combined with the chosen reason text.
                String info = act == 12 ? getString(R.string.interactive_report_note_info, ((WorldNote) getIntent().getParcelableExtra("data")).nid, choice)
                        : getString(R.string.interactive_report_user_info, getIntent().getStringExtra("uid"), choice);
                FormBody.Builder form = auth();
                form.add("info", info);
                form.add("version", ComMethod.getVersionName(this));
                form.add("app_type", "2");
                post("feedback", form);
                break;
            }
            case 18:
                // The choice is matched by its displayed text. Anything that is not report, close
                // or reopen can only be the request row, so it falls to the request action.
                sendAndFinish(choice.equals(getString(R.string.comment_report_alert_report)) ? OTBroadcastReceiver.ACTION_MORE_REPORT_CHAT
                        : choice.equals(getString(R.string.interactive_chat_close)) ? OTBroadcastReceiver.ACTION_MORE_CLOSE_CHAT
                        : choice.equals(getString(R.string.interactive_chat_reopen)) ? OTBroadcastReceiver.ACTION_MORE_REOPEN_CHAT
                        : OTBroadcastReceiver.ACTION_MORE_REQUEST_OPEN_CHAT);
                break;
            case 21: {
                shareType = position + 1;
                FormBody.Builder form = auth();
                form.add("item_id", getIntent().getStringExtra("item_id"));
                form.add("share_type", String.valueOf(shareType));
                post("shared_item_create", form);
                break;
            }
            case 22: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the invitation text built in buildSelection, exactly as shown, then
                // confirms with an alert and closes.
                clipboard.setPrimaryClip(ClipData.newPlainText("", contentText.getText()));
                ComMethod.setAlert(this, getString(R.string.interactive_invite_copied), R.color.theme);
                finish();
                break;
            }
            case 23: {
                FormBody.Builder form = auth();
                form.add("item_pid", getIntent().getStringExtra("item_pid"));
                form.add("item_id", getIntent().getStringExtra("item_id"));
                post("shared_item_quit", form);
                break;
            }
        }
    }

    /**
     * Credentials are always sent as fields; a null or empty user id or token is sent as "".
     */
    private FormBody.Builder auth() {
        FormBody.Builder form = new FormBody.Builder();
        form.add("user_id", c_2.isNullOrEmpty(currentUser.user_id) ? "" : currentUser.user_id);
        form.add("access_token", c_2.isNullOrEmpty(currentUser.access_token) ? "" : currentUser.access_token);
        return form;
    }

    /**
     * The request is enqueued and this method returns at once; the screen stays open until
     * ActionResponseCallback reacts.
     */
    private void post(String api, FormBody.Builder form) {
        OKHttpClientFactory.getAsyncHttpClient().newCall(AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), form.build(), api))
                .enqueue(new HttpResponseCallback<>(new ActionResponseCallback()));
    }

    /**
     * The broadcast is local, so only receivers in this app's process get it, and the screen
     * closes right after sending.
     */
    private void sendAndFinish(String action) {
        broadcastManager.sendBroadcast(AppUtils2.createActionIntent(action));
        finish();
    }

    /** What a server reply of the act changes here, once the server has accepted it. */
    private void done() {
        // Runs only after the server accepted the request. Acts without a case here change nothing
        // locally and do not close the screen.
        switch (act) {
            case 9:
                currentUser.setGender(gender);
                currentUser.setAge_group(ageGroup);
                sendAndFinish(OTBroadcastReceiver.ACTION_USER_EDIT_SURE);
                break;
            case 12: sendAndFinish(OTBroadcastReceiver.ACTION_FEEDBACK_NOTE); break;
            case 13: sendAndFinish(OTBroadcastReceiver.ACTION_FEEDBACK_USER); break;
            case 21: {
                // The sharer's item becomes the shared item's root: its item_pid is its item_id.
                Map<String, Object> row = new HashMap<>();
                row.put("item_id", getIntent().getStringExtra("item_id"));
                row.put("item_pid", getIntent().getStringExtra("item_id"));
                row.put("share_type", shareType);
                // Updates the ItemData row matched by item_id with the new root and share type.
                DBSqliteManager.getCurrentSqlite(this).update(SQLiteData.ItemData(), row, "item_id");
                sendAndFinish(OTBroadcastReceiver.ACTION_SHARED_ITEM_CREATE);
                break;
            }
            case 23: {
                // The sharer (item_pid is its own item_id, or none) ends the share and keeps the
                // item; a member leaves with its copy.
                String itemId = getIntent().getStringExtra("item_id");
                String itemPid = getIntent().getStringExtra("item_pid");
                Map<String, Object> row = new HashMap<>();
                row.put("item_id", itemId);
                // Example: item_id "a" with item_pid "a" resets share_type to 0 and keeps the row.
                // Item_pid "b" deletes row "a" instead.
                if (c_2.isNullOrEmpty(itemPid) || itemPid.equals(itemId)) {
                    row.put("share_type", 0);
                    DBSqliteManager.getCurrentSqlite(this).update(SQLiteData.ItemData(), row, "item_id");
                } else {
                    DBSqliteManager.getCurrentSqlite(this).Delete(row, SQLiteData.ItemData(), "item_id");
                }
                sendAndFinish(OTBroadcastReceiver.ACTION_SHARED_ITEM_QUIT);
                break;
            }
        }
    }

    /** Hands the prepay order to WeChat; the result comes back through WXPayEntryActivity. */
    private void pay(WeChatPrePay prePay) {
        // The API object is created for the app id the server returned, and registered before use.
        IWXAPI api = WXAPIFactory.createWXAPI(this, prePay.appid);
        api.registerApp(prePay.appid);
        // Without WeChat installed, only an alert is shown and the screen stays open, so the user
        // can cancel.
        if (!api.isWXAppInstalled()) {
            ComMethod.setAlert(this, getString(R.string.interactive_no_wechat), R.color.red);
            return;
        }
        PayReq req = new PayReq();
        req.appId = prePay.appid;
        req.partnerId = prePay.partnerid;
        req.prepayId = prePay.prepayid;
        req.nonceStr = prePay.noncestr;
        // The SDK request takes the timestamp as a string.
        req.timeStamp = String.valueOf(prePay.timestamp);
        req.packageValue = prePay._package;
        req.sign = prePay.sign;
        currentUser.user_action = 1;
        api.sendReq(req);
    }

    /** The reply to the act's server call: the prepay order for acts 2 and 19, else a code. */
    class ActionResponseCallback implements ResultCallback<String> {
        @Override
        public void onReqFailed(String errorMsg) {
            ComMethod.setAlert(InteractiveActivity.this, getString(R.string.interactive_failed), R.color.red);
        }

        @Override
        public void onReqSuccess(String json) {
            try {
                // The act decides how the reply is parsed: a prepay order for the purchase acts, a
                // plain result for all others.
                if (act == 2 || act == 19) {
                    JSONResult<WeChatPrePay> result = AppUtils2.fromJson(json, new WeChatPrePayTypeToken().getType());
                    // A nonzero code or a missing order falls through to the failure alert below.
                    if (result != null && result.code == 0 && result.data != null) {
                        pay(result.data);
                        return;
                    }
                } else {
                    JSONResult<Map<String, Object>> result = AppUtils2.fromJson(json, new InteractiveResultType(this).getType());
                    if (result != null && result.code == 0) {
                        done();
                        return;
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            onReqFailed(json);
        }
    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        if (OTBroadcastReceiver.ACTION_USER_VIP_UPDATE.equals(intent.getAction())) {
            // The server now holds the paid VIP; the session refresh brings is_vip back.
            currentUser.restartSession(this);
            finish();
        } else if (OTBroadcastReceiver.ACTION_PAY_FAILED.equals(intent.getAction())) {
            // A failed payment only shows an alert, so the purchase question stays open.
            ComMethod.setAlert(this, getString(R.string.interactive_pay_failed), R.color.red);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        broadcastManager.unregisterReceiver(receiver);
        // The popup is closed here so that it does not outlive the activity's window.
        if (popupWindow.isShowing()) popupWindow.dismiss();
    }
}
