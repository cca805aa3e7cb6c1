package com.zalnera.onetimer.model;

/**
 * The place of a note, kept as JSON in the note's pt_data.
 */
public class MapAddress {
    public int type;
    public String name;
    public String address;
    public String province;
    public String city;
    public String district;
    public String lat;
    public String lng;
    public double distance;
}
