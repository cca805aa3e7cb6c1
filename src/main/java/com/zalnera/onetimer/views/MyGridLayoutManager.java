package com.zalnera.onetimer.views;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid of the emoji panels (the private chat's and the shared note's): a GridLayoutManager with
 * the given number of columns.
 */
public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
