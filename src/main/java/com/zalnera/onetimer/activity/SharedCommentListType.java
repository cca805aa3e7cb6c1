/*
 * Gson type token for JSONResult<List<SharedComment>>; subclassing keeps the list element type
 * available to Gson at runtime.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.SharedComment;

import java.util.List;
import com.zalnera.onetimer.utils.ResultCallback;

class SharedCommentListType extends TypeToken<JSONResult<List<SharedComment>>> {
   SharedCommentListType(ResultCallback callback) {
   }
}
