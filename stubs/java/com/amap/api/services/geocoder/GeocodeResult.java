/*
 * Stand-in for AMap's GeocodeResult (com.amap.api:search): the app searches no address by name,
 * so no result of that kind is ever made.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
