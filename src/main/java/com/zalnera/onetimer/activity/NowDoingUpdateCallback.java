/*
 * Handles the reply to the app update check. The body is parsed with Gson into an AppUpdate. When
 * ComMethod.isHigherVersion reports its version as newer than the activity's versionName,
 * InteractiveActivity is started with act 6 plus the update's description and url. A failed
 * request, an empty body or a JSON parse error shows nothing; a parse error only prints a stack
 * trace.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.AppUpdate;
import com.zalnera.onetimer.utils.ResultCallback;

import java.lang.reflect.Type;

class NowDoingUpdateCallback implements ResultCallback {
    final NowDoingActivity activity;

    NowDoingUpdateCallback(NowDoingActivity nowDoingActivity) {
        activity = nowDoingActivity;
    }

    @Override
    public void onReqFailed(Object obj) {
    }

    @Override
    public void onReqSuccess(Object obj) {
        String s = (String) obj;
        if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(s))
            try {
                Type type = (new AppUpdateTypeToken(this)).getType();
                AppUpdate appUpdate = (new Gson()).fromJson(s, type);
                // The installed versionName is passed first and the server's version second.
                if (appUpdate != null && ComMethod.isHigherVersion(activity.versionName, appUpdate.version)) {
                    Intent intent = new Intent(activity, InteractiveActivity.class);
                    intent.putExtra("act", 6);
                    intent.putExtra("content", appUpdate.description);
                    intent.putExtra("url", appUpdate.url);
                    activity.startActivity(intent);
                }
            } catch (JsonParseException jsonParseException) {
                jsonParseException.printStackTrace();
            }
    }
}
