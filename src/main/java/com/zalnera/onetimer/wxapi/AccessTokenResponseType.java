/*
 * Gson type token that WechatTokenCallback uses to parse the access-token answer into a
 * WechatUser.
 */
package com.zalnera.onetimer.wxapi;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.WechatUser;

class AccessTokenResponseType extends TypeToken<WechatUser>
{
    AccessTokenResponseType(final WXEntryActivity.WechatTokenCallback wechatTokenCallback) {
    }
}
