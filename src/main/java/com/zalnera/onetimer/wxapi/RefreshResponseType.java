/*
 * Gson type token that RefreshTokenCallback uses to read the refresh-token answer into a
 * WechatUser.
 */
package com.zalnera.onetimer.wxapi;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.WechatUser;

class RefreshResponseType extends TypeToken<WechatUser>
{
    RefreshResponseType(final RefreshTokenCallback refreshTokenCallback) {
    }
}
