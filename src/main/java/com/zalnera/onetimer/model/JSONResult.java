package com.zalnera.onetimer.model;

import java.util.Map;

/**
 * A server reply: {code, data, info}; code 0 means success.
 */
public class JSONResult<T> {
    public int code;
    public T data;
    public Map<String, Object> info;
}
