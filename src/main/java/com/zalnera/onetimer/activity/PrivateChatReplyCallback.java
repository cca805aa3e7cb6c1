/*
 * Reads the chat block status for PrivateChatActivity from a JSON list of string maps. A non-empty
 * list marks the chat blocked and may replace requesterId with the first entry's block_uid.
 * Whatever the parse outcome, the input bar is then updated from fromType; a failed request does
 * nothing at all.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

class PrivateChatReplyCallback implements ResultCallback {
   final PrivateChatActivity activity;

   PrivateChatReplyCallback(PrivateChatActivity activity) {
      this.activity = activity;
   }

   public void onReqFailed(Object result) {
   }

   public void onReqSuccess(Object result) {
      String response = (String)result;
      if (!c_2.isNullOrEmpty(response)) {
         try {
            Type type = (new MapListResultType(this)).getType();
            JSONResult jsonResult = (JSONResult)(new Gson()).fromJson(response, type);
            if (jsonResult != null && jsonResult.code == 0 && jsonResult.data != null
                  && !((List)jsonResult.data).isEmpty()) {
               // A successful reply with non-empty data means the chat is blocked, even when no
               // block uid follows.
               this.activity.isBlocked = true;
               // Only the first entry of the list is read.
               Map blockInfo = (Map)((List)jsonResult.data).get(0);
               // An empty or absent block_uid keeps the previous requesterId.
               if (!c_2.isNullOrEmpty((String)blockInfo.get("block_uid"))) {
                  this.activity.requesterId = (String)blockInfo.get("block_uid");
               }
            }
         } catch (JsonParseException e) {
            e.printStackTrace();
         }
      }

      int fromType = this.activity.fromType;
      int defaultIndex = PrivateChatActivity.defaultIndex;
      // This runs even when the response was empty or failed to parse: fromType 1 passes 1 to
      // updateInputBar, and any other value passes 0.
      if (fromType == 1) {
         this.activity.updateInputBar(1);
      } else {
         this.activity.updateInputBar(0);
      }

   }
}
