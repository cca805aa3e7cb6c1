/*
 * Captures JSONResult<Map<String, Object>> so Gson can deserialize a response whose data is a
 * loosely typed map.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;

import java.util.Map;

class MapResultTypeToken extends TypeToken<JSONResult<Map<String, Object>>> {
}
