/*
 * Toggles the tapped photo in the activity, using the row id as the photo index, then redraws the
 * grid so the change shows.
 */
package com.zalnera.onetimer.activity;

import android.view.View;
import android.widget.AdapterView;

class ChosePhotoItemClickListener implements AdapterView.OnItemClickListener {
  ChosePhotoItemClickListener(ChosePhotoActivity activity) {
    this.activity = activity;
  }

  final ChosePhotoActivity activity;
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    ChosePhotoActivity.togglePhoto(activity, (int) id);
    activity.photoAdapter.notifyDataSetChanged();
  }
}
