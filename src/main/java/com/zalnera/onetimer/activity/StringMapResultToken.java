/*
 * Captures JSONResult<Map<String, String>> as a runtime Type so Gson can parse a flat string map
 * answer.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.Map;

class StringMapResultToken extends TypeToken<JSONResult<Map<String, String>>> {
	StringMapResultToken(ResultCallback<String> callback) {}
}
