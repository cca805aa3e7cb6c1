/*
 * Gson type token for a string-to-object map, used for nested map values.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ItemNoteNestedMapToken extends TypeToken<Map<String, Object>> {
    ItemNoteNestedMapToken(ItemNoteActivity.NoteListAdapter.NoteItemClickListener callback) {
    }
}
