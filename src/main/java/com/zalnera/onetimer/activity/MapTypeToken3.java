package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson type token for a plain String-to-Object map. The constructor argument is ignored.
 */
class MapTypeToken3 extends TypeToken<Map<String, Object>> {
    MapTypeToken3(ItemNoteWaveResponseHandler itemNoteWaveResponseHandler) {
    }
}
