/*
 * Handles the follow timeline reply for ForceWorldActivity. The body is parsed as a JSONResult
 * map, and its follow_timeline number is compared with the value saved in the activity's prefs. A
 * newer timeline makes dividerView visible and is stored; any other value hides the view. A failed
 * request, an empty body, a non-zero code or missing data changes nothing.
 */
package com.zalnera.onetimer.activity;

import android.content.SharedPreferences;
import android.view.View;

import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.Map;

import app.util.AppUtils2;

class ForceWorldTraceCallback implements ResultCallback {
    final ForceWorldActivity activity;

    ForceWorldTraceCallback(ForceWorldActivity forceWorldActivity) {
        activity = forceWorldActivity;
    }

    @Override
    public void onReqFailed(Object obj) {
    }

    @Override
    public void onReqSuccess(Object obj) {
        String s = (String) obj;
        if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(s)) {
            JSONResult<Map<String, Object>> jsonResult = AppUtils2.fromJson(s, new ForceWorldMapTypeToken(this).getType());
            if (jsonResult != null && jsonResult.code == 0 && jsonResult.data != null) {
                // The value is read as a double and cast to long, which drops any fraction; for
                // example, 12.0 becomes 12. A missing key counts as 0, so with nothing stored yet
                // the divider stays hidden.
                long followTimeline = ((Map) jsonResult.data).get("follow_timeline") != null ? (long) AppUtils2.getDouble((Map) jsonResult.data, "follow_timeline") : 0L;
                long localTimeline = activity.prefs.getLong("follow_timeline", 0L);
                // The stored value is moved forward only when newer, so the banner shows once for
                // each new timeline.
                if (followTimeline > localTimeline) {
                    activity.dividerView.setVisibility(View.VISIBLE);
                    SharedPreferences.Editor editor = activity.prefs.edit();
                    editor.putLong("follow_timeline", followTimeline);
                    editor.apply();
                } else {
                    activity.dividerView.setVisibility(View.GONE);
                }
            }
        }
    }
}
