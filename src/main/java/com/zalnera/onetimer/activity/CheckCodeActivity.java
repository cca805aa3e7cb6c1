/*
 * Lets a signed-in user join a shared item by submitting an invitation code and cipher. The values
 * arrive as intent extras, as BaseActivity sends them, or, when c_2.isNullOrEmpty holds for both, are filled
 * on resume by matching the string from c_2.getClipboardText against the same invitation pattern. Submitting
 * first checks the profile and may start TakeNameActivity instead; otherwise the pair is posted to
 * the shared_item_join API, and on success the returned item is inserted into the local item
 * table, an alert and an action_shared_item_join broadcast follow, and a delayed runnable is
 * posted. A signed-out user pressing submit is sent to LoginChoseActivity.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckCodeActivity extends BaseActivity implements View.OnClickListener {
    private Button backButton;
    private Button submitButton;
    private TextView titleView;
    /**
     * request and formBody keep the last submitted request; each submit replaces both.
     */
    private Request request;
    private User currentUser;
    private EditText codeInput;
    private EditText cipherInput;
    /**
     * code and cipher start as intent extras and may be overwritten by the resume scan; submit
     * sends the text fields, not these.
     */
    private String code;
    private String cipher;
    private Intent intent;
    private RequestBody formBody;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkcode_activity);
        this.code = getIntent().getStringExtra("code");
        this.cipher = getIntent().getStringExtra("cipher");
        backButton = (Button) findViewById(R.id.button_back);
        // The title bar's right button serves as the submit button here.
        submitButton = (Button) findViewById(R.id.button_right);
        submitButton.setText(R.string.button_submit);
        titleView = (TextView) findViewById(R.id.textview_title);
        titleView.setText(R.string.appbar_title_checkcode);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        this.codeInput = (EditText) findViewById(R.id.textview_code);
        this.cipherInput = (EditText) findViewById(R.id.textview_cipher);
        if (!c_2.isNullOrEmpty(this.code)) {
            this.codeInput.setText(this.code);
        }
        if (!c_2.isNullOrEmpty(this.cipher)) {
            this.cipherInput.setText(this.cipher);
        }
        // Captured once; the profile check and the posted form both read this snapshot.
        this.currentUser = User.getCurrentUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_back:
                this.finish();
                break;
            case R.id.button_right:
                if(this.currentUser != null && this.currentUser.logined()) {
                    // If c_2.isNullOrEmpty holds for the nickname or the age group, or the gender equals
                    // "NONE", TakeNameActivity opens with type 1 and request code 1 and nothing is
                    // sent.
                    if(c_2.isNullOrEmpty(this.currentUser.getNickname())
                            || this.currentUser.getGender().equals("NONE")
                            || c_2.isNullOrEmpty(this.currentUser.getAge_group())){
                        intent = new Intent(this, TakeNameActivity.class);
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, 1);
                        return;
                    }
                    // The current text of the inputs is sent, so the user's edits override the
                    // prefilled values.
                    String shared_code = CheckCodeActivity.this.codeInput.getText().toString();
                    String shared_cipher = CheckCodeActivity.this.cipherInput.getText().toString();
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("user_id", this.currentUser.user_id);
                    formBuilder.add("access_token", this.currentUser.access_token);
                    formBuilder.add("code", shared_code);
                    formBuilder.add("cipher", shared_cipher);
                    this.formBody = formBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.post(this.formBody);
                    requestBuilder.url(Api.getURLForApi("shared_item_join"));
                    this.request = requestBuilder.build();
                    Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                    call.enqueue(new HttpResponseCallback(new ResultCallback() {
                        @Override
                        public void onReqFailed(Object errorMsg) {
                            ComMethod.setAlert(CheckCodeActivity.this, "出现错误，稍后再试！", R.color.alert_error);
                        }

                        @Override
                        public void onReqSuccess(Object result) {
                            String jsonString = (String) result;
                            if(c_2.isNullOrEmpty(jsonString)){
                                return;
                            }
                            // A TypeToken subclass keeps the generic JSONResult<Item> type at
                            // runtime, so Gson builds data as an Item.
                            TypeToken<JSONResult<Item>> type = new ItemResultType(this);
                            JSONResult<Item> result1 = new Gson().fromJson(jsonString, type.getType());
                            if (result1 != null) {
                                if (result1.code == 0) {
                                    // A zero code with null data does nothing.
                                    if(result1.data != null) {
                                        Item item = result1.data;
                                        // Copies each Item field under a key of the same name for
                                        // DBSqliteManager's insert into the table described by
                                        // SQLiteData.ItemData().
                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        map.put("item_id", item.item_id);
                                        map.put("item_pid", item.item_pid);
                                        map.put("share_type", item.share_type);
                                        map.put("name", item.name);
                                        map.put("tag_id", item.tag_id);
                                        map.put("bgcolor", item.bgcolor);
                                        map.put("sort", item.sort);
                                        map.put("uid", item.uid);
                                        map.put("pt_type", item.pt_type);
                                        map.put("pt_on", item.pt_on);
                                        map.put("target_time", item.target_time);
                                        map.put("preset_time", item.preset_time);
                                        map.put("update_time", item.update_time);
                                        DBSqliteManager.getCurrentSqlite(CheckCodeActivity.this).insert(map, SQLiteData.ItemData());
                                        ComMethod.setAlert(CheckCodeActivity.this, "已加入共同事项！", R.color.alert_success);
                                        Intent intent = new Intent();
                                        intent.setAction("action_shared_item_join");
                                        LocalBroadcastManager.getInstance(CheckCodeActivity.this).sendBroadcast(intent);
                                        // CheckCodeFinishRunnable is posted 300 ms later on the
                                        // looper of the thread running this callback.
                                        new Handler(Looper.myLooper()).postDelayed(
                                                new CheckCodeFinishRunnable(CheckCodeActivity.this),
                                        300);
                                    }
                                }
                                else if(result1.code == 13){
                                    // Code 13 and code 14 get their own error alerts; every other
                                    // nonzero code gets a generic one.
                                    ComMethod.setAlert(CheckCodeActivity.this, "人数已满，请联系邀请方！", R.color.alert_error);
                                    return ;
                                }
                                else if(result1.code == 14){
                                    ComMethod.setAlert(CheckCodeActivity.this, "你已经在这个共同事项里了！", R.color.alert_error);
                                    return ;
                                }
                                else{
                                    ComMethod.setAlert(CheckCodeActivity.this, "出现错误，稍后再试！", R.color.alert_error);
                                    return ;
                                }
                            }
                        }
                    }));
                }
                else{
                    intent = new Intent(this, LoginChoseActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // super.onResume also posts BaseActivity's scan, which runs before this one since both go
        // to the same decor view queue.
        super.onResume();
        // Guarded by c_2.isNullOrEmpty on both fields; a successful scan overwrites them, so the next resume
        // evaluates the guard against the scanned values.
        if(c_2.isNullOrEmpty(this.code) && c_2.isNullOrEmpty(this.cipher)) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    String s = c_2.getClipboardText(CheckCodeActivity.this);
                    String regex = "【对接暗号】(.*?)，【邀请码】(.*?)，";
                    Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                    Matcher m = pattern.matcher(s);
                    // Each match overwrites the fields and both inputs, with cipher from group 1
                    // and code from group 2, so with several matches the last one wins; c_2.clearClipboard runs
                    // after each.
                    while (m.find()) {
                        if (m.groupCount() >= 2) {
                            CheckCodeActivity.this.cipher = m.group(1);
                            CheckCodeActivity.this.code = m.group(2);
                            CheckCodeActivity.this.codeInput.setText(CheckCodeActivity.this.code);
                            CheckCodeActivity.this.cipherInput.setText(CheckCodeActivity.this.cipher);
                            c_2.clearClipboard(CheckCodeActivity.this);
                        }
                    }
                }
            });
        }
    }
}
