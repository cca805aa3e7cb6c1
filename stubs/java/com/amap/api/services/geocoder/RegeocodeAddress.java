/*
 * Stand-in for AMap's RegeocodeAddress (com.amap.api:search): a point's address and the places
 * nearby.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final String formatAddress;
    private final List<PoiItem> pois;

    RegeocodeAddress(String formatAddress, List<PoiItem> pois) {
        this.formatAddress = formatAddress;
        this.pois = pois;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
