/*
 * Supplies the generic type JSONResult<List<AbroadPoi>> to Gson through getType(). The constructor
 * keeps nothing from its callback argument.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.JSONResult;

import java.util.List;
import com.zalnera.onetimer.utils.ResultCallback;

class AbroadPoiListTypeToken extends TypeToken<JSONResult<List<AbroadPoi>>> {
    AbroadPoiListTypeToken(ResultCallback callback) {
    }
}
