package com.zalnera.onetimer.model;

/**
 * The new place of an item, sent to the server after a drag.
 */
public class ItemSort {
    public String item_id;
    public int sort;
    public int arch;
}
