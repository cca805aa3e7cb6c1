/*
 * Captures JSONResult<List<WorldNote>> as a runtime Type so Gson can parse the user's list of
 * world notes.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.WorldNote;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.List;

class UserNoteWorldListToken extends TypeToken<JSONResult<List<WorldNote>>> {
	UserNoteWorldListToken(ResultCallback callback) {
	}
}
