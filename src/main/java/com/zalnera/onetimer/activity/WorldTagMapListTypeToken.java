/*
 * Supplies to Gson a JSONResult whose data maps each key to a list of string-to-string maps. The
 * constructor argument is ignored.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.JSONResult;

import java.util.List;
import java.util.Map;

class WorldTagMapListTypeToken extends TypeToken<JSONResult<Map<String, List<Map<String, String>>>>> {
    WorldTagMapListTypeToken(ForceWorldTagsCallback tagsCallback) {
    }
}
