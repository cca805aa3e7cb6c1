package com.zalnera.onetimer.adapter;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;

import java.util.Map;

/**
 * Captures the result-wrapped map type for Gson; the argument is ignored.
 */
class JsonMapTypeToken extends TypeToken<JSONResult<Map<String, Object>>> {
    JsonMapTypeToken(WorldNoteAdapter.JsonMapTypeHolder th) {}
}
