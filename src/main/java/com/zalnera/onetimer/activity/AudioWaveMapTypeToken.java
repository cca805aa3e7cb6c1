/*
 * Captures Map<String, Object> as a runtime Type for parsing the waveform answer.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class AudioWaveMapTypeToken extends TypeToken<Map<String, Object>> {
	AudioWaveMapTypeToken(AudioWaveCallback callback) {}
}
