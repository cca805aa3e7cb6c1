/*
 * Phone and password login, opened from LoginChoseActivity, and from RegisterActivity with type 1
 * and the new phone and password filled in. Each field is checked when it loses focus and again on
 * login; Enter in the password field logs in; with the agreement box unticked the form shakes and
 * the hint shows. user_login (t=phone) is sent, and its answer is completed the way a WeChat login
 * is (UserLoginCallback: the user map, the user's database, the session under "userInfo",
 * action_user_login).
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.binaryfork.spanny.Spanny;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.onetimer.wxapi.UserLoginCallback;

import app.util.AppUtils2;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Serves as the click listener for the back, agree, register and login views wired in onCreate;
 * every view field below is found there, so none can be used before setContentView has run.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    Intent intent;
    RelativeLayout container;
    TextView hintText;
    Button loginButton;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView phoneError;
    private TextView passwordError;
    /**
     * A RadioButton used as a tick box: onClick flips it by hand, because tapping a RadioButton on
     * its own never unticks it.
     */
    private RadioButton agreeCheckBox;

    /**
     * Checks field 1 (the phone: 11 characters) or 2 (the password: 6 to 20); with type 1 a failed
     * check shows its error under the field, otherwise the error is cleared.
     */
    static boolean validateInput(LoginActivity activity, int field, int type) {
        // Any field other than 1 is read as the password. Example: a 10-digit phone fails, and
        // with type 1 the act001 text shows, while any other type empties the error line.
        String text = (field == 1 ? activity.phoneEdit : activity.passwordEdit).getText().toString();
        // Only the length is checked, and the digits are not. The password bounds are inclusive: 6
        // and 20 characters pass, 5 and 21 fail.
        boolean valid = field == 1 ? text.length() == 11 : text.length() >= 6 && text.length() <= 20;
        TextView error = field == 1 ? activity.phoneError : activity.passwordError;
        error.setText(valid || type != 1 ? "" : activity.getString(field == 1 ? R.string.act001 : R.string.com001));
        return valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.act_agreeButton:
                // Ticking the box hides the agreement hint, but unticking leaves the hint as it
                // is.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                if (agreeCheckBox.isChecked()) {
                    hintText.setVisibility(View.GONE);
                }
                break;
            case R.id.login_register:
                // RegisterActivity opens a new LoginActivity once the phone is registered.
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                // Finishing here keeps a single login screen in the stack once RegisterActivity
                // opens the next one.
                finish();
                break;
            case R.id.login_button:
                if (!agreeCheckBox.isChecked()) {
                    // The agreement is checked first, so no field is validated and no field error
                    // shows until the box is ticked.
                    runOnUiThread(new LoginShakeRunnable(this));
                    break;
                }
                // The phone result is stored before the && runs, so a failed password check cannot
                // short-circuit it away and both field errors can show at once.
                boolean phoneValid = validateInput(this, 1, 1);
                if (validateInput(this, 2, 1) && phoneValid) {
                    login();
                }
                break;
        }
    }

    private void login() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("t", "phone");
        builder.add("phone", phoneEdit.getText().toString());
        builder.add("password", passwordEdit.getText().toString());
        // The request goes to the user_login endpoint, and the reply arrives asynchronously
        // through HttpResponseCallback.
        Request request = AppUtils2.buildApiRequest(new Request.Builder(), builder.build(), "user_login");
        OKHttpClientFactory.getAsyncHttpClient().newCall(request).enqueue(new HttpResponseCallback<>(new ResultCallback<String>() {
            @Override
            public void onReqFailed(String errMsg) {
                // A transport failure gets the same generic try-later alert as an unknown server
                // code.
                ComMethod.setAlert(LoginActivity.this, "登录失败，请稍后再试！", R.color.alert_error);
            }

            @Override
            public void onReqSuccess(String result) {
                JSONResult<?> requestResult = JSONCommonResult.fromJsonString(result);
                // A reply that cannot be parsed is dropped with no alert.
                if (requestResult == null) {
                    return;
                }
                if (requestResult.code == 0) {
                    // On code 0 the whole reply string is passed on, not the parsed result.
                    new UserLoginCallback(LoginActivity.this).onReqSuccess(result);
                } else if (requestResult.code == 20001) {
                    // Code 20001 means the phone is not registered and 20002 means the password is
                    // wrong; every other code falls back to the generic alert.
                    ComMethod.setAlert(LoginActivity.this, "该手机号还没有注册！", R.color.alert_error);
                } else if (requestResult.code == 20002) {
                    ComMethod.setAlert(LoginActivity.this, "密码错误！", R.color.alert_error);
                } else {
                    ComMethod.setAlert(LoginActivity.this, "登录失败，请稍后再试！", R.color.alert_error);
                }
            }
        }));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        container = findViewById(R.id.rootLayout);
        hintText = findViewById(R.id.agreementHint);
        loginButton = findViewById(R.id.login_button);
        phoneEdit = findViewById(R.id.edit_account);
        passwordEdit = findViewById(R.id.edit_password);
        phoneError = findViewById(R.id.error_text_account);
        passwordError = findViewById(R.id.error_text_password);
        agreeCheckBox = findViewById(R.id.act_agreeCheckBox);
        TextView agreementText = findViewById(R.id.agreementText);
        Spanny spanny = new Spanny();
        spanny.append(getString(R.string.agreementStr));
        // The two spans cover fixed character ranges of agreementStr, 7 to 13 and 14 to 20, with
        // both ends inclusive. Those offsets must match where the two document titles sit in that
        // string in every translation.
        spanny.setSpan(new LoginDocumentSpan(this, R.color.color_ff583a, false, this), 7, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanny.setSpan(new DocumentLinkSpan(this, R.color.color_ff583a, false, this), 14, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod routes taps in the text to the clickable spans it holds.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spanny);
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.act_agreeButton).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        loginButton.setOnClickListener(this);
        phoneEdit.setOnFocusChangeListener(new LoginFocusListener(this));
        passwordEdit.setOnFocusChangeListener(new PasswordFocusListener(this));
        passwordEdit.setOnKeyListener(new LoginEnterKeyListener(this));
        // Any other type, including the default 0 when the extra is absent, leaves both fields
        // empty.
        if (getIntent().getIntExtra("type", 0) == 1) {
            phoneEdit.setText(getIntent().getStringExtra("phone"));
            passwordEdit.setText(getIntent().getStringExtra("password"));
        }
    }
}
