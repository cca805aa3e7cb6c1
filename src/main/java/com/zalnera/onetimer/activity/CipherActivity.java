/*
 * Lets the user type a cipher for one shared item, sends it to the server's shared_item_invite
 * API, and then opens the invite screen with the returned data. onCreate reads item_id and
 * share_type from the launching intent and loads the current user. The confirm click builds a form
 * post from those fields and the typed text. Only a reply with code 0 and non-null data leads on
 * to InteractiveActivity, after which this screen closes.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AppUtils2;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.CipHer;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

public class CipherActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton backButton;
    private TextView titleView;
    private EditText cipherInput;
    LinearLayout confirmLayout;
    private okhttp3.Request request;
    private okhttp3.RequestBody formBody;
    private String itemId;
    private int shareType;
    private Intent intent;
    private String cipherText;
    private User user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.input_cipher_activity);
        itemId = this.getIntent().getStringExtra("item_id");
        // share_type defaults to 0 and indexes Constants.shared_typeArr for the title, so it must
        // be a valid index into that array.
        shareType = this.getIntent().getIntExtra("share_type",0);
        backButton = (ImageButton)this.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.cipher_title_view);
        titleView.setText(String.format(getString(R.string.set_shared_cipher),Constants.shared_typeArr[shareType]));

        cipherInput = (EditText) this.findViewById(R.id.cipher_text);
        confirmLayout = (LinearLayout)this.findViewById(R.id.action_confirm_button);
        cipherInput.addTextChangedListener(new CipherTextWatcher(this));
        user = User.getCurrentUser();

    }

    /**
     * Runs on every focus gain; the 400 ms delay posted to the current looper lets the window
     * settle before the input takes focus and the soft keyboard is shown.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 弹出键盘
                    cipherInput.requestFocus();
                    ComMethod.showSoftKeyBord(CipherActivity.this, cipherInput);
                }
            }, 400);
    }
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.action_confirm_button:
                // Each guard below returns without a message, so an empty cipher, a missing item
                // id or a user who is not logged in sends nothing.
                cipherText = cipherInput.getText() == null?"":cipherInput.getText().toString();
                if(com.heytap.mcssdk.f.c_2.isNullOrEmpty(cipherText))return;
                if(com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemId))return;
                if(null==user || !user.logined())return;
                // The form carries the user's id and token with the item id and the cipher;
                // AppUtils2.buildApiRequest turns it into the request for the shared_item_invite
                // endpoint.
                okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
                builder.add("user_id", user.user_id);
                builder.add("access_token", user.access_token);
                builder.add("item_id",itemId);
                builder.add("cipher",cipherText);
                formBody = builder.build();
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                request = AppUtils2.buildApiRequest(requestBuilder, formBody, "shared_item_invite");
                final okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                HttpResponseCallback<String> callback = new HttpResponseCallback<String>(new ResultCallback<String>() {
                    @Override
                    public void onReqFailed(String errorMsg) {
                    }

                    @Override
                    public void onReqSuccess(String result) {
                        if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(result)){
                            // The reply is parsed with the generic type given by
                            // CipherResultToken, and jr.data is then cast to CipHer below.
                            JSONResult jr = (JSONResult)AppUtils2.fromJson(result,new CipherResultToken(this).getType());
                            if (jr != null && jr.code == 0)
                                if (null != jr.data) {
                                    CipHer sc = (CipHer)jr.data;
                                    // share_type is set from this screen's intent value so
                                    // InteractiveActivity receives it along with the record, next
                                    // to the "type" tag and act 22.
                                    sc.share_type = shareType;
                                    intent = new Intent(CipherActivity.this, InteractiveActivity.class);
                                    intent.putExtra("type", "shared_item_invite");
                                    intent.putExtra("act", 22);
                                    intent.putExtra("data", sc);
                                    startActivity(intent);
                                    // Closing after the start means back from the invite screen
                                    // skips this input screen.
                                    finish();
                                }
                        }
                    }
                });
                call.enqueue(callback);
                break;
        }
    }
}
