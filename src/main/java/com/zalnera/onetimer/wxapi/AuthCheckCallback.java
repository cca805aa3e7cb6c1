/*
 * Handles the answer to the token check that WechatTokenCallback sends. A parsed errcode of "0"
 * goes straight on to the app's own user_login call through WXEntryActivity.postUserLogin. Any
 * other errcode builds a refresh-token request, and its answer goes to RefreshTokenCallback. A
 * failed request or an empty body finishes the activity and shows a toast. All state is read from
 * and written to the shared WXEntryActivity, reached through tokenCallback.
 */
package com.zalnera.onetimer.wxapi;

import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.WechatUser;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import okhttp3.Request;

class AuthCheckCallback implements ResultCallback
{
    /**
     * Link back to the chain; its activity field holds the refreshToken, request and openId that
     * this step and the later steps read and overwrite.
     */
    final WXEntryActivity.WechatTokenCallback tokenCallback;
    
    AuthCheckCallback(final WXEntryActivity.WechatTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }
    
    @Override
    public void onReqFailed(final Object o) {
        this.tokenCallback.activity.finish();
        Toast.makeText(this.tokenCallback.activity, this.tokenCallback.activity.getString(R.string.wx_login_request_failed), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onReqSuccess(final Object o) {
        final String s = (String)o;
        // A null or empty body is treated as a login failure and handled by the else branch below.
        if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(s)) {
            final WechatUser wechatUser = (WechatUser)new Gson().fromJson(s, new ErrCodeResponseType(this).getType());
            // Only the string "0" counts as a valid token here; any other errcode value goes to
            // the refresh path.
            if (wechatUser.errcode.equals("0")) {
                WXEntryActivity.postUserLogin(this.tokenCallback.activity);
            }
            else {
                // The access token is no longer valid: request a new one with the refresh token.
                final StringBuilder sb = new StringBuilder();
                sb.append(Api.API_WECHAT_REFRESH_TOKEN);
                sb.append("appid=");
                sb.append("YOUR_WECHAT_APP_ID");
                sb.append("&grant_type=refresh_token&refresh_token=");
                // The refresh token was stored on the activity by WechatTokenCallback from the
                // first token answer.
                sb.append(this.tokenCallback.activity.refreshToken);
                final String string = sb.toString();
                final WXEntryActivity activity = this.tokenCallback.activity;
                final Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(string);
                requestBuilder.get();
                // Kept on the activity so the latest request of the chain stays reachable after
                // this callback returns.
                activity.request = requestBuilder.build();
                OKHttpClientFactory.getAsyncHttpClient().newCall(this.tokenCallback.activity.request).enqueue(new HttpResponseCallback<String>(new RefreshTokenCallback(this)));
            }
        }
        else {
            this.tokenCallback.activity.finish();
            Toast.makeText(this.tokenCallback.activity, this.tokenCallback.activity.getString(R.string.wx_login_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
