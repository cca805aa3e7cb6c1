/*
 * Gson type token capturing JSONResult<Map<String, Object>>, so parsing keeps the full generic
 * type.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;

import java.util.Map;

class JsonResultMapToken extends TypeToken<JSONResult<Map<String, Object>>> {
    JsonResultMapToken(ItemNoteActivity itemNoteActivity) {
    }
}
