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
    final ItemNoteInfoCallback callback;

    ItemNoteWaveResponseHandler(ItemNoteInfoCallback callback) {
        this.callback = callback;
    }

    public void onReqFailed(Object errorString) {
    }

    public void onReqSuccess(Object response) {
        String json = (String) response;
        // An empty response leaves the existing view in place.
        if (!c_2.isNullOrEmpty(json)) {
            Map<String, Object> resultMap;
            try {
                resultMap = new Gson().fromJson(json, new ItemNoteWaveMapTypeToken(this).getType());
            } catch (JsonParseException e) {
                return; // an unparsable response leaves the existing view in place
            }
            callback.activity.waveContainer.removeAllViews();
            // The samples are read from the "left" key and stored back on the note, so they are
            // kept with the note.
            callback.activity.waveData = (List) resultMap.get("left");
            callback.activity.note.waveform_arr = callback.activity.waveData;
            callback.activity.waveView = new AudioWaveView(callback.activity);
            // The initial progress is play_time divided by duration times 1000. For example, 1500
            // with a duration of "3" gives 0.5. A play_time of 0 or less starts at 0.
            if (callback.activity.note.play_time > 0) {
                callback.activity.waveView.addData(callback.activity.waveData, ((float) callback.activity.note.play_time) / (Float.valueOf(callback.activity.note.duration) * 1000.0f));
            } else {
                callback.activity.waveView.addData(callback.activity.waveData, 0.0f);
            }
            callback.activity.waveContainer.addView(callback.activity.waveView);
        }
    }
}
