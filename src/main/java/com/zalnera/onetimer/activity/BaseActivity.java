/*
 * Common base for the app's activities: it applies transparent, full-screen system bars with dark
 * icons, rebuilds the signed-in user from saved instance state, and on every resume scans the
 * string returned by c_2.getClipboardText for invitation text. Each match yields a cipher and a code; a
 * signed-out user is sent to CheckCodeActivity, while for a signed-in user the credentials and the
 * pair are posted to the shared_item_check API, and a zero result code opens CheckCodeActivity
 * with both values as extras. onSaveInstanceState writes the id and token that onCreate reads
 * back.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends AppCompatActivity {
    /**
     * Filled from User.getCurrentUser() in onCreate, onResume and onSaveInstanceState; the posted
     * resume task reads it later on the main thread.
     */
    private User user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, so the session is rebuilt from
        // the id and token saved in onSaveInstanceState; for a user who was signed out then, those
        // keys were never written and come back null.
        if (savedInstanceState != null){
            if(user == null) {
                this.user = User.getCurrentUser();
            }
            this.user.setUser_id(savedInstanceState.getString("user_id"));
            this.user.setAccess_token(savedInstanceState.getString("access_token"));
            this.user.restartSession(this);
        }
        // setup system bar
        ImmersionBar.with(this)
                .transparentBar()
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(true)
                .fullScreen(true)
                .init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(user == null) {
            this.user = User.getCurrentUser();
        }
        // The posted runnable runs later on the main thread, after onResume has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                String s = c_2.getClipboardText(getApplicationContext());
                // Group 1 is the text after 【对接暗号】 and group 2 the text after 【邀请码】, each cut at
                // the first following full-width comma by the lazy .*?; e.g. "【对接暗号】abc，【邀请码】123，"
                // gives cipher abc and code 123.
                String regex = "【对接暗号】(.*?)，【邀请码】(.*?)，";
                Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                Matcher m = pattern.matcher(s);
                while (m.find()) {
                    // groupCount reports the pattern's two capture groups, not whether they
                    // matched, so this holds for every match.
                    if (m.groupCount() >= 2) {
                        String code = m.group(2);
                        String cipher = m.group(1);
                        // A signed-out user cannot be checked against the server, so the first
                        // match opens CheckCodeActivity without extras, whose own scan fills in and
                        // clears the text; on CheckCodeActivity itself nothing more is opened.
                        if(BaseActivity.this.user == null || !BaseActivity.this.user.logined()){
                            if (!(BaseActivity.this instanceof CheckCodeActivity)) {
                                Intent intent = new Intent(getApplicationContext(), CheckCodeActivity.class);
                                startActivity(intent);
                            }
                            break;
                        }
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        formBuilder.add("user_id", BaseActivity.this.user.user_id);
                        formBuilder.add("access_token", BaseActivity.this.user.access_token);
                        formBuilder.add("code", code);
                        formBuilder.add("cipher", cipher);
                        FormBody formBody = formBuilder.build();
                        Request.Builder builder = new Request.Builder();
                        builder.post(formBody);
                        builder.url(Api.getURLForApi("shared_item_check"));
                        Request request = builder.build();
                        Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                        // code and cipher are fresh locals for each match, so every asynchronous
                        // response launches CheckCodeActivity with its own pair.
                        call.enqueue(new HttpResponseCallback(new ResultCallback() {
                            @Override
                            public void onReqFailed(Object errorMsg) {
                            }

                            @Override
                            public void onReqSuccess(Object result) {
                                String jsonString = (String) result;
                                if(c_2.isNullOrEmpty(jsonString)){
                                    return;
                                }
                                JSONResult result1 = JSONCommonResult.fromJsonString(jsonString);
                                if (result1 != null) {
                                    if (result1.code == 0) {
                                        Intent intent = new Intent(BaseActivity.this, CheckCodeActivity.class);
                                        intent.putExtra("cipher", cipher);
                                        intent.putExtra("code", code);
                                        startActivity(intent);
                                        // Runs only on a zero result code, after CheckCodeActivity
                                        // has been started.
                                        c_2.clearClipboard(BaseActivity.this.getApplicationContext());
                                    }
                                }
                            }
                        }));
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Re-read here rather than relying on the field; nothing is written for a user who is not
        // logged in.
        this.user = User.getCurrentUser();
        if(this.user != null && this.user.logined()){
            outState.putString("user_id", this.user.user_id);
            outState.putString("access_token", this.user.access_token);
        }
    }
}
