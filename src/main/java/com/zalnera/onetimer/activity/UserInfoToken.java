package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.UserInfo;

/**
 * Gson type token for the user info result; the callback is unused.
 */
class UserInfoToken extends TypeToken<JSONResult<UserInfo>> {
	UserInfoToken(UserNoteActivity.UserInfoCallback callback) {}
}
