/*
 * Gson type token for a JSONResult holding a list of CollectionTag, keeping the generic list type
 * at runtime.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.CollectionTag;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.List;

class UserCollectionTagListToken extends TypeToken<JSONResult<List<CollectionTag>>> {
    UserCollectionTagListToken(ResultCallback callback) {
    }
}
