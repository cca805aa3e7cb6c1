/*
 * Captures JSONResult<List<WorldNote>> as a runtime Type so Gson can parse a list of world notes
 * from a request answer.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.WorldNote;
import com.zalnera.onetimer.utils.IReqCallback;

import java.util.List;

class WorldNoteListToken extends TypeToken<JSONResult<List<WorldNote>>> {
	WorldNoteListToken(IReqCallback callback) {}
}
