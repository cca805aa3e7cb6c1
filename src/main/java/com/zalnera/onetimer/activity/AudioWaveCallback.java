/*
 * Handles the answer of a waveform request for ItemNoteEditActivity. The JSON body is parsed into
 * a map, and its "left" list becomes the activity's waveValues. A fresh AudioWaveView drawn from
 * those values then replaces whatever the wave container held. A failed request changes nothing.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.JsonParseException;
import com.zalnera.onetimer.views.AudioWaveView;

import java.util.List;
import java.util.Map;

import app.util.AppUtils2;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.utils.ResultCallback;

class AudioWaveCallback implements ResultCallback {
	private final ItemNoteEditActivity activity;

	AudioWaveCallback(ItemNoteEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReqFailed(Object responseObj) {
	}

	@Override
	public void onReqSuccess(Object responseObj) {
		String responseStr = (String) responseObj;
		// An empty, "null" or unparsable response leaves the old waveform.
		if (!c_2.isNullOrEmpty(responseStr)) {
			Map<String, Object> resultMap;
			try {
				// The Type from AudioWaveMapTypeToken tells the parser to build a Map<String,
				// Object> rather than a raw object.
				resultMap = AppUtils2.fromJson(responseStr, new AudioWaveMapTypeToken(this).getType());
			} catch (JsonParseException e) {
				return;
			}
			if (resultMap == null) {
				return;
			}
			// Old views are removed before the new one is added, so a repeated answer does not
			// stack a second waveform.
			activity.waveContainer.removeAllViews();
			activity.waveValues = (List<Double>) resultMap.get("left");
			activity.waveView = new AudioWaveView(activity);
			if (activity.itemNote.play_time > 0) {
				// The start fraction is play_time over duration times 1000: play_time 3000 with
				// duration 6 gives 3000 / 6000 = 0.5.
				activity.waveView.addData(activity.waveValues, (float) activity.itemNote.play_time / (Float.valueOf(activity.itemNote.duration) * 1000));
			} else {
				activity.waveView.addData(activity.waveValues, 0.0F);
			}
			activity.waveContainer.addView(activity.waveView);
		}
	}
}
