/*
 * Opens ItemActivity for a tapped collection tag, passing that tag's tag_name as the "tag_name"
 * extra.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalnera.onetimer.model.CollectionTag;

class UserCollectionItemClickListener implements AdapterView.OnItemClickListener {

    final UserCollectionActivity activity;

    UserCollectionItemClickListener(UserCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public
    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int id_cn = (int) id;
        // Negative adapter ids are ignored; others index directly into tags.
        if (id_cn > -1) {
            //处理tag跳转
            Intent intent = new Intent(this.activity, ItemActivity.class);
            // The cast requires the list entry to be a CollectionTag, or it throws
            // ClassCastException.
            intent.putExtra("tag_name", ((CollectionTag) this.activity.tags.get(id_cn)).tag_name);
            this.activity.startActivity(intent);
        }
    }
}
