/*
 * Handles the reply to an audio upload in the private chat. From the returned ChatMedia it picks a
 * thread id, renames the local recording when mediaMode is 1, and builds a media XML payload. It
 * then stores and shows the message, sends it over XMPP and updates the contact's last message.
 * Failed requests are ignored.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.ChatMedia;
import com.zalnera.onetimer.model.ContactManager;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.onetimer.xmpp.MsgExtension;

import java.lang.reflect.Type;
import java.util.HashMap;

class PrivateChatAudioCallback implements ResultCallback {
  final PrivateChatActivity activity;
  final int mediaMode;
  final String filePath;
  PrivateChatAudioCallback(PrivateChatActivity activity, int mediaMode, String filePath) {
    this.activity = activity;
    this.mediaMode = mediaMode;
    this.filePath = filePath;
  }
  @Override
  public void onReqFailed(Object result) {
  }
  @Override
  public void onReqSuccess(Object result) {
    String dataResult = (String)result;
    if(!c_2.isNullOrEmpty(dataResult)){
      try{
        Type jsonType = new ChatMediaResultType(this).getType();
        JSONResult jsonResult = new Gson().fromJson(dataResult, jsonType);
        if(jsonResult != null && jsonResult.code == 0 && jsonResult.data != null){
          ChatMedia data = (ChatMedia)jsonResult.data;
          Long time = System.currentTimeMillis();
          // Messages within 18000 ms of the thread's start share its id: with lastThreadTime 1000,
          // a send at 15000 reuses lastThreadId, while one at 20000 opens a new thread and resets
          // both fields.
          if(time > activity.lastThreadTime && time <= activity.lastThreadTime + 18000L){
            activity.threadId = activity.lastThreadId;
          }else{
            activity.threadId = ComMethod.getMyUUID();
            activity.lastThreadId = activity.threadId;
            activity.lastThreadTime = time;
          }
          if(mediaMode == 1){
            // The recording is renamed to the hex MD5 of its server url plus .mp3.
            String newFilePath = ComMethod.bytesToHexString(ComMethod.getMd5(data.url)) + ".mp3";
            ComMethod.renameFile(filePath, newFilePath);
          }

          // Pending messages are sent before this audio message is stored and added.
          activity.sendPendingMessages(time);

          // The url and duration are put into the XML attributes exactly as they arrive.
          activity.mediaXml = "<media xmlns='jabber:client:onetimer' type='audio' url='" + data.url + "' duration='" + data.duration + "'></media>";
          String audioDesc = activity.getString(R.string.chat_audio_body);
          activity.currentMessage = new HashMap<>();
          activity.currentMessage.put("from_uid", activity.currentUser.getUser_id());
          activity.currentMessage.put("to_uid", activity.peerUserId);
          activity.currentMessage.put("thread", activity.threadId);
          activity.currentMessage.put("body", audioDesc);
          activity.currentMessage.put("media", activity.mediaXml);
          // Sent messages are stored as already viewed.
          activity.currentMessage.put("viewed", 1);
          activity.currentMessage.put("timeline", time);
          DBSqliteManager.getCurrentSqlite(activity).insert(activity.currentMessage, SQLiteData.MsgData());
          activity.messages.add(activity.currentMessage);
          // A null placeholder keeps messageViews in step with messages, one entry per message.
          activity.messageViews.add(null);
          activity.msgExtension = new MsgExtension();
          activity.msgExtension.media = activity.mediaXml;
          // The chat body is the localized audio text; the media XML travels in the extension.
          activity.xmppConnection.sendMessage(activity.peerUserId, audioDesc, activity.threadId, activity.msgExtension);
          ContactManager contactManager = activity.contactManager;
          contactManager.editContact(activity, activity.peerUserId, activity.getString(R.string.chat_audio_body), time, "send");
          activity.messageAdapter.notifyDataSetChanged();

        }
      }catch(JsonParseException jsonEx){
        // A malformed reply is only logged, and nothing is stored or sent.
        jsonEx.printStackTrace();
      }
    }
  }
}
