/*
 * Gson type token for JSONResult<Map<String, Object>>; nothing from the upload callback is kept.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;

import java.util.Map;

class ResultMapType extends TypeToken<JSONResult<Map<String, Object>>> {
   ResultMapType(TraceUploadCallback callback) {
   }
}
