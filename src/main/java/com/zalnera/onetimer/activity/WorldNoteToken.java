/*
 * Captures JSONResult<WorldNote> as a runtime Type so Gson can parse one world note.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.WorldNote;

class WorldNoteToken extends TypeToken<JSONResult<WorldNote>> {
	WorldNoteToken(ItemNoteInfoCallback callback) {
	}
}
