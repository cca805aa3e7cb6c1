/*
 * Receives WeChat SDK callbacks for sign-in and sharing. A successful sign-in response starts a
 * chain of asynchronous calls. The auth code is exchanged for a token (WechatTokenCallback), the
 * token is checked (AuthCheckCallback) and refreshed if needed (RefreshTokenCallback). Then
 * postUserLogin sends the openid and unionid to the app's user_login endpoint, and
 * UserLoginCallback handles the answer. The callbacks share state through this activity's
 * package-private fields, so the token step must set openId, unionId and refreshToken before
 * postUserLogin reads them. Share responses become local broadcasts, and the activity then
 * finishes.
 */
package com.zalnera.onetimer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.zalnera.onetimer.activity.OneTimerApplication;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.WechatUser;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zalnera.onetimer.R;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    /**
     * Set only from the first token answer and sent as unionid by postUserLogin.
     */
    private String unionId;
    String openId;
    /**
     * Written by the token step and by the refresh step, and read by AuthCheckCallback to build
     * the refresh URL.
     */
    String refreshToken;
    Intent broadcastIntent;
    /**
     * Holds the latest request of the chain; each step overwrites it with its own.
     */
    Request request;
    RequestBody requestBody;
    public static final int SUCCESS_CODE = 0;
    
    /**
     * Static so that the callbacks in this package can start the app login with the activity they
     * hold. It reads openId and unionId, so it must run only after the token step has filled them.
     */
    static void postUserLogin(final WXEntryActivity wxEntryActivity) {
        final FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("openid", wxEntryActivity.openId);
        formBodyBuilder.add("unionid", wxEntryActivity.unionId);
        formBodyBuilder.add("t", "wx");
        wxEntryActivity.requestBody = formBodyBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(Api.getURLForApi("user_login"));
        requestBuilder.post(wxEntryActivity.requestBody);
        wxEntryActivity.request = requestBuilder.build();
        OKHttpClientFactory.getAsyncHttpClient().newCall(wxEntryActivity.request).enqueue(new HttpResponseCallback<String>(new UserLoginCallback(wxEntryActivity)));
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Hands the launching intent to the application-wide API, which calls back onReq or onResp
        // on this activity.
        OneTimerApplication.wxApi.handleIntent(this.getIntent(), this);
    }
    
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in line with the newest intent when the activity is reused.
        this.setIntent(intent);
        OneTimerApplication.wxApi.handleIntent(intent, this);
    }
    
    @Override
    public void onReq(final BaseReq req) {
        // Only type 4 requests are inspected, by a cast to ShowMessageFromWX.Req.
        if (req.getType() == 4) {
            final ShowMessageFromWX.Req showMessageReq = (ShowMessageFromWX.Req)req;
        }
    }
    
    @Override
    public void onResp(final BaseResp baseResp) {
        // The error code is checked in this order: -4, then -2, then any other non-zero value;
        // only 0 reaches the success path. In each error branch, a type 1 response shows a login
        // toast, and any other type sends a share broadcast.
        final int errCode = baseResp.errCode;
        if (errCode == -4) {
            // Type 1 is the sign-in case, as the success path below casts it to SendAuth.Resp.
            if (baseResp.getType() == 1) {
                Toast.makeText(this, this.getString(R.string.wx_login_denied), Toast.LENGTH_SHORT).show();
            }
            else {
                (this.broadcastIntent = new Intent()).setAction("action_share_failed");
                LocalBroadcastManager.getInstance(this).sendBroadcast(this.broadcastIntent);
                this.finish();
            }
            this.finish();
            return;
        }
        if (errCode == -2) {
            if (baseResp.getType() == 1) {
                Toast.makeText(this, this.getString(R.string.wx_login_cancel), Toast.LENGTH_SHORT).show();
            }
            else {
                (this.broadcastIntent = new Intent()).setAction("action_share_cancel");
                LocalBroadcastManager.getInstance(this).sendBroadcast(this.broadcastIntent);
                this.finish();
            }
            this.finish();
            return;
        }
        if (errCode != 0) {
            if (baseResp.getType() == 1) {
                Toast.makeText(this, this.getString(R.string.wx_login_failed), Toast.LENGTH_SHORT).show();
            }
            else {
                (this.broadcastIntent = new Intent()).setAction("action_share_cancel");
                LocalBroadcastManager.getInstance(this).sendBroadcast(this.broadcastIntent);
            }
            this.finish();
            return;
        }
        if (baseResp.getType() == 1) {
            // One-time code from the sign-in response; the GET request below exchanges it for
            // tokens.
            final String code = ((SendAuth.Resp)baseResp).code;
            final StringBuilder sb = new StringBuilder();
            sb.append(Api.API_WECHAT_TOKEN);
            sb.append("appid=");
            sb.append("YOUR_WECHAT_APP_ID");
            sb.append("&secret=");
            sb.append("YOUR_WECHAT_APP_SECRET");
            sb.append("&code=");
            sb.append(code);
            sb.append("&grant_type=authorization_code");
            final String string = sb.toString();
            final Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(string);
            requestBuilder.get();
            this.request = requestBuilder.build();
            // The activity stays open while the chain runs; the token callbacks finish it when
            // they fail.
            OKHttpClientFactory.getAsyncHttpClient().newCall(this.request).enqueue(new HttpResponseCallback<String>(new WechatTokenCallback(this)));
        }
        else {
            (this.broadcastIntent = new Intent()).setAction("action_share_success");
            LocalBroadcastManager.getInstance(this).sendBroadcast(this.broadcastIntent);
            this.finish();
        }
    }

    // Handles the access token response and then checks the token's validity.
    static class WechatTokenCallback implements ResultCallback
    {
        /**
         * The later callbacks reach the activity through this field.
         */
        final WXEntryActivity activity;

        WechatTokenCallback(final WXEntryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReqFailed(final Object o) {
            this.activity.finish();
            Toast.makeText(this.activity, this.activity.getString(R.string.wx_login_request_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReqSuccess(final Object o) {
            final String s = (String)o;
            // An empty body and an answer carrying an errcode both fall through to the failure
            // toast at the end.
            if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(s)) {
                final WechatUser wechatUser = (WechatUser)new Gson().fromJson(s, new AccessTokenResponseType(this).getType());
                if (wechatUser.errcode == null) {
                    this.activity.openId = wechatUser.openid;
                    this.activity.refreshToken = wechatUser.refresh_token;
                    // unionId is stored only here; the refresh step leaves it unchanged.
                    this.activity.unionId = wechatUser.unionid;
                    // The new access token is checked with the openid; the token itself is used
                    // only in this URL and is not stored on the activity.
                    final String url = Api.API_WECHAT_AUTH + "access_token=" + wechatUser.access_token + "&openid=" + this.activity.openId;
                    final Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    requestBuilder.get();
                    this.activity.request = requestBuilder.build();
                    OKHttpClientFactory.getAsyncHttpClient().newCall(this.activity.request).enqueue(new HttpResponseCallback<String>(new AuthCheckCallback(this)));
                    return;
                }
            }
            this.activity.finish();
            Toast.makeText(this.activity, this.activity.getString(R.string.wx_login_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
