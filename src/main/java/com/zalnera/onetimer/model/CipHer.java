package com.zalnera.onetimer.model;

import java.io.Serializable;

/**
 * The invitation of a shared item as the server answers it.
 */
public class CipHer implements Serializable {
    public int share_type;
    public String code;
    public String cipher;
    public String name;
}
