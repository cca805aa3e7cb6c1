/*
 * Supplies JSONResult<List<ItemNote>> to Gson through getType(), the same type as
 * ItemNoteActivityListTypeToken. The activity argument is ignored.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.ItemNote;
import com.zalnera.onetimer.model.JSONResult;

import java.util.List;

class ItemNoteActivityListTypeToken2 extends TypeToken<JSONResult<List<ItemNote>>> {
    ItemNoteActivityListTypeToken2(ItemNoteActivity activity) {
    }
}
