package com.zalnera.onetimer.itemlist;

/**
 * One user who liked a shared note, as Gson reads it from the answer's like_users.
 */
public class ItemListHelper {
    public String uid;
}
