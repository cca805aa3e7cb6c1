/*
 * Makes a `ViewPager` rebuild its pages after `notifyDataSetChanged()` by returning
 * `POSITION_NONE` for the next `getCount()` position queries, then falling back to the default
 * answer.
 */
package com.zalnera.onetimer.adapter;

import androidx.viewpager.widget.PagerAdapter;

public abstract class RefreshPagerAdapter extends PagerAdapter {

    private int pendingRefreshCount = 0;

    @Override
    public int getItemPosition(Object object) {
        if (pendingRefreshCount > 0) {
            pendingRefreshCount--;
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        pendingRefreshCount = getCount();
        super.notifyDataSetChanged();
    }
}
