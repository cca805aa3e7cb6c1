/*
 * Gson type token for JSONResult<List<SharedMessage>>; subclassing keeps the list element type
 * available to Gson at runtime.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.SharedMessage;

import java.util.List;
import com.zalnera.onetimer.utils.ResultCallback;

class SharedMessageListType extends TypeToken<JSONResult<List<SharedMessage>>> {
   SharedMessageListType(ResultCallback callback) {
   }
}
