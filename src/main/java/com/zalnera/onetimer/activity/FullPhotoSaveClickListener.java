/*
 * Builds and shows a save dialog for the photo on the pager's current page. The click stores the
 * current photo and its file suffix on the activity, then offers either one action, save to the
 * gallery, or two, adding view original when an original exists and is neither GIF nor HEIC.
 * Saving a GIF copies the cached or freshly downloaded original file; any other photo is loaded as
 * a bitmap through ImageLoader and written out. Each successful save sends a media scanner
 * broadcast and shows an alert. Viewing the original sets originalIndex on the activity and
 * refreshes the pager adapter.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;

import com.heytap.mcssdk.f.c_2;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigItems;
import com.mylhyl.circledialog.callback.ConfigSubTitle;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.SubTitleParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.NotePhoto;
import com.zalnera.onetimer.utils.BitmapSaver;

import java.io.File;

class FullPhotoSaveClickListener implements android.view.View.OnClickListener {
    /**
     * The activity whose fields this listener reads and writes: currentPhoto, imageSuffix,
     * gifPath, gifFile, permissionGranted and originalIndex are shared with it.
     */
    final FullPhotoActivity activity;

    FullPhotoSaveClickListener(FullPhotoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // currentPhoto is stored on the activity and read again by the item handler below, after
        // the user picks an item; photos must hold NotePhoto objects for this cast.
        activity.currentPhoto = (NotePhoto) activity.photos.get(activity.photoPager.getCurrentItem());
        // Default list with only the save action, kept when there is no original or the original
        // is GIF or HEIC.
        String[] items = new String[]{"保存到手机相册"};
        if (!c_2.isNullOrEmpty(activity.currentPhoto.origin_photo)) {
            // With an original present, the suffix comes from origin_photo, so the GIF and HEIC
            // checks below test the original's format.
            activity.imageSuffix = ComMethod.suffixName(activity.currentPhoto.origin_photo);
            // The second item, "view original", is offered only when the suffix matches neither
            // the GIF nor the HEIC suffix. A positive origin_size is shown in the label, for
            // example " ( 3M ) ".
            if (!(activity.imageSuffix.equals(activity.gifSuffix) || activity.imageSuffix.equals(activity.heicSuffix))) {
                items = new String[]{"保存到手机相册", "查看原图" + (activity.currentPhoto.origin_size > 0 ? " ( " + activity.currentPhoto.origin_size + "M ) " : "")};
            }
        } else {
            // Without an original the suffix comes from photo, and only the save item is offered.
            activity.imageSuffix = ComMethod.suffixName(activity.currentPhoto.photo);
        }
        // The chain sets a styled title, a colored subtitle strip, the item list with its handler,
        // item styling and a cancel button, then shows the dialog.
        new CircleDialog.Builder().setTitle(activity.getString(R.string.btn_title_save)).configTitle(new ConfigTitle() {
            public void onConfig(TitleParams params) {
                params.textColor = activity.getResources().getColor(R.color.color_999999);
                params.textSize = c_2.spToPx(activity, 12.0f);
                params.height = c_2.dpToPx(activity, 30.0f);
            }
        }).setSubTitle("").configSubTitle(new ConfigSubTitle() {
            public void onConfig(SubTitleParams params) {
                // An empty subtitle one unit tall with a background color draws a thin line under
                // the title.
                params.height = 1;
                params.backgroundColor = activity.getResources().getColor(R.color.color_EFEEEE);
            }
        }).setItems(items, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String savePath;
                // The item id picks the action: 0 saves, 1 views the original, and any other value
                // does nothing.
                switch ((int) id) {
                    case 0:
                        // Save the photo to the gallery; GIFs are copied from the downloaded original
                        String gifPath;
                        // On the branch that requests permissions, permissionGranted stays
                        // unchanged, so the save below runs only if it was already true from
                        // earlier.
                        if (ComMethod.CheckVersion()) {
                            // The two storage permissions are tested only after the version check
                            // passes; when both checks return true, both are requested together
                            // with request code 2.
                            if (ComMethod.CheckPerssion("android.permission.WRITE_EXTERNAL_STORAGE", activity) && ComMethod.CheckPerssion("android.permission.READ_EXTERNAL_STORAGE", activity)) {
                                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                            } else {
                                activity.permissionGranted = true;
                            }
                        } else {
                            activity.permissionGranted = true;
                        }
                        // The file name is the current time in milliseconds. For a HEIC original the
                        // extension is taken from photo rather than from the original.
                        savePath = Constants.StoragePath + "/" + System.currentTimeMillis() + (activity.imageSuffix.equals(activity.heicSuffix) ? ComMethod.suffixName(activity.currentPhoto.photo) : activity.imageSuffix);
                        // Without permission the handler returns without saving and without an
                        // alert.
                        if (activity.permissionGranted) {
                            // GIF photos are saved from the original file cached
                            // under the data path as "/gif/<hex md5 of origin_photo>.gif". This
                            // keeps the file whole instead of decoding it to a Bitmap.
                            if (activity.imageSuffix.equals(activity.gifSuffix)) {
                                // The MD5 of the original's URL makes the cache name stable per
                                // original, so a second save of the same GIF finds the file and
                                // skips the download.
                                activity.gifPath = ComMethod.getDataPath(activity) + "/gif/" + ComMethod.bytesToHexString(ComMethod.getMd5(activity.currentPhoto.origin_photo)) + ".gif";
                                activity.gifFile = new File(activity.gifPath);
                                if (activity.gifFile.exists()) {
                                    // The scan broadcast for savePath lets the gallery index the
                                    // new file; the early return skips the download branch.
                                    BitmapSaver.copyFile(activity.gifPath, savePath, activity);
                                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                    intent.setData(Uri.fromFile(new File(savePath)));
                                    activity.sendBroadcast(intent);
                                    ComMethod.setAlert(activity, "图片已保存！", R.color.color_FF666666);
                                    return;
                                }
                                // Copied into a local that is assigned once, so the download
                                // listener captures this click's path even if a later click
                                // changes activity.gifPath.
                                gifPath = activity.gifPath;
                                // On a cache miss, the original is downloaded into gifPath. The
                                // completion callback completed() then copies it to savePath.
                                com.liulishuo.filedownloader.BaseDownloadTask task = com.liulishuo.filedownloader.FileDownloader.getImpl().create(activity.currentPhoto.origin_photo);
                                com.liulishuo.filedownloader.DownloadTask downloadTask = (com.liulishuo.filedownloader.DownloadTask) task;
                                downloadTask.setPath(gifPath);
                                downloadTask.setListener(new com.liulishuo.filedownloader.FileDownloadListener() {
                                    protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                        // The progress bar is shown while the download is pending
                                        // and hidden again in completed or error.
                                        activity.progressBar.setVisibility(View.VISIBLE);
                                    }

                                    // The completion callback hides the progress view and then
                                    // copies from gifPath, which this click set before the
                                    // download started.
                                    protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                                        activity.progressBar.setVisibility(View.GONE);
                                        BitmapSaver.copyFile(gifPath, savePath, activity);
                                        final Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                        intent.setData(Uri.fromFile(new File(savePath)));
                                        activity.sendBroadcast(intent);
                                        ComMethod.setAlert(activity, "图片已保存！", R.color.color_FF666666);
                                    }

                                    protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    }

                                    protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                                        activity.progressBar.setVisibility(View.GONE);
                                        // A failed download hides the progress bar and shows a
                                        // failure alert; nothing is copied to savePath.
                                        ComMethod.setAlert(activity, "图片保存失败！", R.color.color_FF666666);
                                    }

                                    protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    }

                                    protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
                                    }
                                });
                                // The download runs asynchronously; the return ends this click,
                                // and the result arrives through the listener above.
                                downloadTask.start();
                                return;
                            }
                            // For non-GIF photos the thumb URL is loaded and the decoded bitmap is
                            // written to savePath, whose suffix came from the original or the
                            // photo.
                            ImageLoader.getInstance().loadImage(activity.currentPhoto.thumb, new ImageLoadingListener() {
                                public void onLoadingStarted(String imageUri, View view) {
                                    activity.progressBar.setVisibility(View.VISIBLE);
                                }

                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // Only a non-null bitmap is saved, scanned and announced.
                                    if (loadedImage != null) {
                                        activity.progressBar.setVisibility(View.GONE);
                                        BitmapSaver.saveBitmap(savePath, loadedImage, activity);
                                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                        intent.setData(Uri.fromFile(new File(savePath)));
                                        activity.sendBroadcast(intent);
                                        ComMethod.setAlert(activity, "图片已保存！", R.color.color_FF666666);
                                    }
                                }

                                // Cancel and failure only hide the progress bar; no alert is
                                // shown.
                                public void onLoadingCancelled(String imageUri, View view) {
                                    activity.progressBar.setVisibility(View.GONE);
                                }

                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    activity.progressBar.setVisibility(View.GONE);
                                }
                            });
                            return;
                        }
                        return;
                    case 1:
                        // Show the original photo of the current page
                        activity.originalIndex = activity.photoPager.getCurrentItem();
                        // Setting originalIndex and then refreshing the adapter lets the pager
                        // rebind the current page with its original image.
                        activity.pagerAdapter.notifyDataSetChanged();
                        return;
                    default:
                        return;
                }
            }
        }).configItems(new ConfigItems() {
            public void onConfig(ItemsParams params) {
                // The items and the cancel button share the same gray color and an 18-unit text
                // size.
                params.textColor = activity.getResources().getColor(R.color.color_FF666666);
                params.textSize = c_2.spToPx(activity, 18.0f);
            }
        }).setNegative(activity.getString(R.string.btn_title_cancel), null).configNegative(new ConfigButton() {
            public void onConfig(ButtonParams params) {
                params.textColor = activity.getResources().getColor(R.color.color_FF666666);
                params.textSize = c_2.spToPx(activity, 18.0f);
            }
        }).show(activity.getSupportFragmentManager());
    }
}
