/*
 * Handles the reply to a client id request. The JSON body is parsed as a JSONResult. When the code
 * is 0 and data is present, the returned client_id and the device info string given at
 * construction are written into the activity's devicePrefs. A failed request, an empty body or a
 * parse error leaves the preferences unchanged; a parse error only prints a stack trace.
 */
package com.zalnera.onetimer.activity;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.lang.reflect.Type;
import java.util.Map;

class ClientIdCallback implements ResultCallback {
    final NowDoingActivity activity;

    ClientIdCallback(NowDoingActivity nowDoingActivity, String s) {
        activity = nowDoingActivity;
        deviceInfo = s;
    }
    final String deviceInfo;
    @Override
    public void onReqFailed(Object obj) {
    }

    @Override
    public void onReqSuccess(Object obj) {
        String s = (String) obj;
        if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(s))
            try {
                Type type = (new ClientIdResultToken(this)).getType();
                JSONResult jsonResult = (JSONResult)(new Gson()).fromJson(s, type);
                // Code 0 marks success. Data is read as a map, so a missing client_id key gives
                // null from the map, and that null is what gets passed to putString.
                if (jsonResult != null && jsonResult.code == 0 && jsonResult.data != null) {
                    SharedPreferences.Editor editor = activity.devicePrefs.edit();
                    editor.putString("client_id", (String)((Map) jsonResult.data).get("client_id"));
                    editor.putString("device_info", deviceInfo);
                    editor.apply();
                }
            } catch (JsonParseException jsonParseException) {
                jsonParseException.printStackTrace();
            }
    }
}
