package com.zalnera.onetimer.model;

import java.util.List;

/**
 * A table of the local database: its name and its columns in order.
 */
public class DatafieldBean {
    public String table;
    public List<String> listfield;
}
