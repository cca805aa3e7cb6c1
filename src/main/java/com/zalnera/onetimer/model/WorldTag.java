/*
 * Pairs a tag_id with a name, both kept as strings.
 */
package com.zalnera.onetimer.model;

public class WorldTag {
    public String tag_id;
    public String name;
}
