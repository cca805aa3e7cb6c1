/*
 * Holds two public strings for a poster cover's large and small photo.
 */
package com.zalnera.onetimer.model;

/**
 * 海报封面
 */

public class PosterCover {
    public String photo_large;
    public String photo_small;
}
