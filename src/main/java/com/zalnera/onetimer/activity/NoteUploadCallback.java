/*
 * Handles the server reply to a note upload. On success it counts the note toward the progress
 * bar, stores the server's nid, cid and update time in the local note row, refreshes the screen,
 * and then uploads each of the note's traces that has no server id yet. A failed request only
 * shows a red alert. The noteRowid given at construction selects those traces and is read again by
 * TraceUploadCallback when each trace reply arrives, so the chain is: note reply, then one trace
 * request per pending trace.
 */
package com.zalnera.onetimer.activity;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NoteUploadCallback implements ResultCallback {
  final ItemNoteActivity activity;
  final String noteRowid;
  NoteUploadCallback(ItemNoteActivity activity, String noteRowid) {
    this.activity = activity;
    this.noteRowid = noteRowid;
  }
  @Override
  public void onReqFailed(Object result) {
    ComMethod.setAlert(activity, activity.getString(R.string.note_upload_failed), R.color.alert_red);
  }
  @Override
  public void onReqSuccess(Object result) {
    String dataResult = (String)result;
    if(!c_2.isNullOrEmpty(dataResult)){
      try{
        Type jsonType = new GenericResultType(this).getType();
        JSONResult jsonResult = new Gson().fromJson(dataResult, jsonType);
        // Only code 0 with non-null data counts as success; any other reply is dropped silently.
        if(jsonResult != null && jsonResult.code == 0 && jsonResult.data != null){
          activity.photoCount++;
          // Progress is the percentage of searched notes uploaded so far, using integer division:
          // 3 of 8 gives 300 / 8 = 37.
          activity.progressBar.setProgress(activity.photoCount * 100 / activity.searchedNotes.size());
          // The bar hides once every searched note has replied successfully.
          if(activity.photoCount == activity.searchedNotes.size()){
            activity.progressBar.setVisibility(View.GONE);
          }

          // Defaults used when the reply lacks nid or cid.
          int nid = 0;
          String cid = "0";
          Map<String, Object> data = (Map<String, Object>)jsonResult.data;
          if(data.get("nid") != null){
            // Gson reads JSON numbers in a map as doubles, so nid arrives as text such as 12.0 and
            // is parsed, then truncated to 12.
            nid = (int)Double.parseDouble(data.get("nid").toString());
          }
          if(data.get("cid") != null){
            cid = data.get("cid").toString();
          }
          activity.dataMap = new HashMap<>();
          // The server cid goes under rowid, the key column named in the update below.
          activity.dataMap.put("rowid", cid);
          activity.dataMap.put("nid", nid);
          // update_time is stored only when the reply carries it, like nid and cid.
          if(data.get("update_time") != null){
            int updateTime = (int)Double.parseDouble(data.get("update_time").toString());
            activity.dataMap.put("update_time", updateTime);
          }
          DBSqliteManager.getCurrentSqlite(activity).update(SQLiteData.NoteData(), activity.dataMap, "rowid");
          activity.refreshNoteInfo(nid + "", cid);

          HashMap<String, Object> traceMap = new HashMap<>();
          traceMap.put("note_rowid", noteRowid);
          // Trace id "0" marks traces not yet uploaded; the query passes note_rowid and trace_id
          // as its keys.
          traceMap.put("trace_id", "0");
          List<Map<String, Object>> tracesData = DBSqliteManager.getCurrentSqlite(activity).getData(traceMap, SQLiteData.TraceData(), "note_rowid", "trace_id", null);
          if(tracesData != null && tracesData.size() > 0){
            // upload each trace of this note with the server's nid
            for (int i = 0; i < tracesData.size(); i++) {
              okhttp3.FormBody.Builder builders = new okhttp3.FormBody.Builder();
              builders.add("user_id", activity.currentUser.user_id);
              builders.add("access_token", activity.currentUser.access_token);
              builders.add("nid", nid + "");
              builders.add("data", tracesData.get(i).get("data") == null? "" : tracesData.get(i).get("data").toString());
              builders.add("create_time", tracesData.get(i).get("create_time") == null? "" : tracesData.get(i).get("create_time").toString());
              okhttp3.FormBody form = builders.build();
              okhttp3.Request.Builder b = new okhttp3.Request.Builder();
              b.url(Api.getURLForApi("note_trace_upload"));
              b.post(form);
              okhttp3.Request request = b.build();
              okhttp3.Call asyncCall = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
              // Each request gets its own callback that reaches back to this one for noteRowid and
              // the activity.
              HttpResponseCallback callBack = new HttpResponseCallback(new TraceUploadCallback(this));
              asyncCall.enqueue(callBack);
            }
          }

        }
      }catch(JsonParseException jsonEx){
        // A malformed reply is only logged; progress and local data stay unchanged.
        jsonEx.printStackTrace();
      }
    }
  }
}
