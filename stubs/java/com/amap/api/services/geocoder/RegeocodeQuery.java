/*
 * Stand-in for AMap's RegeocodeQuery (com.amap.api:search): the point to describe.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    /** radius and latLonType (GeocodeSearch.AMAP) are not used by the app server's place search. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    /** "all" asks AMap for the nearby places too; the stand-in always lists them. */
    public void setExtensions(String extensions) {
    }
}
