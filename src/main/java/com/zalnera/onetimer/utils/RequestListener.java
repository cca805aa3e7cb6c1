package com.zalnera.onetimer.utils;

/**
 * The same listener as ResultCallback, under the name some screens use.
 */
public interface RequestListener<T> extends ResultCallback<T> {
}
