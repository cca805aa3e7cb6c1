/*
 * Edits either the user's nickname or signature on one screen, chosen by the "type" extra: 1 means
 * nickname and any other value means signature. onCreate hides the editor that is not in use,
 * prefills the other from the current user and attaches a text watcher. The done button posts the
 * chosen field to "user_edit". On code 0 it updates the local User, broadcasts
 * "action_nickname_update" or "action_signature_update" and closes the screen. Code 20011 shows a
 * sensitive-word alert. maxLength, textLength and countView are package-visible so the watcher
 * classes can reach them.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class SignatureActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;
    Button saveButton;
    private TextView titleView;
    private EditText signatureEdit;
    private EditText nicknameEdit;
    TextView countView;
    private User user;
    /**
     * 1 for nickname mode. Any other value selects signature mode; the default is 2.
     */
    private int type;

    public final static int emptyType = 0;

    private String nickname;
    private String signature;
    private String fieldName;
    private String fieldValue;
    /**
     * Starts at 60 and is lowered in onCreate by the length of the existing signature.
     */
    int maxLength = 60;
    int textLength = 0;
    int reserved = 0;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.nav_left:
                finish();
                break;
            case R.id.nav_right:

                // fieldName and fieldValue choose which form field is sent, so a single request
                // path serves both modes.
                if (this.type == 1) {
                    this.nickname = this.nicknameEdit.getText().toString();
                    this.fieldName = "nickname";
                    this.fieldValue = this.nickname;
                } else {
                    // In signature mode, saving is refused with an alert when textLength exceeds
                    // 60, before any request is built. Nickname mode has no length check here.
                    if (this.textLength > 60) {
                        ComMethod.setAlert(SignatureActivity.this, "字数超过限制", R.color.alert_red);
                        return;
                    }
                    this.signature = signatureEdit.getText().toString();
                    this.fieldName = "signature";
                    this.fieldValue = this.signature;
                }

                // Without a logged-in user the click does nothing beyond storing the field values.
                if (this.user != null && this.user.logined()) {
                    FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    formBodyBuilder.add("user_id", this.user.getUser_id());
                    formBodyBuilder.add("access_token", this.user.getAccess_token());
                    formBodyBuilder.add(fieldName, fieldValue);
                    formBodyBuilder.add("v2", "1");
                    FormBody formBody = formBodyBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder().post(formBody);
                    requestBuilder.url(Api.getURLForApi("user_edit"));
                    Request request = requestBuilder.build();
                    Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                    HttpResponseCallback httpResponseCallback = new HttpResponseCallback<String>(new ResultCallback() {
                        @Override
                        public void onReqFailed(Object errString) {
                            ComMethod.setAlert(SignatureActivity.this, "保存失败，请稍后重试", R.color.alert_red);
                        }
                        @Override
                        public void onReqSuccess(Object result) {
                            String respString = (String)result;
                            if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(respString)) {
                                JSONResult jsonResult = JSONCommonResult.fromJsonString(respString);
                                if (jsonResult != null && jsonResult.code == 0) {
                                    Intent current_intent = new Intent();
                                    // The callback reads the nickname or signature captured at
                                    // click time, so the local User gets the exact value that was
                                    // sent.
                                    if (type == 1) {
                                        user.setNickname(nickname);
                                        current_intent.setAction("action_nickname_update");
                                    } else {
                                        user.setSignature(signature);
                                        current_intent.setAction("action_signature_update");
                                    }
                                    //发送广播
                                    LocalBroadcastManager.getInstance(SignatureActivity.this).sendBroadcast(current_intent);
                                    // The broadcast is sent before finish, so listeners learn of
                                    // the change while this screen is closing.
                                    finish();
                                } else if (jsonResult != null && jsonResult.code == 20011) {
                                    if (type == 1) {
                                        ComMethod.setAlert(SignatureActivity.this, "您的昵称含有敏感词！", R.color.alert_red);
                                    } else if (type == 2) {
                                        ComMethod.setAlert(SignatureActivity.this, "您的签名含有敏感词！", R.color.alert_red);
                                    }
                                }
                            }
                        }
                    });
                    call.enqueue(httpResponseCallback);// 异步方法
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signature);

        // Uses emptyType+2, which is 2, when the extra is missing, so the screen opens in
        // signature mode.
        this.type = this.getIntent().getIntExtra("type", emptyType+2);
        this.backButton = (Button) findViewById(R.id.nav_left);
        this.saveButton = (Button) findViewById(R.id.nav_right);
        this.titleView = (TextView)findViewById(R.id.title);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveButton.setText(R.string.done);
        this.signatureEdit = (EditText)findViewById(R.id.signature_edit);
        this.countView = (TextView)findViewById(R.id.count);
        this.nicknameEdit = (EditText)findViewById(R.id.nickname_edit);

        this.user = User.getCurrentUser();

        if (this.type == 1) {
            titleView.setText(R.string.edit_nickname);
            countView.setVisibility(View.GONE);
            signatureEdit.setVisibility(View.GONE);
            nicknameEdit.setText(this.user.getNickname());
            // Moves the cursor to the end of the prefilled nickname.
            nicknameEdit.setSelection(nicknameEdit.getText().length());
            final SignatureTextWatcher watcher = new SignatureTextWatcher(this);
            nicknameEdit.addTextChangedListener(watcher);
        }
        else {
            countView.setVisibility(View.VISIBLE);
            nicknameEdit.setVisibility(View.GONE);
            titleView.setText(R.string.edit_signature);
            // The signature is prefilled only for a logged-in user whose signature passes the isNullOrEmpty
            // check. Otherwise the done button is hidden.
            if (this.user != null && this.user.logined() && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(this.user.getSignature())) {
                signatureEdit.setText(this.user.getSignature());
                signatureEdit.setSelection(signatureEdit.getText().length());

                // The counter starts from what is left of the 60 allowed. An existing 15-character
                // signature gives 45, and with no signature it stays at 60.
                maxLength = maxLength - this.user.getSignature().length();

            } else {
                saveButton.setVisibility(View.GONE);
            }
            // countView shows the computed maxLength as text before any typing.
            countView.setText(new StringBuilder("").append(maxLength).toString());

            // The watcher is attached after the prefill, so setting the initial text does not
            // reach it.
            final SignatureLimitWatcher watcher = new SignatureLimitWatcher(this);
            signatureEdit.addTextChangedListener(watcher);
        }
    }
}
