/*
 * Runs when a place is picked from the search results. It turns the chosen AbroadPoi into a
 * MapAddress, stores it as JSON in the adapter's ptDataJson, and, if a note is selected, writes it
 * into that note's local row under "pt_data". When the note id is a positive number and the user
 * is logged in, it also posts the point to the "note_add_point" API. On a response with code 0 it
 * closes the place popup and broadcasts "action_note_update_map" with the note id and point data.
 */
package com.zalnera.onetimer.adapter;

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

import okhttp3.Request;

import java.util.HashMap;
import java.util.Map;

class PoiItemClickListener implements AdapterView.OnItemClickListener {
    final WorldNoteAdapter adapter;

    PoiItemClickListener(WorldNoteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cleared first so that nothing from an earlier pick remains if building the new address
        // fails.
        adapter.ptDataJson = "";
        // The row id, cast to int, is used as the index into poiResults, so the two must line up.
        AbroadPoi poi = adapter.poiResults.get((int) id);
        //生成pt_data
        MapAddress address = new MapAddress();
        address.name = poi.name;
        address.address = poi.address;
        // Latitude and longitude are appended to a builder, turning whatever value the location
        // map holds into text; a value of 31.2 becomes "31.2".
        address.lat = AppUtils2.newBuilder("").append(poi.location.get("lat")).toString();
        address.lng = AppUtils2.newBuilder("").append(poi.location.get("lng")).toString();
        address.type = 1;
        // City, province and district are filled in only on tab index 1; on other tabs they are
        // left unset on the new address.
        if (adapter.tabIndex == 1) {
            address.city = poi.city;
            address.province = poi.province;
            address.district = poi.district;
        }

        adapter.ptDataJson = new Gson().toJson(address);
        // Nothing is saved unless both the JSON and a selected note id are present; a pick with no
        // selected note only sets ptDataJson.
        if (!c_2.isNullOrEmpty(adapter.ptDataJson) && !c_2.isNullOrEmpty(adapter.selectedNid)) {
            //本地更新
            Map<String, Object> noteAdd = new HashMap<>();
            if (!c_2.isNullOrEmpty(adapter.selectedNid)) {
                noteAdd.put("nid", adapter.selectedNid);
            }
            noteAdd.put("pt_data", adapter.ptDataJson);
            // The local note row whose "nid" matches is updated with the new pt_data before any
            // network call, so the local change holds even if the request never runs.
            DBSqliteManager.getCurrentSqlite(adapter.context).update(SQLiteData.NoteData(), noteAdd, "nid");

            //后台更新
            if (c_2.isNullOrEmpty(adapter.selectedNid) || !(Double.parseDouble(adapter.selectedNid) > 0)) {
                return;
            }
            User user = User.getCurrentUser();
            // A logged-out user keeps only the local change.
            if (!user.logined()) {
                return;
            }

            //发送请求
            final String sentNid = adapter.selectedNid;
            final String sentPtData = adapter.ptDataJson;
            okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
            formBuilder.add("user_id", user.user_id);
            formBuilder.add("access_token", user.access_token);
            formBuilder.add("nid", adapter.selectedNid);
            formBuilder.add("data", adapter.ptDataJson);
            // The built body and request are stored on the adapter as well as sent.
            adapter.requestBody = formBuilder.build();
            adapter.request = AppUtils2.buildApiRequest(new Request.Builder(), adapter.requestBody, "note_add_point");
            okhttp3.Call okHttpCall = OKHttpClientFactory.getAsyncHttpClient().newCall(adapter.request);
            // A failed request is ignored, leaving the local update in place and the popup open.
            HttpResponseCallback httpResponseCallback = new HttpResponseCallback<String>(new ResultCallback<String>() {
                @Override
                public void onReqFailed(String errorMsg) {
                }

                @Override
                public void onReqSuccess(String result) {
                    // An empty response is treated like a failure: no popup change and no
                    // broadcast.
                    if (c_2.isNullOrEmpty(result)) {
                        return;
                    }
                    JSONResult data = JSONCommonResult.fromJsonString(result);
                    // Only code 0 counts as success; a null parse result or any other code is
                    // ignored.
                    if (data != null && data.code == 0) {
                        //关闭弹窗
                        if (adapter.poiPopup != null && adapter.poiPopup.isShowing()) {
                            adapter.poiPopup.dismiss();
                        }
                        adapter.intent = new Intent();
                        adapter.intent.setAction("action_note_update_map");
                        // rowid is sent empty, so receivers are left to find the note by the nid
                        // extra.
                        adapter.intent.putExtra("rowid", "");
                        adapter.intent.putExtra("nid", sentNid);
                        adapter.intent.putExtra("pt_data", sentPtData);
                        LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(adapter.intent);
                    }

                }
            });
            //数据回调
            okHttpCall.enqueue(httpResponseCallback);
        }
    }
}
