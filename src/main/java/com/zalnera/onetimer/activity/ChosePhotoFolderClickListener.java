/*
 * Switches the photo activity to the album tapped in a list: the row id indexes albumDirs and
 * photoLists in parallel, then the preview and grid are refreshed and the album popup closes.
 */
package com.zalnera.onetimer.activity;

import android.view.View;
import android.widget.AdapterView;

class ChosePhotoFolderClickListener implements AdapterView.OnItemClickListener {
  ChosePhotoFolderClickListener(ChosePhotoActivity activity) {
    this.activity = activity;
  }

  final ChosePhotoActivity activity;
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Negative ids are ignored, so they never index the lists.
    if ((int) id > -1) {
      // Shows only the text after the last slash, so /sdcard/DCIM/Camera is shown as Camera.
      activity.albumNameText.setText(activity.albumDirs.get((int) id).getAbsolutePath().substring(activity.albumDirs.get((int) id).getAbsolutePath().lastIndexOf("/") + 1));
      activity.currentPhotos = activity.photoLists.get((int) id);
      // Restarts the preview at the new album's first photo.
      activity.currentIndex = 0;
      activity.updatePreview();
      activity.photoAdapter.notifyDataSetChanged();
      activity.albumPopup.dismiss();
    }
  }
}
