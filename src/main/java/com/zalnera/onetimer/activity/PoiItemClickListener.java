/*
 * Handles a tap on a point-of-interest result in the note info screen. It turns the chosen poi
 * into a MapAddress JSON string, saves it as the note's pt_data locally, and, for a note with a
 * positive server nid, posts it to the note_add_point API. A successful reply closes the poi popup
 * and sends a local action_note_update_map broadcast carrying the point. Nothing is saved when the
 * note has no nid.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.MapAddress;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import app.util.AppUtils2;

import java.util.HashMap;

class PoiItemClickListener implements AdapterView.OnItemClickListener {
    final ItemNoteInfoActivity activity;
    PoiItemClickListener(ItemNoteInfoActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.mapPtData = "";
        // The row id indexes poiList directly.
        AbroadPoi poi = activity.poiList.get((int)id);
        MapAddress mapAddress = new MapAddress();
        mapAddress.name = poi.name;
        mapAddress.address = poi.address;
        // Coordinates come from the poi's location map under lat and lng and are stored as text.
        mapAddress.lat = AppUtils2.newBuilder("").append(poi.location.get("lat")).toString();
        mapAddress.lng = AppUtils2.newBuilder("").append(poi.location.get("lng")).toString();
        mapAddress.type = 1;
        // City, province and district are filled only for search type 1, the tab that shows the
        // search hint.
        if(activity.searchType == 1){
            mapAddress.city = poi.city;
            mapAddress.province = poi.province;
            mapAddress.district = poi.district;
        }
        activity.mapPtData = new Gson().toJson(mapAddress);
        // Both pt_data and the note's nid must be present; without a nid the point is neither
        // saved nor sent.
        if(!c_2.isNullOrEmpty(activity.mapPtData) &&
                !c_2.isNullOrEmpty(activity.noteNid)){
            HashMap<String, Object> dataMap = new HashMap<>();
            if(!c_2.isNullOrEmpty(activity.noteNid))
                dataMap.put("nid", activity.noteNid);
            dataMap.put("pt_data", activity.mapPtData);

            //更新本地
            DBSqliteManager.getCurrentSqlite(activity).update(SQLiteData.NoteData(), dataMap, "nid");
            // Only notes already known to the server, with nid above 0, are sent; for a nid of 0
            // the local save above is all that happens.
            if (!c_2.isNullOrEmpty(activity.noteNid) &&
                    Double.parseDouble(activity.noteNid) > 0) {
                User currentUser = User.getCurrentUser();
                // A logged-out user keeps the local change, but nothing is sent.
                if (!currentUser.logined())
                    return;
                final String sentPtData = activity.mapPtData; // a later tap changes the field
                activity.request = new okhttp3.FormBody.Builder()
                        .add("user_id", currentUser.user_id)
                        .add("access_token", currentUser.access_token)
                        .add("nid", activity.noteNid)
                        .add("data", activity.mapPtData)
                        .build();
                // The form and the built request are stored in the activity's shared fields,
                // overwriting earlier ones.
                activity.httpRequest = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), activity.request, "note_add_point");
                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(activity.httpRequest);
                HttpResponseCallback httpResponseCallback = new HttpResponseCallback(
                        new ResultCallback() {
                            // A failed request is ignored, so the local pt_data stays changed
                            // while the server keeps its old point.
                            @Override
                            public void onReqFailed(Object result) {
                            }

                            @Override
                            public void onReqSuccess(Object result) {
                                String dataResult = (String) result;
                                if (!c_2.isNullOrEmpty(dataResult)) {
                                    JSONResult jsonResult = JSONCommonResult.fromJsonString(dataResult);
                                    if (jsonResult != null && jsonResult.code == 0) {
                                        //关闭poi弹窗
                                        if(activity.poiPopup != null && activity.poiPopup.isShowing())
                                            activity.poiPopup.dismiss();
                                        //发送给地图界面更新
                                        activity.intent = new Intent();
                                        activity.intent.setAction("action_note_update_map");
                                        // The broadcast identifies the note by nid and leaves
                                        // rowid empty.
                                        activity.intent.putExtra("rowid", "");
                                        // Unlike the captured pt_data, the nid is read from the
                                        // activity when the reply arrives.
                                        activity.intent.putExtra("nid", activity.noteNid);
                                        activity.intent.putExtra("pt_data", sentPtData);
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(activity.intent);
                                    }
                                }
                            }
                        });
                call.enqueue(httpResponseCallback);
            }
        }
    }
}
