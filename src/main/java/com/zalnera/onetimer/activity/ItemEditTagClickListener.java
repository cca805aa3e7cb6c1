/*
 * Applies a tapped tag suggestion to ItemEditActivity: it stores the tag id, name and preset
 * settings, fills the input with the name, and clears the suggestion list and its footer.
 */
package com.zalnera.onetimer.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalnera.onetimer.model.ItemTag;

class ItemEditTagClickListener implements AdapterView.OnItemClickListener {

    final ItemEditActivity activity;

    ItemEditTagClickListener(ItemEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int id_cn = (int) id;
        if (id_cn > -1) {
            ItemTag itemTag = (ItemTag) this.activity.tags.get(id_cn);
            this.activity.pendingTagId = itemTag.tag_id;
            this.activity.lastName = itemTag.name;
            // 满足现上次设置项
            this.activity.presetTime = itemTag.time == null ? 0 : Integer.parseInt(itemTag.time);
            // pt_type is parsed as a double and truncated, so "2.0" becomes 2; null gives 0.
            this.activity.ptType = itemTag.pt_type == null ? 0 : (int) Double.parseDouble(itemTag.pt_type);
            // A preset time of 0, including a missing one, falls back to a target of 30.
            if(this.activity.presetTime == 0) {
                this.activity.targetTime = 30;
            } else {
                this.activity.targetTime = this.activity.presetTime;
            }
            // visible is cleared before setText so ItemEditTextWatcher skips the tag search that
            // the new text would otherwise start.
            this.activity.visible = false;
            this.activity.inputEdit.setText(this.activity.lastName);
            // The cursor goes to the end of the inserted name.
            this.activity.inputEdit.setSelection(this.activity.lastName.length());
            // Clearing tags and notifying the adapter empties the suggestion list on screen.
            this.activity.tags.clear();
            this.activity.adapter.notifyDataSetChanged();
            this.activity.footerView.setVisibility(View.GONE);
        }
    }
}
