/*
 * Gson type token for JSONResult<Map<String, Object>>; the string callback passed in is not
 * stored.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.Map;

class MainResultType extends TypeToken<JSONResult<Map<String, Object>>> {
   MainResultType(ResultCallback<String> callback) {
   }
}
