/*
 * Shows the current user's VIP status screen: the nickname, a status line built from the stored
 * expiry date, an action button labelled for a first purchase or a renewal, and a terms sentence
 * with a tappable agreement link. onCreate registers a local broadcast receiver for
 * "action_user_restart_session" and binds the views before calling refreshVipInfo. refreshVipInfo
 * reads User.getCurrentUser() and caches it in currentUser. The same refresh runs again whenever
 * that broadcast arrives. onClick relies on the cached user to choose between the purchase flow
 * and login, and onDestroy unregisters the receiver held in the static field.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.binaryfork.spanny.Spanny;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.views.MyClickableSpan;

import java.text.DecimalFormat;

public class VipActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener {
    private Button closeButton;
    private Button hiddenButton;
    private TextView titleView;
    private TextView nicknameView;
    private TextView vipStatusView;
    private TextView vipActionView;
    private TextView agreementView;
    private User currentUser;

    private Intent intent;

    /**
     * These are static, so every instance shares them. Each onCreate overwrites both with the
     * manager and a receiver bound to the new activity, and onDestroy unregisters whichever
     * receiver they hold at that moment.
     */
    private static LocalBroadcastManager localBroadcastManager;
    private static OTBroadcastReceiver receiver;

    /**
     * Copied from currentUser.expires_in on each refresh; both date sentences are built from it.
     */
    private String expiresDate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new OTBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // Only this action is filtered. When it arrives, onBroadcastReceive runs refreshVipInfo,
        // so the status and button text update while the screen stays open.
        intentFilter.addAction("action_user_restart_session");
        localBroadcastManager.registerReceiver(receiver, intentFilter);

        closeButton = findViewById(R.id.dialog_back_button);
        titleView = findViewById(R.id.dialog_title);
        titleView.setText(R.string.vip);
        hiddenButton = findViewById(R.id.dialog_hidden_button);
        // The shared dialog header's extra button has no role on this screen.
        hiddenButton.setVisibility(View.GONE);
        nicknameView = findViewById(R.id.item_vip_title);
        vipStatusView = findViewById(R.id.item_vip_status);
        vipActionView = findViewById(R.id.item_vip_action_button);
        agreementView = findViewById(R.id.item_vip_agreement);

        closeButton.setOnClickListener(this);
        vipActionView.setOnClickListener(this);

        refreshVipInfo();
    }

    /**
     * Re-reads the current user on every call, so the currentUser that onClick checks is the one
     * from the latest refresh. A missing or logged-out user gets the same not-yet-VIP text and
     * priced purchase label as a user with no expiry date.
     */
    private void refreshVipInfo() {
        currentUser = User.getCurrentUser();
        if (currentUser != null && currentUser.logined()) {
            nicknameView.setText(currentUser.nickname);

            expiresDate = currentUser.expires_in;
            // An expiry that c_2.isNullOrEmpty accepts, or the literal date "0000-00-00", is treated as never
            // having bought VIP, so the button offers the first purchase with the price.
            if (c_2.isNullOrEmpty(expiresDate) || expiresDate.equals("0000-00-00")) {
                vipStatusView.setText("你尚未开通半时VIP");
                // The price is formatted with "#.00", which always keeps two decimals but drops a
                // zero integer part. A fee of 12 becomes "12.00" and 0.5 becomes ".50". That is
                // prefixed with the text parsed from "&yen" and placed into the buy_vip format
                // string.
                vipActionView.setText(String.format(getString(R.string.buy_vip), Html.fromHtml("&yen") + new DecimalFormat("#.00").format(Constants.vip_fee)));
            } else {
                // Any other date switches the button to the renewal label. ComMethod.isExpired
                // picks which of the two sentences wraps the date.
                if (ComMethod.isExpired(expiresDate)) {
                    vipStatusView.setText(new StringBuilder("VIP将于").append(expiresDate).append("到期").toString());
                } else {
                    vipStatusView.setText(new StringBuilder("VIP已于").append(expiresDate).append("过期").toString());
                }
                vipActionView.setText(R.string.buy_vip_again);
            }
        } else {
            vipStatusView.setText("你尚未开通半时VIP");
            vipActionView.setText(String.format(getString(R.string.buy_vip), Html.fromHtml("&yen") + new DecimalFormat("#.00").format(Constants.vip_fee)));
        }

        Spanny docSpan = new Spanny();
        docSpan.append("确认购买后，将向你的第三方支付账户收款，更多条款，参见:《用户协议》");
        // Indices 28 to 34 cover exactly "《用户协议》", the last six characters of the 34-character
        // sentence above, so changing that text means recounting them.
        docSpan.setSpan(new MyClickableSpan(R.color.link_color, false, this) {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens DocumentActivity with type 1; LoginAgreementSpan opens the same screen
                // with type 3.
                intent = new Intent(VipActivity.this, DocumentActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        }, 28, 34, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView does not deliver taps to the clickable span.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setText(docSpan);
    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The guard runs before the switch because a switch on a null String throws
        // NullPointerException.
        if (c_2.isNullOrEmpty(action)) return;
        switch (action) {
            case "action_user_restart_session":
                refreshVipInfo();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_back_button:
                finish();
                break;

            case R.id.item_vip_action_button:
                // Uses the user cached by the last refreshVipInfo. A logged-in user goes to
                // InteractiveActivity with type "buyvip" and act 19; anyone else goes to
                // LoginChoseActivity.
                if (currentUser != null && currentUser.logined()) {
                    intent = new Intent(this, InteractiveActivity.class);
                    intent.putExtra("type", "buyvip");
                    intent.putExtra("act", 19);
                } else {
                    intent = new Intent(this, LoginChoseActivity.class);
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both static fields are checked because they are only assigned in onCreate.
        if (receiver != null && localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(receiver);
    }
}
