package com.zalnera.onetimer.adapter;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Captures the generic type Map of String to Object for Gson; the argument is ignored.
 */
class MapTypeToken extends TypeToken<Map<String, Object>> {
    MapTypeToken(WorldNoteAdapter.MapTypeHolder th) {}
}
