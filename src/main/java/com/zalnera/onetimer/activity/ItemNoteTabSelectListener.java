/*
 * Resets the note info screen's point-of-interest search whenever a tab is selected: it records
 * the tab as searchType, empties the results and the input, hides the create footer and refreshes
 * the list.
 */
package com.zalnera.onetimer.activity;

import android.view.View;

import com.flyco.tablayout.listener.OnTabSelectListener;

class ItemNoteTabSelectListener implements OnTabSelectListener {
    final ItemNoteInfoActivity activity;
    ItemNoteTabSelectListener(ItemNoteInfoActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onTabSelect(int position) {

            activity.searchType = position;

            activity.poiList.clear();
            activity.searchInput.setText("");
            activity.createPoiFooter.setVisibility(View.GONE);
            activity.poiAdapter.notifyDataSetChanged();

            // Tab 1 shows the search hint; every other tab hides it.
            if (position == 1) {
                activity.searchHintText.setVisibility(View.VISIBLE);
            } else {
                activity.searchHintText.setVisibility(View.GONE);
                if(activity.poiList != null)
                    activity.poiList.clear();
            }

    }

    @Override
    public void onTabReselect(int position) {

    }
}
