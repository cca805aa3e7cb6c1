package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.ItemNote;
import com.zalnera.onetimer.model.JSONResult;

/**
 * Gson type token for a result holding one ItemNote; the activity argument is unused.
 */
class ItemNoteType extends TypeToken<JSONResult<ItemNote>> {
  ItemNoteType(ItemNoteActivity activity) {
  }
}
