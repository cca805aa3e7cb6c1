/*
 * Supplies the generic type JSONResult<List<FollowedUser>> to Gson through getType(). The
 * constructor ignores its callback argument.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.FollowedUser;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.List;

class FollowedUserListTypeToken extends TypeToken<JSONResult<List<FollowedUser>>> {
    FollowedUserListTypeToken(ResultCallback callback) {
    }
}
