/*
 * Gson type token for a result whose data is a list of WorldNote; its loader argument goes unused.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.WorldNote;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.List;

class WorldNoteListType extends TypeToken<JSONResult<List<WorldNote>>> {
  WorldNoteListType(ResultCallback loader) {
  }
}
