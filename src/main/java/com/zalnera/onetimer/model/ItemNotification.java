package com.zalnera.onetimer.model;

/**
 * A reminder of an item, a row of the ItemNotification table.
 */
public class ItemNotification {
    public String rowid;
    public String item_rowid;
    public String identifier;
    public int period;
    public int month;
    public int weekday;
    public int day;
    public int hour;
    public int minute;
    public String sound;
}
