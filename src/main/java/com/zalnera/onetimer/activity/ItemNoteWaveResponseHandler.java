package com.zalnera.onetimer.activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.onetimer.views.AudioWaveView;

import java.util.List;
import java.util.Map;

/**
 * Turns the waveform JSON into a new AudioWaveView and uses it to replace the children of
 * waveContainer.
 */
class ItemNoteWaveResponseHandler implements ResultCallback {
    final ItemNoteInfoCallback adapter;

    ItemNoteWaveResponseHandler(ItemNoteInfoCallback adapter) {
        this.adapter = adapter;
    }

    public void onReqFailed(Object errorString) {
    }

    public void onReqSuccess(Object resultMap) {
        String json = (String) resultMap;
        // An empty response leaves the existing view in place.
        if (!c_2.isNullOrEmpty(json)) {
            Map<String, Object> resultMapV2;
            try {
                resultMapV2 = (Map) new Gson().fromJson(json, new ItemNoteWaveMapTypeToken(this).getType());
            } catch (JsonParseException e) {
                return; // an unparsable response leaves the existing view in place
            }
            adapter.activity.waveContainer.removeAllViews();
            // The samples are read from the "left" key and stored back on the note, so they are
            // kept with the note.
            adapter.activity.waveData = (List) resultMapV2.get("left");
            adapter.activity.note.waveform_arr = adapter.activity.waveData;
            adapter.activity.waveView = new AudioWaveView(adapter.activity);
            // The initial progress is play_time divided by duration times 1000. For example, 1500
            // with a duration of "3" gives 0.5. A play_time of 0 or less starts at 0.
            if (adapter.activity.note.play_time > 0) {
                adapter.activity.waveView.addData(adapter.activity.waveData, ((float) adapter.activity.note.play_time) / (Float.valueOf(adapter.activity.note.duration) * 1000.0f));
            } else {
                adapter.activity.waveView.addData(adapter.activity.waveData, 0.0f);
            }
            adapter.activity.waveContainer.addView(adapter.activity.waveView);
        }
    }
}
