/*
 * Opens FullPhotoActivity for one photo of the shown note: the note's whole photo list goes as the
 * "data" parcelable extra and the tapped index as "position", so the viewer can page through every
 * photo.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class PhotoClickListener implements android.view.View.OnClickListener {
    final int position;
    final ItemNoteInfoCallback adapter;

    PhotoClickListener(ItemNoteInfoCallback adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, FullPhotoActivity.class);
        intent.putParcelableArrayListExtra("data", (ArrayList) adapter.activity.note.photos);
        intent.putExtra("position", position);
        adapter.activity.startActivity(intent);
    }

}
