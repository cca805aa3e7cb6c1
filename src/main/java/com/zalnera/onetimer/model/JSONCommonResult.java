package com.zalnera.onetimer.model;

import com.google.gson.Gson;

/**
 * Reads a server reply whose data needs no particular type.
 */
public class JSONCommonResult {
    /** The reply, or null when the text is not one. */
    public static JSONResult<Object> fromJsonString(String json) {
        try {
            return new Gson().fromJson(json, JSONResult.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
