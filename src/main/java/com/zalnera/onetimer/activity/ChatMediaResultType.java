/*
 * Captures JSONResult<ChatMedia> as a Gson type token; the constructor keeps no reference to the
 * callback passed in.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.ChatMedia;
import com.zalnera.onetimer.model.JSONResult;

class ChatMediaResultType extends TypeToken<JSONResult<ChatMedia>> {
   ChatMediaResultType(PrivateChatAudioCallback callback) {
   }
}
