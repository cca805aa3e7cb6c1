/*
 * Handles the answer to the refresh-token request that AuthCheckCallback builds. When the parsed
 * answer has no errcode, the new openid and refresh token replace those stored on the
 * WXEntryActivity, and postUserLogin sends the app's login call. An errcode, an empty body or a
 * failed request finishes the activity and shows a toast.
 */
package com.zalnera.onetimer.wxapi;

import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.model.WechatUser;
import com.zalnera.onetimer.utils.ResultCallback;

class RefreshTokenCallback implements ResultCallback
{
    /**
     * There is no direct reference to the activity; it is reached through
     * authCallback.tokenCallback.activity.
     */
    final AuthCheckCallback authCallback;
    
    RefreshTokenCallback(final AuthCheckCallback authCallback) {
        this.authCallback = authCallback;
    }
    
    @Override
    public void onReqFailed(final Object o) {
        this.authCallback.tokenCallback.activity.finish();
        Toast.makeText(this.authCallback.tokenCallback.activity, this.authCallback.tokenCallback.activity.getString(R.string.wx_login_request_failed), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onReqSuccess(final Object o) {
        final String s = (String)o;
        if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(s)) {
            final WechatUser wechatUser = (WechatUser)new Gson().fromJson(s, new RefreshResponseType(this).getType());
            // Success here means errcode is null, whereas AuthCheckCallback tests for the value
            // "0".
            if (wechatUser.errcode == null) {
                this.authCallback.tokenCallback.activity.openId = wechatUser.openid;
                // The refresh token is overwritten so that a later refresh uses the newest one;
                // unionId keeps the value from the first token answer.
                this.authCallback.tokenCallback.activity.refreshToken = wechatUser.refresh_token;
                WXEntryActivity.postUserLogin(this.authCallback.tokenCallback.activity);
            }
            else {
                this.authCallback.tokenCallback.activity.finish();
                Toast.makeText(this.authCallback.tokenCallback.activity, this.authCallback.tokenCallback.activity.getString(R.string.wx_login_failed), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            this.authCallback.tokenCallback.activity.finish();
            Toast.makeText(this.authCallback.tokenCallback.activity, this.authCallback.tokenCallback.activity.getString(R.string.wx_login_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
