/*
 * Supplies JSONResult<List<ItemNote>> to Gson through getType(). The activity argument is not
 * stored.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.ItemNote;
import com.zalnera.onetimer.model.JSONResult;

import java.util.List;

class ItemNoteListTypeToken extends TypeToken<JSONResult<List<ItemNote>>> {
    ItemNoteListTypeToken(ItemNoteActivity activity) {
    }
}
