/*
 * Gson type token for a result whose data is a map of string keys to objects; the callback
 * argument is unused.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.onetimer.model.JSONResult;

import java.util.Map;

class PublicNoteMapType extends TypeToken<JSONResult<Map<String, Object>>> {
    PublicNoteMapType(ResultCallback loader) {
    }
}
