/*
 * Gson type token describing JSONResult<List<AbroadPoi>>, so a response body can be parsed into
 * typed AbroadPoi entries rather than raw maps.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.List;

class AbroadPoiListToken extends TypeToken<JSONResult<List<AbroadPoi>>> {
    AbroadPoiListToken(ResultCallback callback) {
    }
}
