/*
 * Captures the generic type JSONResult<List<AbroadPoi>> so that getType() hands Gson the full
 * nested type to parse into.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.JSONResult;

import java.util.List;

class AbroadPoiListToken2 extends TypeToken<JSONResult<List<AbroadPoi>>> {
	AbroadPoiListToken2(ItemNoteActivity callback) {
	}
}
