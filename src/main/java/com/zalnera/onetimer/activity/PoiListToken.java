/*
 * Captures JSONResult<List<AbroadPoi>> as a runtime Type so Gson can parse a POI list answer.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.JSONResult;

import java.util.List;

class PoiListToken extends TypeToken<JSONResult<List<AbroadPoi>>> {
	PoiListToken(ItemNoteActivity callback) {
	}
}
