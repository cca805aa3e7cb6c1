package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.ItemTag;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.List;

/**
 * Gson type token for a JSONResult holding a list of ItemTag, preserving the generic list type.
 */
class ItemEditTagListToken extends TypeToken<JSONResult<List<ItemTag>>> {
    ItemEditTagListToken(ResultCallback callback) {
    }
}
