/*
 * Gson type token for a bare List<ItemListHelper>, with no JSONResult wrapper; the callback
 * argument is not stored.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.itemlist.ItemListHelper;

import java.util.List;
import com.zalnera.onetimer.utils.ResultCallback;

class CommentTypeList extends TypeToken<List<ItemListHelper>> {
   CommentTypeList(ResultCallback callback) {
   }
}
