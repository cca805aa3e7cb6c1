package com.zalnera.onetimer.model;

/**
 * An uploaded chat photo or audio as the server answers it.
 */
public class ChatMedia {
    public String url;
    public String thumb;
    public String scale;
    public String duration;
}
