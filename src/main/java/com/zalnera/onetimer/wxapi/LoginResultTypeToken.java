/*
 * Gson type token for the user_login answer: a JSONResult whose data is a string-keyed map, which
 * UserLoginCallback parses.
 */
package com.zalnera.onetimer.wxapi;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;

import java.util.Map;

class LoginResultTypeToken extends TypeToken<JSONResult<Map<String, Object>>>
{
    LoginResultTypeToken(final UserLoginCallback userLoginCallback) {
    }
}
