/*
 * Builds a shareable card image from either today's logged items or one project's totals, and
 * saves a snapshot of it. The poster background comes from a server-fetched list of covers, or
 * from a camera shot or a cropped gallery pick. onCreate reads the intent type, sizes the views,
 * fills the header and body text, and enqueues the cover request. Camera, gallery and crop steps
 * chain through startActivityForResult request codes handled in onActivityResult, and each one
 * ends in setPosterBitmap. PosterAdapter and setPosterBitmap share selectedPosterIndex, which
 * decides whether the selected cover or a user photo fills posterImage.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils2;

import com.binaryfork.spanny.Spanny;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.zalnera.onetimer.R;
import com.makeramen.roundedimageview.RoundedImageView;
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
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.PosterCover;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.BitmapSaver;
import com.zalnera.onetimer.utils.FilePathUtils;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.SampledBitmapLoader;
import com.zalnera.onetimer.views.UnderLineTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Serves as its own click and long-click listener: onClick dispatches on the view id, and
 * onLongClick opens the item chooser whose result comes back as activity request code 5.
 */
public class ShareCardActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private int shareType; //0:今日分享 1:项目分享
    private String tagName;
    /**
     * totalTime and cupCount are read from the intent only when shareType is 1; for a today share
     * they stay 0.
     */
    private long totalTime;
    private int cupCount;
    /**
     * Target of the current crop. It is set just before the crop intent starts and read again when
     * result code 3 or 4 arrives, so it must keep its value between those two calls.
     */
    private android.net.Uri cropUri;
    private Button backButton;
    private TextView shareAction;
    private TextView titleText;
    private UnderLineTextView contentText;
    private TextView dateText;
    private ScrollView cardScrollView;
    private RoundedImageView posterImage;
    private LinearLayout listLayout;
    private TextView itemHint;
    private LinearLayout photoPickLayout;
    private RecyclerView posterList;
    private ImageView cupIcon;
    private TextView nicknameText;
    PosterAdapter posterAdapter;
    /**
     * Output location handed to the camera. The Q-or-later branch of the code-2 result decodes the
     * photo from this URI, so it must be set before the camera starts.
     */
    private android.net.Uri cameraUri;
    View colorBar;
    /**
     * API 29 check. On these versions camera output, crop output and gallery input use URIs from
     * ComMethod helpers instead of plain file URIs.
     */
    private boolean isQOrLater = Build.VERSION.SDK_INT >= 29;
    /**
     * API 24 check. It chooses gallery request code 1 or 0, and how a code-3 crop result is read.
     */
    private static final boolean isNougatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    /**
     * Filled at the end of onCreate and read only by showShareDialog. Each entry's index is the
     * mode passed to BitmapSaver.
     */
    private String[] shareOptions;
    /**
     * Recreated on every share-item click, so it always reflects the card as it looks at that
     * moment.
     */
    private Bitmap shareBitmap;
    /**
     * Backing list for PosterAdapter. It starts empty, so the adapter reports no items until
     * covers are added.
     */
    List<PosterCover> posterCovers = new ArrayList<>();
    /**
     * Position of the highlighted cover. It starts at 0, so the first cover becomes the poster
     * when it is bound. setPosterBitmap sets it to -1 so that no cover is highlighted or reloaded
     * over a user photo.
     */
    private int selectedPosterIndex = 0;
    /**
     * Rows from getTodayData, each a map read by the keys "name", "time" and "item_rowid". The
     * chooser result can narrow this list.
     */
    private List<Map<String, Object>> todayItems = new ArrayList<>();
    /**
     * Reused as a scratch builder for both the title and the body text. Each use starts from a new
     * Spanny, so earlier text never leaks into the next one.
     */
    private Spanny spannyText;
    /**
     * currentHours and currentItem are loop state of showTodayItems. After the loop they hold the
     * last item's values.
     */
    private int currentHours = 0;
    private Map<String, Object> currentItem;
    /**
     * Empty form body sent with the poster cover request built in onCreate.
     */
    private RequestBody apiUrl;
    private Request posterRequest;
    /**
     * A field rather than a local so that the Runnables posted in the crop branches can still read
     * it after onActivityResult has returned.
     */
    private Bitmap decodedBitmap;
    private User currentUser;

    /**
     * Starts the system camera with request code 2. If external storage is not mounted, it shows
     * an alert and starts nothing.
     */
    private void openCamera() {
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            ComMethod.setAlert(ShareCardActivity.this, "未找到SD卡", R.color.common_alert);
            return;
        }
        // The directory must exist because the pre-Q result branch reads cameraTest.jpg back from
        // this storage path.
        File ff = new File(Constants.StoragePath);
        if (!ff.exists()) {
            ff.mkdirs();
        }
        File outputImage = new File(ff, "cameraTest.jpg");
        Intent intent_camera;
        Uri imaUri;
        // When CheckVersion returns true, the output goes through a content URI with read and
        // write grants so the camera app can write to it. Otherwise a plain file URI is used.
        if (ComMethod.CheckVersion()) {
            if (isQOrLater) {
                imaUri = ComMethod.createImageUri(this);
            } else {
                imaUri = FileProvider.getUriForFile(ShareCardActivity.this, "com.zalnera.onetimer.activity.fileprovider", outputImage);
            }
            intent_camera = new Intent("android.media.action.IMAGE_CAPTURE");
            intent_camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent_camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent_camera = new Intent("android.media.action.IMAGE_CAPTURE");
            imaUri = Uri.fromFile(outputImage);
        }
        // Kept in a field because the code-2 result handler needs the output location and does not
        // read it from the returned intent.
        cameraUri = imaUri;
        intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, imaUri);
        startActivityForResult(intent_camera, 2);
    }

    /**
     * Removes any leftover cut_temp.jpg so that an older crop output is not sitting at the path
     * the next crop writes to.
     */
    private void openGallery() {
        File oldfile = new File(Constants.StoragePath, "cut_temp.jpg");
        if (oldfile.exists()) {
            oldfile.delete();
        }
        Intent intent_photo = new Intent();
        intent_photo.setAction(Intent.ACTION_GET_CONTENT);
        intent_photo.addCategory(Intent.CATEGORY_OPENABLE);
        intent_photo.setType("image/*");
        if (isNougatOrLater) {
            intent_photo.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent_photo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent_photo, 1);
        } else {
            startActivityForResult(intent_photo, 0);
        }
    }

    /**
     * Needs a non-null bitmap. It samples the bottom-right pixel to colour colorBar: for a
     * 1080x1080 bitmap that is pixel (1079, 1079), so the bar matches the poster's lower edge.
     */
    private void setPosterBitmap(Bitmap decodedBitmap) {
        int Pointcolor = decodedBitmap.getPixel(decodedBitmap.getWidth() - 1, decodedBitmap.getHeight() - 1);
        posterImage.setImageBitmap(decodedBitmap);
        colorBar.setBackgroundColor(Pointcolor);
        // -1 matches no adapter position, so the rebind from notifyDataSetChanged clears every
        // selection mark and loads no large cover over this photo.
        selectedPosterIndex = -1;
        posterAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                String status = android.os.Environment.getExternalStorageState();
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    // On Q or later, the file path is resolved from cameraUri only to read the
                    // rotation degree. When the degree is positive, the full bitmap is rotated
                    // before it is shown.
                    if (isQOrLater) {
                        try {
                            String imagePath = FilePathUtils.getFilePath(ShareCardActivity.this, cameraUri);
                            Bitmap bitmap;
                            int digree = ComMethod.getPictureDegree(imagePath);
                            if (digree > 0) {
                                Bitmap sourceBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), cameraUri);
                                bitmap = ComMethod.rotaingBitmap(digree, sourceBitmap);
                            } else {
                                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), cameraUri);
                            }
                            if (bitmap != null) {
                                setPosterBitmap(bitmap);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Before Q, the camera wrote straight to cameraTest.jpg, so the photo is
                        // read back from that file.
                        File picture = new File(Constants.StoragePath + "cameraTest.jpg");
                        if (picture.exists()) {
                            String path = picture.getAbsolutePath();
                            // Fits the decode size to 1600 on the long side. A reported 4000,3000
                            // takes the width branch and gives 1600 x 1600*3000/4000 = 1600x1200;
                            // 3000,4000 gives 1200x1600. Multiplying before dividing keeps integer
                            // precision. Non-positive sizes keep 1600x1600.
                            int imageWidth = 1600;
                            int imageHeight = 1600;
                            String imagePathWidthHeight = ComMethod.getWidthHeight(path);
                            int width = Integer.valueOf(imagePathWidthHeight.substring(0, imagePathWidthHeight.indexOf(",")));
                            int height = Integer.valueOf(imagePathWidthHeight.substring(imagePathWidthHeight.indexOf(",") + 1));
                            if (width > 0 && height > 0) {
                                if (width >= height) {
                                    imageWidth = 1600;
                                    imageHeight = 1600 * height / width;
                                } else {
                                    imageWidth = 1600 * width / height;
                                    imageHeight = 1600;
                                }
                            }
                            Bitmap decodedBitmap = SampledBitmapLoader.getDefault().decodeSampledBitmap(path, imageWidth, imageHeight);
                            if (decodedBitmap != null) {
                                setPosterBitmap(decodedBitmap);
                            }
                            // The temporary shot is deleted after decoding, even when the decode
                            // returned null, so each capture starts from no file.
                            ComMethod.deleteFile(picture);
                        }
                    }
                } else {
                    return;
                }
            }
        } else if (requestCode == 0) { //crop
            // Code 0 (pre-API-24 gallery pick): the picked image is passed on to the system crop
            // action, and the crop result comes back as code 4.
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri != null) {
                //剪裁图片
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(Uri.parse("file://" + FilePathUtils.getFilePath(ShareCardActivity.this, uri)), "image/*");
                //设置可以裁剪
                intent.putExtra("crop", "true");
                //裁剪框的宽高比例
                if (Build.MANUFACTURER.equals("HUAWEI")) {
                    intent.putExtra("aspectX", 9998);  //該項目適配華為手機
                    intent.putExtra("aspectY", 9999);
                } else {
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                }
                //裁剪后输出图片的尺寸大小
                intent.putExtra("outputX", 1080);
                intent.putExtra("outputY", 1080);
                //设置是否要输出intent值  如果这个设置是true  onActivityResult则返回intent的data为数据  直接获取
                intent.putExtra("return-data", true);
                File save = new File(Constants.StoragePath);
                if (!save.exists()) {
                    save.mkdir();
                }
                cropUri =  Uri.fromFile(new File(Constants.StoragePath,"cut_temp.jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
                startActivityForResult(intent, 4);
            } else {
                Log.i("tag", "The uri is not exist.");
            }
        } else if (requestCode == 1) { //api 24
            // Code 1 (API-24+ gallery pick): the image gets a shareable URI and is cropped, and
            // the crop result comes back as code 3.
            if (data == null) {
                return;
            }
            if (data.getData() != null) {

                // The resolved path is wrapped in a FileProvider URI, which is replaced by the
                // content URI from getImageContentUri on Q or later. A null URI skips cropping.
                String originPath = FilePathUtils.getFilePath(this, data.getData());
                File temp = new File(originPath);
                Uri uri = FileProvider.getUriForFile(this, Constants.fileProvider, temp);
                if (isQOrLater) {
                    uri = ComMethod.getImageContentUri(this, originPath);
                }
                if (uri != null) {
                    File oldfile = new File(Constants.StoragePath);
                    if (!oldfile.exists()) {
                        oldfile.mkdir();
                    }
                    File cropfile = new File(Constants.StoragePath, "cut_temp.jpg");
                    if (cropfile.exists()) {
                        cropfile.delete();
                    }
                    cropUri = Uri.fromFile(cropfile);
                    // On Q or later, the crop writes to a newly created image URI instead of
                    // cut_temp.jpg.
                    if (isQOrLater) {
                        cropUri = ComMethod.createImageUri(this);
                    }

                    Intent intent = new Intent("com.android.camera.action.CROP");

                    // These grants let the crop app read the source URI and write to cropUri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // The MIME type comes from the ContentResolver for the source URI, not a fixed
                    // image type.
                    intent.setDataAndType(uri, getContentResolver().getType(uri));

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);

                    intent.putExtra("crop", "true");
                    if (Build.MANUFACTURER.toUpperCase().equals("HUAWEI")) {
                        intent.putExtra("aspectX", 9998);  //該項目適配華為手機
                        intent.putExtra("aspectY", 9999);
                    } else {
                        intent.putExtra("aspectX", 1);  //去掉就是自由裁剪
                        intent.putExtra("aspectY", 1);
                    }
                    intent.putExtra("outputX", 1080);
                    intent.putExtra("outputY", 1080);
                    intent.putExtra("noFaceDetection", true); //去除人脸检测
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); //输出格式为JPEG格式
                    startActivityForResult(intent, 3);
                } else {
                    Log.i("tag", "The uri is not exist.");
                }
            }
        } else if (requestCode == 3) { //api>=24 crop
            if (data != null) {
                if (isNougatOrLater) {
                    Uri uri = null;
                    // The cropped image is taken from the first source available: the result's
                    // data URI, then the action string parsed as a URI, and finally the cropUri
                    // that was set before the crop.
                    if (data.getData() != null) {
                        uri = data.getData();
                    } else {
                        if (data.getAction() != null) {
                            uri = Uri.parse(data.getAction());
                        }
                    }
                    if (uri != null) {
                        try (InputStream in = ShareCardActivity.this.getContentResolver().openInputStream(uri)) {
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            if (bitmap != null) {
                                setPosterBitmap(bitmap);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (cropUri != null) {
                                decodedBitmap = BitmapFactory.decodeStream(ShareCardActivity.this.getContentResolver().openInputStream(cropUri));
                                if (decodedBitmap != null) {
                                    // Posting the update defers setPosterBitmap to a later pass of
                                    // the main looper, after onActivityResult returns.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setPosterBitmap(decodedBitmap);
                                        }
                                    });
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Before API 24, the cropped bitmap is read from the "data" extra of the
                    // result.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        decodedBitmap = photo;
                        if (decodedBitmap != null) {
                            setPosterBitmap(decodedBitmap);

                        }
                    }
                }
            }
        } else if (requestCode == 4) { //crop
            // Code 4 continues only when result data is present, but it decodes the image from
            // cropUri rather than from that data.
            try {
                if (data == null) {
                    return;
                }
                try (InputStream in = ShareCardActivity.this.getContentResolver().openInputStream(cropUri)) {
                    decodedBitmap = BitmapFactory.decodeStream(in);
                }
                if (decodedBitmap != null) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            setPosterBitmap(decodedBitmap);
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                List<String> rowIDList = data.getStringArrayListExtra("data");
                // Today's rows are reloaded and kept only when their item_rowid appears in the
                // returned list, compared as strings. For example, rows 1, 2 and 3 with ["1","3"]
                // returned drop row 2 and show two lines.
                todayItems = DBSqliteManager.getCurrentSqlite(ShareCardActivity.this).getTodayData();
                if (rowIDList != null && rowIDList.size() > 0) {
                    if (todayItems != null && todayItems.size() > 0) {
                        Iterator<Map<String, Object>> iter = todayItems.iterator();
                        // Removing through the iterator lets items be dropped during the loop
                        // without a ConcurrentModificationException.
                        while (iter.hasNext()) {
                            int i = -1;
                            Map<String, Object> dataItem = iter.next();
                            for (int j = 0; j < rowIDList.size(); j++) {
                                if (rowIDList.get(j).equals(dataItem.get("item_rowid").toString())) {
                                    i = j;
                                    break;
                                }
                            }
                            if (i == -1) { //SQLite里有该项而此页无该项，则删除此页该项
                                iter.remove();
                            }
                        }
                        showTodayItems();
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.photo_pick_layout:
                // The item order maps id 0 to the camera and id 1 to the gallery.
                String[] photoOptions = new String[]{getString(R.string.dialog_takephoto), getString(R.string.dialog_getpic)};
                new CircleDialog.Builder()
                        .setTitle("拍照/选择")
                        .configTitle(new ConfigTitle() {
                            @Override
                            public void onConfig(TitleParams params) {
                                params.textColor = getResources().getColor(R.color.common_gray_80);
                                params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ShareCardActivity.this, 12);
                            }
                        })
                        .setSubTitle("")
                        .configSubTitle(new ConfigSubTitle() {
                            @Override
                            public void onConfig(SubTitleParams params) {
                                params.height = 1;
                                params.backgroundColor = getResources().getColor(R.color.common_gray);
                            }
                        })
                        .setItems(photoOptions, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                switch ((int) id) {
                                    case 0:
                                        // A true CheckPerssion result leads to a permission
                                        // request, with code 5 for the camera. Both this code and
                                        // code 2 are answered in onRequestPermissionsResult,
                                        // separately from the activity request codes.
                                        if (ComMethod.CheckVersion()) {
                                            if (ComMethod.CheckPerssion(android.Manifest.permission.CAMERA, ShareCardActivity.this)) {
                                                String[] permiss = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                                ActivityCompat.requestPermissions(ShareCardActivity.this, permiss, 5);
                                            } else {
                                                openCamera();
                                            }
                                        } else {
                                            openCamera();
                                        }
                                        break;
                                    case 1:
                                        if (ComMethod.CheckVersion()) {
                                            // A storage request (code 2) is made only when both
                                            // checks return true; otherwise the gallery opens
                                            // directly.
                                            if (ComMethod.CheckPerssion(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, ShareCardActivity.this)
                                                    && ComMethod.CheckPerssion(android.Manifest.permission.READ_EXTERNAL_STORAGE, ShareCardActivity.this)) {
                                                //没有读取sdcard权限，申请
                                                String[] per = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
                                                ActivityCompat.requestPermissions(ShareCardActivity.this, per, 2);
                                            } else {
                                                openGallery();
                                            }
                                        } else {
                                            openGallery();
                                        }
                                        break;
                                    default:
                                        break;

                                }
                            }
                        })
                        .configItems(new ConfigItems() {
                            @Override
                            public void onConfig(ItemsParams params) {
                                params.textColor = getResources().getColor(R.color.common_blue);
                                params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ShareCardActivity.this, 18);
                            }
                        })
                        .setNegative(getString(R.string.dialog_choose_cancel), null)
                        .configNegative(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = getResources().getColor(R.color.common_blue);
                                params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ShareCardActivity.this, 18);
                            }
                        })
                        .show(getSupportFragmentManager());
                break;
            case R.id.shareAction:
                // A today share needs at least one item and shows an alert otherwise. A project
                // share always opens the dialog.
                if (shareType == 0) {
                    if (todayItems != null && todayItems.size() > 0) {
                        showShareDialog();
                    } else {
                        ComMethod.setAlert(ShareCardActivity.this, "今日没有任何进展，不能分享！", R.color.common_alert);
                    }
                } else if (shareType == 1) {
                    showShareDialog();
                }
                break;
        }
    }

    /**
     * Writes one line per item, "name hours" plus the hour suffix, joined by newlines. A missing
     * time counts as 0, and a missing name gives a placeholder label without hours. An empty or
     * null list shows a fixed message and leaves the hint and long click as onCreate set them.
     */
    private void showTodayItems() {
        if (todayItems != null && todayItems.size() > 0) {
            spannyText = new Spanny();
            for (int i = 0; i < todayItems.size(); i++) {
                currentItem = todayItems.get(i);
                currentHours = currentItem.get("time") == null ? 0 : (int) currentItem.get("time");
                if (i > 0) {
                    spannyText.append("\n");
                }
                spannyText.append(currentItem.get("name") == null ? "标题" : (currentItem.get("name").toString() +" " + com.heytap.mcssdk.f.c_2.formatHours(currentHours) + "小时"));
            }
            contentText.setText(spannyText);
            itemHint.setVisibility(View.VISIBLE);
            // Long click is enabled only when there are items, so the chooser reached through
            // onLongClick always has something to pick from.
            listLayout.setOnLongClickListener(this);
        } else {
            spannyText = new Spanny();
            spannyText.append("好羞愧，今天还没做任何事情呢");
            contentText.setText(spannyText);
        }
    }

    /**
     * The card is captured from cardScrollView when an item is clicked, so it includes the current
     * poster and text. Ids 0 and 1 pass their index to saveBitmapInBackground; other ids only
     * capture the bitmap.
     */
    private void showShareDialog() {
        new CircleDialog.Builder()
                .setTitle(getString(R.string.sharecards_sharedialog_title))
                .configTitle(new ConfigTitle() {
                    @Override
                    public void onConfig(TitleParams params) {
                        params.textColor = getResources().getColor(R.color.common_gray_80);
                        params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ShareCardActivity.this, 14);
                    }
                })
                .setSubTitle("")
                .configSubTitle(new ConfigSubTitle() {
                    @Override
                    public void onConfig(SubTitleParams params) {
                        params.height = 1;
                        params.backgroundColor = getResources().getColor(R.color.common_gray);
                    }
                })
                .setItems(shareOptions, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        shareBitmap = ComMethod.convertViewToBitmapRadiu(cardScrollView, R.color.transparent, ShareCardActivity.this, com.heytap.mcssdk.f.c_2.dpToPx(ShareCardActivity.this, 6));

                        switch ((int)id) {
                            case 0:
                                BitmapSaver.saveBitmapInBackground(0, ShareCardActivity.this, shareBitmap);
                                break;
                            case 1:
                                BitmapSaver.saveBitmapInBackground(1, ShareCardActivity.this, shareBitmap);
                                break;
                            default:
                                break;
                        }

                    }
                })
                .configItems(new ConfigItems() {
                    @Override
                    public void onConfig(ItemsParams params) {
                        params.textColor = getResources().getColor(R.color.common_blue);
                        params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ShareCardActivity.this, 18);
                    }
                })
                .setNegative(getString(R.string.dialog_choose_cancel), null)
                .configNegative(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = getResources().getColor(R.color.common_blue);
                        params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ShareCardActivity.this, 18);
                    }
                })
                .show(getSupportFragmentManager());

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_card);

        // A missing "type" extra defaults to 0, the today share.
        shareType = getIntent().getIntExtra("type",0);
        if (shareType == 1) {
            tagName = getIntent().getStringExtra("tag_name");
            totalTime = getIntent().getLongExtra("time", 0L);
            cupCount = getIntent().getIntExtra("cups", 0);
        }

        backButton = findViewById(R.id.backButton);
        shareAction = findViewById(R.id.shareAction);
        itemHint = findViewById(R.id.item_hint);
        posterImage = findViewById(R.id.poster_image);
        dateText = findViewById(R.id.date_text);
        colorBar = findViewById(R.id.color_bar);
        nicknameText = findViewById(R.id.nickname_text);
        contentText = findViewById(R.id.content_text);
        cupIcon = findViewById(R.id.cup_icon);
        titleText = findViewById(R.id.title_text);
        photoPickLayout = findViewById(R.id.photo_pick_layout);
        posterList = findViewById(R.id.poster_list);
        cardScrollView = findViewById(R.id.cardScrollView);
        listLayout = findViewById(R.id.list_layout);

        // The poster height comes from the screen width minus an amount returned by dpToPx, so the
        // image keeps its size tied to the screen width.
        RelativeLayout.LayoutParams image_lp = (RelativeLayout.LayoutParams) posterImage.getLayoutParams();
        image_lp.height = OneTimerApplication.screenWidth - com.heytap.mcssdk.f.c_2.dpToPx(ShareCardActivity.this, 40f);
        posterImage.setLayoutParams(image_lp);

        ViewGroup.LayoutParams sv_lp = cardScrollView.getLayoutParams();
        // The scroll view is 70% of the screen height; for example, 2340 px gives (int) 1638.0 =
        // 1638.
        sv_lp.height = (int) ((double)OneTimerApplication.screenHeight * 0.7);
        cardScrollView.setLayoutParams(sv_lp);
        final ViewGroup.LayoutParams color_lp = colorBar.getLayoutParams();
        dateText.post(new Runnable() {
            @Override
            public void run() {
                color_lp.height = dateText.getHeight() - com.heytap.mcssdk.f.c_2.dpToPx(ShareCardActivity.this, 48f);
                colorBar.setLayoutParams(color_lp);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        posterList.setLayoutManager(layoutManager);
        posterAdapter = new PosterAdapter(ShareCardActivity.this);
        posterList.setAdapter(posterAdapter);
        backButton.setOnClickListener(this);
        // The share button is shown only when Constants.share is 1. Otherwise its listener is
        // removed as well, so a hidden button cannot fire.
        if (Constants.share == 1) {
            shareAction.setVisibility(View.VISIBLE);
            shareAction.setOnClickListener(this);
        } else {
            shareAction.setVisibility(View.GONE);
            shareAction.setOnClickListener(null);
        }

        photoPickLayout.setOnClickListener(this);

        final TextPaint tp = dateText.getPaint();
        tp.setFakeBoldText(true); //粗体

        // The nickname is shown with an "@" prefix only when the user is logged in and isNullOrEmpty returns
        // false for the nickname.
        currentUser = User.getCurrentUser();
        if (currentUser.logined() && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.getNickname())) {
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(new StringBuilder("@").append(currentUser.getNickname())
                    .toString());
        } else {
            nicknameText.setVisibility(View.GONE);
        }

        // The title is the app name in blue, then a gray separator, then the today or project
        // label in gray.
        spannyText = new Spanny();
        spannyText.append(getString(R.string.app_name), new ForegroundColorSpan(ContextCompat.getColor(ShareCardActivity.this, R.color.common_blue)));
        spannyText.append("  •  ", new ForegroundColorSpan(ContextCompat.getColor(ShareCardActivity.this, R.color.common_gray_80)));
        if (shareType == 0) {
            spannyText.append(getString(R.string.fragment_today_today), new ForegroundColorSpan(ContextCompat.getColor(ShareCardActivity.this, R.color.common_gray_80)));
        } else if (shareType == 1) {
            spannyText.append(getString(R.string.project_title), new ForegroundColorSpan(ContextCompat.getColor(ShareCardActivity.this, R.color.common_gray_80)));
        }
        titleText.setText(spannyText);
        // These start off; showTodayItems turns them on once there are items.
        itemHint.setVisibility(View.GONE);
        listLayout.setOnLongClickListener(null);

        // For a today share, the date uses the pattern yyyy.MM.dd in the Impact font loaded from
        // assets, and the body lists today's rows from SQLite.
        if (shareType == 0) {
            dateText.setText(com.heytap.mcssdk.f.c_2.formatTime(System.currentTimeMillis(), "yyyy.MM.dd"));
            Typeface face = Typeface.createFromAsset(getAssets(), "Impact.ttf");
            dateText.setTypeface(face);

            todayItems = DBSqliteManager.getCurrentSqlite(ShareCardActivity.this).getTodayData();
            contentText.setVisibility(View.VISIBLE);
            contentText.setUnderLineColor(ContextCompat.getColor(ShareCardActivity.this, R.color.common_gray_light_alpha));
            showTodayItems();
        } else if (shareType == 1) {
            dateText.setText(tagName);
            contentText.setVisibility(View.VISIBLE);
            contentText.setUnderLineColor(ContextCompat.getColor(ShareCardActivity.this, R.color.common_gray_light_alpha));
            // For a project share, the body shows the total time converted through formatHours. The cup
            // line and cup icon are added only when cupCount is above 0.
            spannyText = new Spanny();
            spannyText.append(new StringBuilder("已经累计投入了")
                    .append(com.heytap.mcssdk.f.c_2.formatHours(totalTime)).append("小时").toString());
            if (cupCount > 0) {
                spannyText.append("\n");
                spannyText.append(new StringBuilder("获得")
                        .append(cupCount).append("枚奖杯").toString());
                cupIcon.setVisibility(View.VISIBLE);
            }
            contentText.setText(spannyText);
        }


        // Posts an empty body to "poster_covers" through AppUtils2.buildApiRequest. The call is
        // enqueued on OkHttp, and ShareCardResponseHandler handles the reply later, so onCreate
        // never waits for the covers.
        apiUrl = new FormBody.Builder().build();
        posterRequest = AppUtils2.buildApiRequest(new Request.Builder(), apiUrl, "poster_covers");
        Call contactCall = OKHttpClientFactory.getAsyncHttpClient().newCall(posterRequest);
        HttpResponseCallback posterCallback = new HttpResponseCallback<>(new ShareCardResponseHandler(ShareCardActivity.this));
        contactCall.enqueue(posterCallback);
        shareOptions = new String[]{getString(R.string.photo_saved_album), getString(R.string.photo_saved_cancel)};
    }

    @Override
    public boolean onLongClick(View v) {
        Intent it = new Intent(ShareCardActivity.this, ChoseShareActivity.class);
        startActivityForResult(it, 5);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ComMethod.setAlert(ShareCardActivity.this, "请在应用管理中打开外语兔相机访问权限", R.color.common_alert);
            } else {
                openCamera();
            }
        } else if (requestCode == 2) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ComMethod.setAlert(ShareCardActivity.this, "请在应用管理中打开外语兔文件访问权限！", R.color.common_alert);
            } else {
                openGallery();
            }
        }
    }

    /**
     * Reads posterCovers and selectedPosterIndex from the enclosing activity, so both must be
     * changed there and then followed by notifyDataSetChanged.
     */
    class PosterAdapter extends RecyclerView.Adapter {
        final ShareCardActivity activity = ShareCardActivity.this;

        private ItemClickListener clickListener;

        public PosterAdapter(Context context) {

        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return posterCovers == null ? 0 : posterCovers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The small thumbnail is loaded only when isNullOrEmpty returns false for photo_small.
            PosterViewHolder viewHolder = (PosterViewHolder) holder;
            PosterCover posterCover = posterCovers.get(position);
            if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(posterCover.photo_small)) {
                ImageLoader.getInstance()
                        .displayImage(posterCover.photo_small, viewHolder.coverImage);
            }
            // Binding the selected position also loads its large photo into posterImage, which is
            // how a new selection reaches the poster through notifyDataSetChanged. The load gets a
            // ShareCardColorLoadListener built with this adapter.
            if (position == selectedPosterIndex) {
                viewHolder.selectedMark.setVisibility(View.VISIBLE);
                if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(posterCover.photo_large)) {
                    ImageLoader.getInstance()
                            .displayImage(posterCover.photo_large, posterImage, new ShareCardColorLoadListener(this));
                }
            } else {
                viewHolder.selectedMark.setVisibility(View.GONE);
            }
            // A new listener is made on every bind and captures the bound position; the field
            // keeps only the most recent one.
            clickListener = new ItemClickListener(position);
            viewHolder.coverImage.setOnClickListener(clickListener);
            // Stores the position as the content layout's tag.
            viewHolder.contentLayout.setTag(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int shapeType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poster_item_layout, parent, false);
            return new PosterViewHolder(view);
        }
        /**
         * Selects the clicked position and rebinds every item. That rebind loads the newly
         * selected cover's large image and moves the mark.
         */
        private class ItemClickListener implements View.OnClickListener {
            private int position;

            public ItemClickListener(int position) {

                this.position = position;
            }

            @Override
            public void onClick(View v) {

                // Reacts only when the clicked view is the cover image.
                switch (v.getId()) {
                    case R.id.poster_cover_image:
                        selectedPosterIndex = position;
                        posterAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    /**
     * Caches the three item views found in poster_item_layout, so binding does not look them up
     * again.
     */
    class PosterViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout contentLayout;
        private RoundedImageView coverImage;
        private View selectedMark;

        public PosterViewHolder(View itemView) {

            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.contentLayout);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.poster_cover_image);
            selectedMark = (View) itemView.findViewById(R.id.selected_mark);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR) //隐藏导航栏
                .init();
    }
}
