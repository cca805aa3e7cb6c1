/*
 * Hostname, port and password that User.fillWithMap parses from the im entry.
 */
package com.zalnera.onetimer.model;

public class UserIM {
    public String hostname;
    public int port;
    public String password;
}
