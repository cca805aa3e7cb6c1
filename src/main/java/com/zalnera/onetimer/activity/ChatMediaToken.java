/*
 * Captures JSONResult<ChatMedia> as a runtime Type, so Gson can parse a chat media answer into the
 * typed wrapper.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.ChatMedia;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

class ChatMediaToken extends TypeToken<JSONResult<ChatMedia>> {
	ChatMediaToken(ResultCallback callback) {
	}
}
