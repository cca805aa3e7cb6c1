/*
 * Gson type token for a plain string-to-object map.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ItemNoteMapTypeToken extends TypeToken<Map<String, Object>> {
    ItemNoteMapTypeToken(ItemNoteActivity.NoteListAdapter callback) {
    }
}
