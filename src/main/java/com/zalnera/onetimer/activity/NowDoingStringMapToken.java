/*
 * Gson type token for a JSONResult wrapping a string-to-string map.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;

import java.util.Map;

class NowDoingStringMapToken extends TypeToken<JSONResult<Map<String, String>>> {
    NowDoingStringMapToken(NowDoingActivity activity) {
    }
}
