/*
 * Applies one poi_abroad_search reply to MapClockInActivity's fields and views: the list,
 * selection, empty text, toast and scroll position are updated together.
 */
package com.zalnera.onetimer.activity;

import android.view.View;
import android.widget.Toast;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Statics;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.utils.RequestListener;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils2;

/**
 * The poi_abroad_search reply of MapClockInActivity: the places replace the abroad list with the
 * first one selected; no place (20000) shows the empty text; 5 says the service is unavailable.
 */
class AbroadSearchCallback implements RequestListener<String> {
    /**
     * The activity whose abroad list, index, empty view, adapter and list view this reply writes.
     */
    private final MapClockInActivity activity;

    AbroadSearchCallback(MapClockInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReqSuccess(String result) {
        // An empty reply leaves the current list untouched.
        if (Statics.emptyString(result)) {
            return;
        }
        JSONResult<List<AbroadPoi>> jsonResult = AppUtils2.fromJson(result, new AbroadPoiListResultToken(this).getType());
        // An unparseable reply is ignored as well.
        if (jsonResult == null) {
            return;
        }
        // Any code other than 0, or a missing data field, replaces the list with an empty one, so
        // codes 20000 and 5 also clear it.
        activity.abroadPois = jsonResult.code == 0 && jsonResult.data != null ? jsonResult.data : new ArrayList<>();
        activity.selectedAbroadIndex = 0;
        // Only 20000 shows the empty text. For code 5 the list is cleared, the empty text stays
        // hidden and a toast explains.
        activity.emptyView.setVisibility(jsonResult.code == 20000 ? View.VISIBLE : View.GONE);
        if (jsonResult.code == 5) {
            Toast.makeText(activity, activity.getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
        }
        activity.adapter.notifyDataSetChanged();
        // The list is scrolled back to the top only when there is at least one place.
        if (activity.abroadPois.size() > 0) {
            activity.listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onReqFailed(String errString) {
    }
}
