/*
 * Offers phone or WeChat login, and both are allowed only while the agreement check box is ticked.
 * Pressing either login button while it is unticked shakes the agreement row and shows a hint
 * instead. onCreate makes two ranges of the login hint text clickable and routes every button to
 * onClick.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.binaryfork.spanny.Spanny;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.views.DrawableCenterTextView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class LoginChoseActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private DrawableCenterTextView wechatLoginButton, phoneLoginButton;
    private TextView agreementText, agreementHint;
    private Button agreementToggle;
    private RadioButton agreementCheck;
    private RelativeLayout agreementLayout;
    Intent intent;

    /**
     * Runs a 200 ms horizontal slide with a half-cycle interpolator, played once more in reverse,
     * so the row moves out and comes back to its start. The hint becomes visible and stays until
     * the box is ticked.
     */
    private void shakeAgreement() {
        TranslateAnimation anim = new TranslateAnimation(0, com.heytap.mcssdk.f.c_2.dpToPx(this, 20), 0, 0);
        CycleInterpolator lo = new CycleInterpolator(0.5f);
        anim.setInterpolator(lo);
        anim.setDuration(200);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        agreementLayout.startAnimation(anim);
        agreementHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_chose_back_button:
                finish();
                break;
            case R.id.login_chose_button:
                // The radio button is flipped through this separate button because tapping a
                // RadioButton cannot untick it. Ticking hides the hint; unticking leaves the hint
                // as it was.
                agreementCheck.setChecked(!agreementCheck.isChecked());
                if (agreementCheck.isChecked()) {
                    agreementHint.setVisibility(View.GONE);
                }
                break;
            case R.id.login_phone:
                if (agreementCheck.isChecked()) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    // Finishing after starting LoginActivity keeps this chooser off the back
                    // stack.
                    finish();
                } else {
                    shakeAgreement();
                }
                break;
            case R.id.login_wechat:
                if (agreementCheck.isChecked()) {
                    // Without WeChat installed, this shows an alert and returns without finishing,
                    // so the user can still choose phone login.
                    if (!OneTimerApplication.wxApi.isWXAppInstalled()) {
                        ComMethod.setAlert(this, "请安装微信客户端", R.color.ot_color_text_red3);
                        return;
                    }
                    // Sends an authorization request with the snsapi_userinfo scope and then
                    // finishes at once, so this screen never waits for the result.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    OneTimerApplication.wxApi.sendReq(req);
                    ComMethod.setAlert(this, "微信登录中...", R.color.ot_color_text_black2);
                    finish();
                } else {
                    shakeAgreement();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_chose);
        backButton = findViewById(R.id.login_chose_back_button);
        backButton.setOnClickListener(this);
        wechatLoginButton = findViewById(R.id.login_wechat);
        phoneLoginButton = findViewById(R.id.login_phone);
        agreementLayout = findViewById(R.id.login_chose_agreement_layout);
        agreementCheck = findViewById(R.id.login_chose_checkbox);
        agreementToggle = findViewById(R.id.login_chose_button);
        agreementText = findViewById(R.id.login_chose_text);
        agreementHint = findViewById(R.id.login_chose_agreement_hint);
        // 用户条约样式
        Spanny spanny = new Spanny();
        spanny.append(getString(R.string.login_hint));
        // The spans cover character ranges 7–13 and 14–20 of login_hint. These offsets must match
        // the string in every translation, or the wrong words become links, or setSpan throws when
        // the text is too short.
        spanny.setSpan(new LoginChoseDocumentSpan(this, R.color.ot_color_text_black2, false, this), 7, 13, Spanny.SPAN_INCLUSIVE_INCLUSIVE);
        spanny.setSpan(new LoginAgreementSpan(this, R.color.ot_color_text_black2, false, this), 14, 20, Spanny.SPAN_INCLUSIVE_INCLUSIVE);
        // 用户条约
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        agreementText.setText(spanny);
        // 按钮点击
        agreementToggle.setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
    }
}
