package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.itemlist.ItemListHelper;

import java.util.List;

/**
 * Carries the generic type of an ItemListHelper list for Gson.
 */
class CommentTypeList extends TypeToken<List<ItemListHelper>> {
   CommentTypeList(SharedItemNoteActivity.SharedItemNoteScrollHelper scrollHelper) {
   }
}
