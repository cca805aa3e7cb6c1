package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.SharedComment;

/**
 * Gson type token for a result holding one SharedComment; the loader argument is unused.
 */
class SharedCommentType extends TypeToken<JSONResult<SharedComment>> {
    SharedCommentType(SharedItemNoteActivity.SharedItemNoteLoader loader) {
    }
}
