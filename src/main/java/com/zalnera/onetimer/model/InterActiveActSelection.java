package com.zalnera.onetimer.model;

/**
 * One option of a question, and the option chosen under it.
 */
public class InterActiveActSelection {
    public String name;
    public String selection;
}
