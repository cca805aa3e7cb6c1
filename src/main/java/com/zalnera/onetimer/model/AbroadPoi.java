package com.zalnera.onetimer.model;

import java.util.Map;

/**
 * A place from the server's poi search replies; location holds "lat" and "lng".
 */
public class AbroadPoi {
    public String name;
    public String address;
    public String province;
    public String city;
    public String district;
    public Map<String, Double> location;
}
