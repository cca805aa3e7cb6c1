/*
 * Resets the place search when the user switches tabs. It records the new tab index, clears the
 * results and the search text, hides the list footer and refreshes the list. Tab 1 then shows the
 * empty hint, while every other tab hides it.
 */
package com.zalnera.onetimer.adapter;

import android.view.View;

import com.flyco.tablayout.listener.OnTabSelectListener;

class TabSelectListener implements OnTabSelectListener {
    final WorldNoteAdapter adapter;

    TabSelectListener(WorldNoteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onTabSelect(int position) {
        adapter.tabIndex = position;
        // Results are cleared and the list refreshed so that places found under the old tab never
        // show under the new one.
        adapter.poiResults.clear();
        adapter.searchInput.setText("");
        adapter.footerView.setVisibility(View.GONE);
        adapter.poiAdapter.notifyDataSetChanged();
        //移除清空数据
        if (position == 1) {
            adapter.emptyHint.setVisibility(View.VISIBLE);
        } else {
            adapter.emptyHint.setVisibility(View.GONE);
            if (null != adapter.poiResults) {
                adapter.poiResults.clear();
            }
        }
    }

    @Override
    public void onTabReselect(int position) {
    }
}
