package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.WorldNote;

import java.util.List;

/**
 * Gson type token for a result holding a list of WorldNote; the loader argument is unused.
 */
class WorldNoteListType extends TypeToken<JSONResult<List<WorldNote>>> {
  WorldNoteListType(ItemActivity.ItemListLoader loader) {
  }
}
