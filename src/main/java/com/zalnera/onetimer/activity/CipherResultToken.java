/*
 * Gson type token for a JSONResult wrapping a single CipHer, keeping its generic type at runtime.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.CipHer;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

class CipherResultToken extends TypeToken<JSONResult<CipHer>> {
    CipherResultToken(ResultCallback callback) {
    }
}
