/*
 * Gson type token for a JSONResult whose payload is a string-to-object map.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.Map;

class ItemNoteInfoMapResultToken extends TypeToken<JSONResult<Map<String, Object>>> {
    ItemNoteInfoMapResultToken(ResultCallback callback) {
    }
}
