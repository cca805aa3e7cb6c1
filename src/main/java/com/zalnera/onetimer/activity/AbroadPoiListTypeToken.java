package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.JSONResult;

import java.util.List;

/**
 * Gson type token for a list of AbroadPoi; the constructor argument is ignored.
 */
class AbroadPoiListTypeToken extends TypeToken<JSONResult<List<AbroadPoi>>> {
    AbroadPoiListTypeToken(SharedItemNoteAbroadLoader sharedItemNoteAbroadLoader) {
    }
}
