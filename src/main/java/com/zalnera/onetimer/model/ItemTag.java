package com.zalnera.onetimer.model;

/**
 * An item template: tag, name, preset time and place type.
 */
public class ItemTag {
    public String tag_id;
    public String name;
    public String time;
    public String pt_type;
}
