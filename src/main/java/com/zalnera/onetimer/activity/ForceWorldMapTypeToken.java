/*
 * Supplies JSONResult<Map<String, Object>> to Gson for the follow timeline reply. The callback
 * argument is not kept.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;

import java.util.Map;

class ForceWorldMapTypeToken extends TypeToken<JSONResult<Map<String, Object>>> {
    ForceWorldMapTypeToken(ForceWorldTraceCallback traceCallback) {
    }
}
