package com.zalnera.onetimer.model;

/**
 * One item's totals uploaded for a guest: name, total time and number of notes.
 */
public class ClientData {
    public String name;
    public long time;
    public int count;
}
