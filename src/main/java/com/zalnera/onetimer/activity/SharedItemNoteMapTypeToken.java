/*
 * Supplies JSONResult<Map<String, Object>> to Gson through getType(). The callback argument is
 * ignored.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;

import java.util.Map;
import com.zalnera.onetimer.utils.ResultCallback;

class SharedItemNoteMapTypeToken extends TypeToken<JSONResult<Map<String, Object>>> {
    SharedItemNoteMapTypeToken(ResultCallback callback) {
    }
}
