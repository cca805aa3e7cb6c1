/*
 * Receives WeChat SDK responses through its own API instance and turns type 5 responses into local
 * broadcasts: errCode 0 sends action_user_vip_update, and any other code sends action_pay_failed.
 * The activity finishes after every response, and requests are ignored.
 */
package com.zalnera.onetimer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnera.onetimer.model.User;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
    private IWXAPI wxApi;
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        (this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")).handleIntent(this.getIntent(), this);
    }
    
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in line with the intent handled here when the activity is
        // reused.
        this.setIntent(intent);
        this.wxApi.handleIntent(intent, this);
    }
    
    @Override
    public void onReq(final BaseReq baseReq) {
    }
    
    @Override
    public void onResp(final BaseResp baseResp) {
        if (baseResp.getType() == 5) {
            if (baseResp.errCode == 0) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_user_vip_update"));
            }
            else {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_pay_failed"));
            }
            // After a type 5 response the user's pending action is reset to 0, whatever the
            // outcome; other response types leave it unchanged.
            User.getCurrentUser().user_action = 0;
        }
        this.finish();
    }
}
