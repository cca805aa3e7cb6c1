/*
 * Gson type token for JSONResult<ChatReply>, built as a subclass so the generic argument survives
 * erasure; the callback argument is not stored.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.ChatReply;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

class ChatReplyResultType extends TypeToken<JSONResult<ChatReply>> {
   ChatReplyResultType(ResultCallback callback) {
   }
}
