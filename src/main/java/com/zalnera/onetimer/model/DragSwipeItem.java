package com.zalnera.onetimer.model;

/**
 * A row of the item list: a section title (isPart) or an item.
 */
public class DragSwipeItem {
    public boolean isPart;
    public String tit;
    public Item items;
}
