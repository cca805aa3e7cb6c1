/*
 * Stand-in for AMap's PoiSearch (com.amap.api:search), whose searches go to the maker's place
 * service, which can't be had here. A search is handed on to the app server's own place search
 * (poi_search: keyword, region = the query's city when it is limited to it, and lat/lng of the
 * bound's centre, which orders the places by distance), as the signed-in user. The listener gets
 * the places on the main thread with AMap's code 1000, or none with 1804 (network or server
 * error). A place's id is its "lat,lng".
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.reflect.TypeToken;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils2;
import okhttp3.FormBody;
import okhttp3.Request;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String city;
        private boolean cityLimit;

        /** ctgr (the place type) is not searched by the app server. */
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.city = city;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        /** "all" asks AMap for the places' details too; the app server always sends them. */
        public void setExtensions(String extensions) {
        }
    }

    /** Searches near a centre. The app server orders by distance and has no radius. */
    public static class SearchBound {
        private final LatLonPoint center;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        User user = User.getCurrentUser();
        FormBody.Builder form = new FormBody.Builder()
                .add("user_id", String.valueOf(user.user_id))
                .add("access_token", String.valueOf(user.access_token))
                .add("keyword", query.query == null ? "" : query.query)
                .add("region", query.cityLimit && query.city != null ? query.city : "");
        if (bound != null) {
            form.add("lat", "" + bound.center.getLatitude()).add("lng", "" + bound.center.getLongitude());
        }
        Request request = AppUtils2.buildApiRequest(new Request.Builder(), form.build(), "poi_search");
        OKHttpClientFactory.getAsyncHttpClient().newCall(request).enqueue(new HttpResponseCallback<>(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String body) {
                JSONResult<List<AbroadPoi>> result = AppUtils2.fromJson(body, new TypeToken<JSONResult<List<AbroadPoi>>>() {}.getType());
                ArrayList<PoiItem> pois = new ArrayList<>();
                if (result == null || result.code != 0 || result.data == null) {
                    listener.onPoiSearched(new PoiResult(query, pois), 1804);
                    return;
                }
                for (AbroadPoi poi : result.data) {
                    LatLonPoint point = new LatLonPoint(poi.location.get("lat"), poi.location.get("lng"));
                    pois.add(new PoiItem(point.getLatitude() + "," + point.getLongitude(), point, poi.name, poi.address));
                }
                listener.onPoiSearched(new PoiResult(query, pois), 1000);
            }

            @Override
            public void onReqFailed(String error) {
                listener.onPoiSearched(new PoiResult(query, new ArrayList<>()), 1804);
            }
        }));
    }
}
