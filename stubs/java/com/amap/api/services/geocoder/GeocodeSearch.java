/*
 * Stand-in for AMap's GeocodeSearch (com.amap.api:search), whose lookups go to the maker's
 * servers, which can't be had here. Describing a point asks the stand-in PoiSearch for the places
 * nearest to it (the app server's poi_search); the address is the nearest place's, and the
 * places are the nearby ones. The listener gets them with the place search's code.
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        PoiSearch nearby = new PoiSearch(context, new PoiSearch.Query("", "", ""));
        nearby.setBound(new PoiSearch.SearchBound(query.getPoint(), 0));
        OnGeocodeSearchListener answer = listener;
        nearby.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                List<PoiItem> pois = result.getPois();
                answer.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(pois.isEmpty() ? "" : pois.get(0).getSnippet(), pois)), rCode);
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode) {
            }
        });
        nearby.searchPOIAsyn();
    }
}
