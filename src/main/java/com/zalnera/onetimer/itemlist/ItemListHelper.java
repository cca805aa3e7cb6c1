package com.zalnera.onetimer.itemlist;

/**
 * Currently declares no members, so nothing depends on it.
 */
public class ItemListHelper {
}
