package com.zalnera.onetimer.model;

/**
 * A user the current user follows.
 */
public class FollowedUser {
    public String user_id;
    public String nickname;
    public String gender;
    public String age_group;
    public String ncount;
}
