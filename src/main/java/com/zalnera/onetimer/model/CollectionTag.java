package com.zalnera.onetimer.model;

/**
 * A tag the user follows.
 */
public class CollectionTag {
    public String tag_name;
}
