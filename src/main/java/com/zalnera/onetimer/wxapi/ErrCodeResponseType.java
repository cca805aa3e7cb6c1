/*
 * Gson type token that AuthCheckCallback uses to read the token-check answer into a WechatUser.
 */
package com.zalnera.onetimer.wxapi;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.WechatUser;

class ErrCodeResponseType extends TypeToken<WechatUser>
{
    ErrCodeResponseType(final AuthCheckCallback authCheckCallback) {
    }
}
