/*
 * Gson type token for a result carrying one SharedComment; the callback passed in is never used.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.SharedComment;
import com.zalnera.onetimer.utils.ResultCallback;

class SharedCommentType extends TypeToken<JSONResult<SharedComment>> {
    SharedCommentType(ResultCallback callback) {
    }
}
