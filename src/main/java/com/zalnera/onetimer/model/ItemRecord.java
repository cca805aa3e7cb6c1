package com.zalnera.onetimer.model;

/**
 * Height and top of a list row, kept to work out the scroll position.
 */
public class ItemRecord {
    public int height;
    public int top;
}
