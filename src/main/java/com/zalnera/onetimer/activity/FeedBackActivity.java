/*
 * Collects free-text feedback and posts it, with the user's credentials and the app version, to
 * the feedback API. onCreate wires the back and submit buttons and loads the current user, which
 * the submit branch reads. When the server answers with code 0, a local broadcast with
 * action_feedback_save goes out before the screen closes, so receivers registered for it can
 * react.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppUtils2;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

public class FeedBackActivity extends BaseActivity implements android.view.View.OnClickListener {

    private Button backButton;
    private TextView titleView;
    private Button submitButton;
    private EditText feedbackInput;
    private User user;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_back_btn:
                finish();
                break;
            case R.id.frag_hidden_btn:
                // Empty input shows a red alert and stops before any request is built.
                Editable ed = feedbackInput.getText();
                String feedbackText = ed != null ? feedbackInput.getText().toString() : "";
                if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(feedbackText)) {
                    ComMethod.setAlert(this, "请填写反馈意见", R.color.red);
                    break;
                }
                okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
                // A null or empty user id or token is sent as an empty string, so the form always
                // has both fields.
                builder.add("user_id", (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(user.user_id) ? user.user_id : ""));
                builder.add("access_token", (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(user.access_token) ? user.access_token : ""));
                builder.add("info", feedbackText);
                builder.add("version", ComMethod.getVersionName(this));
                builder.add("app_type", "2");
                okhttp3.FormBody formBody = builder.build();
                final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                // The request is a plain POST of the form to the URL that Api.getURLForApi returns
                // for "feedback".
                requestBuilder.post(formBody);
                requestBuilder.url(Api.getURLForApi("feedback"));
                final okhttp3.Request request = requestBuilder.build();
                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                HttpResponseCallback<String> callback = new HttpResponseCallback<String>(new ResultCallback<String>() {
                    @Override
                    public void onReqFailed(String errorMsg) {
                    }

                    @Override
                    public void onReqSuccess(String result) {
                        if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(result)) {
                            // Only code 0 counts as saved; a null result or any other code leaves
                            // the screen open with the text kept.
                            JSONResult jr = JSONCommonResult.fromJsonString(result);
                            if (jr != null && jr.code == 0) {
                                Intent intent = AppUtils2.createActionIntent("action_feedback_save");
                                LocalBroadcastManager.getInstance(FeedBackActivity.this).sendBroadcast(intent);
                                finish();
                            }
                        }
                    }
                });
                call.enqueue(callback);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.feedback_activity);
        backButton = (Button) findViewById(R.id.frag_back_btn);
        titleView = (TextView) findViewById(R.id.frag_title_view);
        titleView.setText(R.string.feedback);
        submitButton = (Button) findViewById(R.id.frag_hidden_btn);
        submitButton.setText(R.string.submit);
        feedbackInput = (EditText) findViewById(R.id.feedback_input);
        // Focus goes to the input at once so typing can start without a tap.
        feedbackInput.requestFocus();
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The user is read once here and the submit branch reads its fields, so a current user
        // must exist by the time submit is pressed.
        this.user = User.getCurrentUser();
    }
}
