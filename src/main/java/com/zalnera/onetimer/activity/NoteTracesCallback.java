/*
 * Builds the activity's map state in three steps. The reply's data list is stored as traceList,
 * then each trace's data string is parsed and appended to pointList, and then each point becomes a
 * LatLng in latLngList before the line is drawn. Every step writes into lists that
 * NoteTraceActivity owns.
 */
package com.zalnera.onetimer.activity;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.RequestListener;

import java.util.List;
import java.util.Map;

import app.util.AppUtils2;

/**
 * The note_traces reply of NoteTraceActivity: each trace's data is the JSON list of its points
 * ({lat, lng}, as the timing recorded them). All points are drawn as one line, and the camera
 * moves to where the record started.
 */
class NoteTracesCallback implements RequestListener<String> {
    private final NoteTraceActivity activity;

    NoteTracesCallback(NoteTraceActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onReqSuccess(String result) {
        JSONResult<Object> jsonResult = JSONCommonResult.fromJsonString(result);
        // A null parse, a non-zero code or missing data leaves the map untouched, and onReqFailed
        // is likewise empty.
        if (jsonResult == null || jsonResult.code != 0 || jsonResult.data == null) {
            return;
        }
        activity.traceList = (List<Map<String, Object>>) jsonResult.data;
        for (Map<String, Object> trace : activity.traceList) {
            // A trace with no data or an empty data string is skipped and not parsed.
            if (trace.get("data") != null && !c_2.isNullOrEmpty(trace.get("data").toString())) {
                List<Map<String, Double>> points = AppUtils2.fromJson(trace.get("data").toString(), new TypeToken<List<Map<String, Double>>>() {}.getType());
                activity.pointList.addAll(points);
            }
        }
        for (Map<String, Double> point : activity.pointList) {
            // Each point map must hold both lat and lng, whose Double values are unboxed into the
            // LatLng.
            activity.latLngList.add(new LatLng(point.get("lat"), point.get("lng")));
        }
        // With no points, nothing is drawn and the camera stays put. Otherwise the line is 4 dp
        // wide in the theme colour.
        if (activity.latLngList.size() > 0) {
            activity.aMap.addPolyline(new PolylineOptions().addAll(activity.latLngList).width(c_2.dpToPx(activity, 4))
                    .color(ContextCompat.getColor(activity, R.color.fg_theme_color)));
            activity.aMap.moveCamera(CameraUpdateFactory.changeLatLng(activity.latLngList.get(0)));
        }
    }

    @Override
    public void onReqFailed(String errString) {
    }
}
