/*
 * Scans the device image store for bmp, gif, jpeg, png and jpg entries in DATE_MODIFIED order and
 * groups them by parent folder into SelectPhotoActivity's albumMap. Each newly seen folder is also
 * added to folderFiles and photoPaths, and each kept photo becomes an AlbumPhoto holding its
 * content URI string and size. At the end photoPaths is set to null and message 1 goes to
 * loadHandler. So photoPaths must be non-null before run() starts, and the handler message is the
 * signal that the results are ready.
 */
package com.zalnera.onetimer.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalnera.onetimer.model.AlbumPhoto;

import java.io.File;
import java.util.ArrayList;

class LoadPhotosRunnable implements Runnable {
	private final SelectPhotoActivity activity;

	LoadPhotosRunnable(SelectPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Cursor cursor = null;
		Uri photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = activity.getContentResolver();
		// A null projection returns all columns; the selection matches any of the five MIME types,
		// with DATE_MODIFIED sorting ascending by default.
		cursor = contentResolver.query(photoUri,
				null,
				MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[]{"image/bmp", "image/gif", "image/jpeg", "image/png", "image/jpg"},
				MediaStore.Images.Media.DATE_MODIFIED);
		Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Uri eUri;
		String pickPath;
		File photoFile;
		int photoId;
		double photoSize;
		if (cursor != null) {
			try {
			while (cursor.moveToNext()) {
				// getColumnIndex gives -1 when there is no "isprivate" column, and such rows count
				// as not private.
				int privateIndex = cursor.getColumnIndex("isprivate");
				int isPrivate = privateIndex == -1 ? 0 : cursor.getInt(privateIndex);
				if (isPrivate == 0) {
					pickPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
					photoFile = new File(pickPath);
					// Rows whose file is gone from disk are skipped.
					if (photoFile.exists()) {
						photoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						photoSize = cursor.getDouble(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
						// An id of 0 or less gives no URI; its folder is still registered, but no
						// photo is added for it.
						if (photoId > 0) {
							eUri = Uri.withAppendedPath(imageUri, "" + photoId);
						} else {
							eUri = null;
						}
						// The folder path is the album key: "/sdcard/DCIM/Camera/a.jpg" gives
						// "/sdcard/DCIM/Camera".
						File folderFile = new File(pickPath).getParentFile();
						String key = folderFile.getAbsolutePath();
						if (activity.photoPaths.contains(key)) {
							if (activity.albumMap != null) {
								if (activity.albumMap.get(key) != null) {
									activity.albumPhotos = activity.albumMap.get(key);
								} else {
									activity.albumPhotos = new ArrayList<>();
								}
								if (eUri != null) {
									AlbumPhoto ph = new AlbumPhoto();
									ph.path = eUri.toString();
									ph.size = photoSize;
									activity.albumPhotos.add(ph);
									// For a known folder this puts back the same list; for a new
									// one it stores the fresh list. With a null albumMap no photo
									// is kept.
									activity.albumMap.put(key, activity.albumPhotos);
								}
							}
						} else {
							// A folder's first photo registers the folder once; its later photos
							// take the branch above.
							activity.folderFiles.add(folderFile);
							activity.photoPaths.add(key);
							if (activity.albumMap != null) {
								if (activity.albumMap != null) {
									if (activity.albumMap.get(key) != null) {
										activity.albumPhotos = activity.albumMap.get(key);
									} else {
										activity.albumPhotos = new ArrayList<>();
									}
									if (eUri != null) {
										AlbumPhoto ph = new AlbumPhoto();
										ph.path = eUri.toString();
										ph.size = photoSize;
										activity.albumPhotos.add(ph);
										activity.albumMap.put(key, activity.albumPhotos);
									}
								}
							}
						}
					}
				}
			}
			} finally {
				// Closing in finally releases the cursor even when a column read throws.
				cursor.close();
			}
		}
		// photoPaths is read only by the scan above and is dropped here.
		activity.photoPaths = null;
		// Sent whether or not the query returned a cursor, so the handler runs even after an empty
		// or failed scan.
		activity.loadHandler.sendEmptyMessage(1);
	}
}
