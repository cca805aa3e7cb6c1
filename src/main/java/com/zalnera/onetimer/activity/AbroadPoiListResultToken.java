/*
 * Gson type token for a JSONResult holding a list of AbroadPoi; the subclass keeps the full
 * generic type readable at runtime despite erasure.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.List;

class AbroadPoiListResultToken extends TypeToken<JSONResult<List<AbroadPoi>>> {
    AbroadPoiListResultToken(ResultCallback callback) {
    }
}
