/*
 * Gson type token for JSONResult<List<AbroadPoi>>, used to deserialize a place list response with
 * its generic element type kept.
 */
package com.zalnera.onetimer.adapter;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.List;

class PoiListTypeToken extends TypeToken<JSONResult<List<AbroadPoi>>> {
    PoiListTypeToken(ResultCallback th) {}
}
