/*
 * Captures the generic type JSONResult<WeChatPrePay> so Gson can deserialize a response into it.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.WeChatPrePay;

class WeChatPrePayTypeToken extends TypeToken<JSONResult<WeChatPrePay>> {
}
