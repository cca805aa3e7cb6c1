/*
 * Handles the poster cover list response: a non-empty JSON body is parsed as a JSONResult, and
 * posterCovers is replaced only when code is 0 and data is present. The adapter is refreshed after
 * any non-empty body, even when parsing fails, so the grid redraws from the list it already holds.
 * A failed request or an empty body changes nothing.
 */
package com.zalnera.onetimer.activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.lang.reflect.Type;
import java.util.List;

class ShareCardResponseHandler implements ResultCallback {
    final ShareCardActivity activity;

    ShareCardResponseHandler(ShareCardActivity activity) {
        this.activity = activity;
    }

    public void onReqFailed(Object errorString) {
    }

    public void onReqSuccess(Object resultCovers) {
        String json = (String) resultCovers;
        if (!c_2.isNullOrEmpty(json)) {
            try {
                Type type = new PosterCoverListToken(this).getType();
                JSONResult result = new Gson().fromJson(json, type);
                if (!(result == null || result.code != 0 || result.data == null)) {
                    activity.posterCovers = (List) result.data;
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            activity.posterAdapter.notifyDataSetChanged();
        }
    }
}
