package com.zalnera.onetimer.model;

/**
 * A member of a shared item.
 */
public class ItemMember {
    public String user_id;
    public String nickname;
    public String gender;
    public String age_group;
    public String ncount;
}
