/*
 * Gson type token for JSONResult<List<StickyNote>>; the constructor keeps no reference to its
 * callback.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.StickyNote;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.List;

class StickyNoteListType extends TypeToken<JSONResult<List<StickyNote>>> {
   StickyNoteListType(ResultCallback callback) {
   }
}
