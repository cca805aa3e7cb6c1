/*
 * Gson type token for a string-to-object map.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;

import java.util.Map;
import com.zalnera.onetimer.utils.ResultCallback;

class SharedItemMapTypeToken extends TypeToken<Map<String, Object>> {
    SharedItemMapTypeToken(ResultCallback callback) {
    }
}
