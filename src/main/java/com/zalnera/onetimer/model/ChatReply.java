package com.zalnera.onetimer.model;

/**
 * Counts of messages received (r_count) and sent (s_count) between two users.
 */
public class ChatReply {
    public String r_count;
    public String s_count;
}
