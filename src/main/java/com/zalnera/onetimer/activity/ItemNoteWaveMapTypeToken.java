/*
 * Gson type token capturing Map<String, Object>, so fromJson keeps the generic map type.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ItemNoteWaveMapTypeToken extends TypeToken<Map<String, Object>> {
    ItemNoteWaveMapTypeToken(ItemNoteWaveResponseHandler itemNoteWaveResponseHandler) {
    }
}
