/*
 * Gson type token for JSONResult<Map<String, Object>>, so a generic result deserializes with its
 * type arguments kept.
 */
package com.zalnera.onetimer.adapter;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.Map;

class JsonMapTypeToken extends TypeToken<JSONResult<Map<String, Object>>> {
    JsonMapTypeToken(ResultCallback th) {}
}
