package com.zalnera.onetimer.model;

/**
 * A photo of the device's album: its path and size.
 */
public class AlbumPhoto {
    public String path;
    public double size;
}
