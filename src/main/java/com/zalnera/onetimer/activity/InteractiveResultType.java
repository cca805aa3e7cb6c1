/*
 * Gson type token for JSONResult<Map<String, Object>>; the constructor stores nothing from the
 * callback it receives.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;

import java.util.Map;

class InteractiveResultType extends TypeToken<JSONResult<Map<String, Object>>> {
   InteractiveResultType(InteractiveActivity.ActionResponseCallback callback) {
   }
}
