/*
 * Supplies a plain Map<String, Object> type to Gson, with no JSONResult wrapper. The callback
 * argument is ignored.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.Map;

class StringObjectMapTypeToken extends TypeToken<Map<String, Object>> {
    StringObjectMapTypeToken(ResultCallback<String> callback) {
    }
}
