/*
 * Gson type token for JSONResult<Item>; the constructor keeps nothing from its callback argument.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

class ItemResultType extends TypeToken<JSONResult<Item>> {
   ItemResultType(ResultCallback callback) {
   }
}
