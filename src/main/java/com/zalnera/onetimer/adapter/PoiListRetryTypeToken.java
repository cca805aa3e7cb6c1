/*
 * Gson type token for JSONResult<List<AbroadPoi>>, so a list of places in a result wrapper
 * deserializes with its element type kept.
 */
package com.zalnera.onetimer.adapter;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.List;

class PoiListRetryTypeToken extends TypeToken<JSONResult<List<AbroadPoi>>> {
    PoiListRetryTypeToken(ResultCallback th) {}
}
