/*
 * Gson type token for a JSONResult whose payload is a string-to-string map.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;

import java.util.Map;

class ClientIdResultToken extends TypeToken<JSONResult<Map<String, String>>> {
    ClientIdResultToken(ClientIdCallback clientIdCallback) {
    }
}
