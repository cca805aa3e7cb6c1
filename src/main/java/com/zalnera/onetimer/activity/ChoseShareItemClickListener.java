/*
 * Toggles the tapped row's item_rowid, as a string, in the activity's selectedIds, then refreshes
 * the adapter and the confirm button so both reflect the new selection. A second tap on the same
 * row removes what the first tap added.
 */
package com.zalnera.onetimer.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ChoseShareItemClickListener implements AdapterView.OnItemClickListener {

    final ChoseShareActivity activity;

    ChoseShareItemClickListener(ChoseShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter id is used as the index into items; ids below zero are ignored.
        int id_cn = (int) id;
        if (id_cn > -1) {
            if(this.activity.selectedIds != null && this.activity.selectedIds.size() > 0) {
                // check stays -1 unless a match is found; e.g. with selectedIds ["4","7"] and a
                // row whose item_rowid is "7", check becomes 1 and that entry is removed.
                int check = -1;
                for (int j = 0; j < this.activity.selectedIds.size(); j++) {
                    if (this.activity.selectedIds.get(j).equals(this.activity.items.get(id_cn).get("item_rowid").toString())) {
                        check = j;
                        break;
                    }
                }
                if(check == -1) {
                    this.activity.selectedIds.add(this.activity.items.get(id_cn).get("item_rowid").toString());
                } else {
                    // check is an int, so this removes by position, not by value.
                    this.activity.selectedIds.remove(check);
                }

            } else {
                // The list is created on first use; being empty, it needs no duplicate scan before
                // the add.
                if(this.activity.selectedIds == null) this.activity.selectedIds = new ArrayList<>();
                this.activity.selectedIds.add(this.activity.items.get(id_cn).get("item_rowid").toString());
            }
            this.activity.adapter.notifyDataSetChanged();
            this.activity.updateConfirmButton();
        }
    }
}
