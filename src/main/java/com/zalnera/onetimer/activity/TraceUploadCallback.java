/*
 * Handles the reply to one trace upload started by NoteUploadCallback: it reads the server
 * trace_id and writes it into the local trace data for that upload's noteRowid. Failed requests
 * are ignored.
 */
package com.zalnera.onetimer.activity;

import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.ResultCallback;

import app.util.AppUtils2;

import java.util.HashMap;
import java.util.Map;

class TraceUploadCallback implements ResultCallback {
  final NoteUploadCallback noteUploader;
  TraceUploadCallback(NoteUploadCallback noteUploader) {
    this.noteUploader = noteUploader;
  }
  @Override
  public void onReqFailed(Object result) {
  }
  @Override
  public void onReqSuccess(Object result) {
    String dataResult = (String)result;
    // Only a non-empty reply with code 0 and data is used; anything else leaves the trace
    // unchanged.
    if(!c_2.isNullOrEmpty(dataResult)){
      JSONResult jsonResult = AppUtils2.fromJson(dataResult, new ResultMapType(this).getType());
      if(jsonResult != null && jsonResult.code == 0 && jsonResult.data != null){
        String traceId = ((Map<String, Object>)jsonResult.data).get("trace_id").toString();
        // An empty id leaves the local trace untouched.
        if(!c_2.isNullOrEmpty(traceId)){
          HashMap<String, Object> dataMap = new HashMap<>();
          // The rowid comes from the note callback that queued this upload, and every trace of
          // that note shares it.
          dataMap.put("note_rowid", noteUploader.noteRowid);
          dataMap.put("trace_id", traceId);
          // The update is keyed on "note_rowid", so the row still holding the "0" placeholder
          // the trace was selected by receives the new server id.
          DBSqliteManager.getCurrentSqlite(noteUploader.activity).update(SQLiteData.TraceData(), dataMap, "note_rowid");
        }
      }
    }
  }
}
