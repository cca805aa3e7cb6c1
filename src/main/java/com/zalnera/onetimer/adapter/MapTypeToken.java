/*
 * Gson type token for a plain Map<String, Object>, keeping its generic key and value types.
 */
package com.zalnera.onetimer.adapter;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.Map;

class MapTypeToken extends TypeToken<Map<String, Object>> {
    MapTypeToken(ResultCallback th) {}
}
