/*
 * Gson type token for a plain Map<String, Object> without a JSONResult wrapper.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class MapTypeToken extends TypeToken<Map<String, Object>> {
   MapTypeToken() {
   }
}
