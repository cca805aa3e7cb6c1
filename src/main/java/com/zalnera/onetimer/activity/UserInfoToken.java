/*
 * Captures JSONResult<UserInfo> as a runtime Type so Gson can parse a user info answer.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.UserInfo;
import com.zalnera.onetimer.utils.ResultCallback;

class UserInfoToken extends TypeToken<JSONResult<UserInfo>> {
	UserInfoToken(ResultCallback callback) {}
}
