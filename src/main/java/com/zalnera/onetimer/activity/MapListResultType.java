/*
 * Gson type token for JSONResult<List<Map<String, String>>>, the block-list reply
 * PrivateChatReplyCallback parses.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;

import java.util.List;
import java.util.Map;

class MapListResultType extends TypeToken<JSONResult<List<Map<String, String>>>> {
   MapListResultType(PrivateChatReplyCallback callback) {
   }
}
