package com.zalnera.onetimer.model;

/**
 * The server's newest app version, with its description and download url.
 */
public class AppUpdate {
    public String version;
    public String description;
    public String url;
}
