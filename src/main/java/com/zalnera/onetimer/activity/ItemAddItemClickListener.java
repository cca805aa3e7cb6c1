/*
 * Opens ItemEditActivity for the tapped row, passing the row's "id" value as the tag_id extra.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ItemAddItemClickListener implements AdapterView.OnItemClickListener {

    final ItemAddActivity activity;

    ItemAddItemClickListener(ItemAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public
    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int id_cn = (int)id;
        // Negative adapter ids are skipped; others index directly into items.
        if(id_cn > -1) {
            Intent intent = new Intent(this.activity, ItemEditActivity.class);
            // The cast requires the stored "id" to be a String, or it throws ClassCastException.
            intent.putExtra("tag_id", (String) this.activity.items.get(id_cn).get("id"));
            this.activity.startActivity(intent);
        }
    }
}
