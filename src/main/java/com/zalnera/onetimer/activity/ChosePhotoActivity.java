/*
 * Lets the user pick images from the device's media store, grouped by the folder that holds them:
 * several photos for a note when type is 0, or one image as the profile background when type is 1.
 * loadPhotos scans the images on a worker thread and fills albumDirs, albumPaths and
 * albumPhotoMap. It then sends message 1 to handler, which turns each folder's entries into a
 * SelectPhoto list in photoLists and shows the first folder in the grid. togglePhoto, given a grid
 * index, updates the preview, the selection flags, the ordered selectedPaths list and whether
 * confirm is active. Confirm either writes the picks to Constants.tempNotePhotoList and returns
 * RESULT_OK, or saves the chosen image and sends it to the user_edit API.
 */
package com.zalnera.onetimer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.adapter.AlbumAdapter;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.AlbumPhoto;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.NotePhoto;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.SelectPhoto;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.FilePathUtils;
import com.zalnera.onetimer.utils.HttpCallback;
import com.zalnera.onetimer.utils.HttpCallbackListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChosePhotoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shown only when the scan found no folders; hidden again when at least one folder exists.
	 */
	private TextView emptyText;

	/**
	 * Absolute folder paths already met during the scan, used to tell a new folder from a known
	 * one; set to null when the scan ends.
	 */
	private List<String> albumPaths = new ArrayList<String>();
	/**
	 * Folders in the order their first photo came out of the cursor; index 0 is the folder shown
	 * first.
	 */
	List<File> albumDirs = new ArrayList<File>();
	private RelativeLayout albumSwitcher;
	TextView albumNameText;
	ImageView arrowImage;
	private RelativeLayout anchorLayout;
	/**
	 * Built on the first album switcher click and reused after that.
	 */
	PopupWindow albumPopup;
	private ListView albumList;
	private GridView photoGrid;
	PhotoGridAdapter photoAdapter;
	private ImageView previewImage;
	/**
	 * Scratch reference shared by the handler's build loop and togglePhoto; it holds whichever
	 * photo was touched last.
	 */
	private SelectPhoto currentPhoto;

	private LinearLayout bottomLayout;
	private CheckBox originalCheckBox;
	private Button confirmButton;
	private Button cancelButton;

	private AlbumAdapter albumListAdapter;

	/**
	 * One SelectPhoto list per folder that had entries in albumPhotoMap, built in albumDirs order.
	 */
	List<List<SelectPhoto>> photoLists = new ArrayList<List<SelectPhoto>>();
	/**
	 * The list that the grid adapter and updatePreview read from; it points at one of the lists in
	 * photoLists.
	 */
	List<SelectPhoto> currentPhotos;
	private List<AlbumPhoto> albumPhotos;
	/**
	 * Maps a folder's absolute path to its AlbumPhoto entries, whose path is a content URI built
	 * from the media id, not a file path.
	 */
	private Map<String, List<AlbumPhoto>> albumPhotoMap = new HashMap<String, List<AlbumPhoto>>();
	/**
	 * Number of photos currently selected; the confirm button only gets a click listener while
	 * this is above zero.
	 */
	private int selectedCount = 0;
	/**
	 * Cap on selections when type is 0, taken from the "num" extra with Constants.maxPhotoCnt as
	 * default; it is static, so every instance shares it.
	 */
	private static int maxSelect;
	/**
	 * Position in currentPhotos of the photo shown in the preview.
	 */
	int currentIndex = 0;

	// 0 选择心情图片，1 上传个人背景图
	private int type;

	// 背景图文件路径
	private String bgPath = "";

	/**
	 * Selected content URI strings in the order they were tapped; a photo's position plus one is
	 * its grid badge number and sets its sort value on confirm.
	 */
	private List<String> selectedPaths = new ArrayList<String>();
	private okhttp3.RequestBody requestBody = null;
	private okhttp3.Request uploadRequest;

	/**
	 * Reads the mode from the "type" extra (default 0), binds the views, then loads photos at once
	 * or after a storage permission request.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_photo);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		if (type == 0) {
			// Only type 0 reads the cap; type 1 limits itself to one pick inside togglePhoto.
			maxSelect = getIntent().getIntExtra("num", Constants.maxPhotoCnt);
		}

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		albumNameText = (TextView) findViewById(R.id.album_name);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		arrowImage = (ImageView) findViewById(R.id.album_arrow);
		albumSwitcher = (RelativeLayout) findViewById(R.id.album_switcher);
		anchorLayout = (RelativeLayout) findViewById(R.id.main_layout);
		previewImage = (ImageView) findViewById(R.id.preview_image);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		originalCheckBox = (CheckBox) findViewById(R.id.origin_photo_check);
		photoGrid = (GridView) findViewById(R.id.photo_grid);
		emptyText = (TextView) findViewById(R.id.empty_view);

		if (type == 1) {
			bottomLayout.setVisibility(View.GONE);
		}

		cancelButton.setOnClickListener(this);
		// Confirm starts dimmed with no listener, so it does nothing until togglePhoto enables it.
		confirmButton.setAlpha((float) 0.6);
		albumSwitcher.setOnClickListener(this);

		// When CheckVersion holds and both CheckPerssion calls return true, both storage
		// permissions are requested with code 2 and loading waits for onRequestPermissionsResult;
		// in every other case photos load right away.
		if (ComMethod.CheckVersion()) {
			if (ComMethod.CheckPerssion("android.permission.WRITE_EXTERNAL_STORAGE", this)
					&& ComMethod.CheckPerssion("android.permission.READ_EXTERNAL_STORAGE", this)) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			} else {
				loadPhotos();
			}
		} else {
			loadPhotos();
		}

		photoGrid.setOnItemClickListener(new ChosePhotoItemClickListener(this));
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the popup so it does not stay attached to a window that is going away.
		if (albumPopup != null && albumPopup.isShowing()) {
			albumPopup.dismiss();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Loads only for request code 2 with exactly two results, both granted; if either is
		// denied, nothing is loaded.
		if (requestCode == 2 && grantResults.length == 2) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				loadPhotos();
			}
		}
	}

	// 当前相册加载完成后触发的事件
	private Handler handler = new Handler() {
		// Runs on the thread that created the handler, the main thread, so it is where the scan
		// results reach the views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 is sent once, by loadPhotos, after the cursor has been read.
			if (msg.what == 1) {
				if (albumDirs != null && albumDirs.size() > 0) {
					albumSwitcher.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					currentPhotos = new ArrayList<SelectPhoto>();
					for (int i = 0; i < albumDirs.size(); i++) {
						albumNameText.setText(albumDirs.get(0).getAbsolutePath()
								.substring(albumDirs.get(0).getAbsolutePath().lastIndexOf("/") + 1));
						// Each folder gets a fresh list holding the path and size of every
						// AlbumPhoto; a folder with no map entry adds no list.
						currentPhotos = new ArrayList<SelectPhoto>();
						albumPhotos = albumPhotoMap.get(albumDirs.get(i).getAbsolutePath());
						if (albumPhotos != null) {
							for (int j = 0; j < albumPhotos.size(); j++) {
								currentPhoto = new SelectPhoto();
								currentPhoto.path = albumPhotos.get(j).path;
								currentPhoto.size = albumPhotos.get(j).size;
								currentPhotos.add(currentPhoto);
							}
							photoLists.add(currentPhotos);
						}
					}
					// Shows the first folder's photos and previews the photo at currentIndex,
					// which starts at 0.
					if (photoLists != null && photoLists.size() > 0) {
						currentPhotos = photoLists.get(0);
						photoAdapter = new PhotoGridAdapter(null);
						photoGrid.setAdapter(photoAdapter);
						updatePreview();
					}
				} else {
					// With no folders, hides the switcher and bottom bar and shows the empty text.
					albumNameText.setText(R.string.no_photos);
					albumSwitcher.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	// 加载最新图片
	private void loadPhotos() {
		// Scans only when external storage is mounted; otherwise a toast is shown and nothing
		// loads.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The query runs off the main thread; results are passed back through the shared
			// fields and handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = getContentResolver();
					// Matches five image MIME types and sorts by DATE_MODIFIED with no direction,
					// which SQL treats as ascending, so older images come first.
					Cursor mCursor = mContentResolver.query(mImageUri, null,
							MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
									+ MediaStore.Images.Media.MIME_TYPE + "=? or "
									+ MediaStore.Images.Media.MIME_TYPE + "=? or "
									+ MediaStore.Images.Media.MIME_TYPE + "=?",
							new String[] { "image/bmp", "image/gif", "image/jpeg", "image/png", "image/jpg" },
							MediaStore.Images.Media.DATE_MODIFIED);
					String imageThumbPath = "";
					Uri thumbUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					if (mCursor != null) {
						while (mCursor.moveToNext()) {
							int isprivateIndex = mCursor.getColumnIndex("isprivate");
							int isprivate = isprivateIndex < 0 ? 0 : mCursor.getInt(isprivateIndex);
							// Rows whose isprivate column is non-zero are skipped.
							if (isprivate == 0) {
								String path = mCursor
										.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
								// Rows whose file is gone from disk are skipped, so stale media
								// entries never reach the grid.
								if (!new File(path).exists()) {
									continue;
								}
								int id = mCursor
										.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
								double size = mCursor
										.getDouble(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
								Uri originalImageUri = null;
								// The entry keeps a content URI, not the file path: id 42 gives
								// EXTERNAL_CONTENT_URI with "/42" appended. An id of 0 or below
								// gives null, and that photo is not added.
								if (id > 0) {
									originalImageUri = Uri.withAppendedPath(thumbUri, "" + id);
								}
								imageThumbPath = originalImageUri == null ? null : originalImageUri.toString();
								// Folders are keyed by the parent's absolute path.
								File parentFile = new File(path).getParentFile();
								File df = parentFile;
								String folderName = parentFile.getAbsolutePath();
								// Known folder: its photo goes onto the existing list.
								if (albumPaths.contains(folderName)) {
									if (albumPhotoMap != null) {
										if (albumPhotoMap.get(folderName) != null) {
											albumPhotos = albumPhotoMap.get(folderName);
										} else {
											albumPhotos = new ArrayList<AlbumPhoto>();
										}
										if (imageThumbPath != null) {
											AlbumPhoto photo = new AlbumPhoto();
											photo.path = imageThumbPath;
											photo.size = size;
											albumPhotos.add(photo);
											albumPhotoMap.put(folderName, albumPhotos);
										}
									}
								} else {
									// First time this folder appears, so it is registered in
									// albumDirs and albumPaths before its photo is added.
									albumDirs.add(df);
									albumPaths.add(folderName);
									if (albumPhotoMap != null) {
										if (albumPhotoMap != null) {
											if (albumPhotoMap.get(folderName) != null) {
												albumPhotos = albumPhotoMap.get(folderName);
											} else {
												albumPhotos = new ArrayList<AlbumPhoto>();
											}
											if (imageThumbPath != null) {
												AlbumPhoto photo = new AlbumPhoto();
												photo.path = imageThumbPath;
												photo.size = size;
												albumPhotos.add(photo);
												albumPhotoMap.put(folderName, albumPhotos);
											}
										}
									}
								}
							}
						}
					}
					if (mCursor != null) {
						mCursor.close();
					}
					// albumPaths is read only by the scan above and is dropped here.
					albumPaths = null;
					// Hands control to handler to build photoLists on the main thread.
					handler.sendEmptyMessage(1);
				}
			}).start();
		} else {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	// 更新预览
	final void updatePreview() {
		if (currentPhotos != null && currentPhotos.size() > 0) {
			SelectPhoto currentPhoto = currentPhotos.get(currentIndex);
			if (new File(FilePathUtils.getFilePath(ChosePhotoActivity.this, Uri.parse(currentPhoto.path))).exists()) {
				ImageLoader.getInstance().displayImage(currentPhoto.path, previewImage);
			}
			originalCheckBox.setText(String.format(getString(R.string.origin_photo), ComMethod.toFileSize((long) currentPhoto.size)));
		}
	}

	/**
	 * In type 0 a tap flips the selection, within the maxSelect cap. Example: with maxSelect 3 and
	 * three picks, tapping an unselected photo shows an alert, but tapping a selected one still
	 * deselects it.
	 */
	static void togglePhoto(ChosePhotoActivity activity, int index) {
		activity.currentIndex = index;
		activity.updatePreview();
		activity.currentPhoto = activity.currentPhotos.get(index);
		if (activity.type == 0) {
			if (activity.selectedCount >= maxSelect && !activity.currentPhoto.select) {
				ComMethod.setAlert(activity, new StringBuilder("最多添加")
						.append(maxSelect).append("张照片！").toString(), R.drawable.alert_error);
			} else {
				int numbers = activity.currentPhoto.sort;
				// Deselecting removes the first matching path, so later badges move down: picks A,
				// B, C numbered 1, 2, 3 become A 1 and C 2 once B is removed.
				if (activity.currentPhoto.select) {
					activity.currentPhoto.select = false;
					activity.selectedCount -= 1;
					if (activity.selectedPaths != null && activity.selectedPaths.size() > 0) {
						for (int i = 0; i < activity.selectedPaths.size(); i++) {
							if (activity.selectedPaths.get(i).equals(activity.currentPhoto.path)) {
								activity.selectedPaths.remove(i);
								break;
							}
						}
					}
				} else {
					activity.currentPhoto.select = true;
					activity.selectedCount += 1;
					activity.selectedPaths.add(activity.currentPhoto.path);
				}
				// Redraws the grid so check marks and badge numbers follow selectedPaths.
				activity.photoAdapter.notifyDataSetChanged();
			}
		} else if (activity.type == 1) {
			// Type 1 keeps exactly one path: each tap replaces selectedPaths with the tapped photo
			// and fixes the count at 1.
			activity.selectedCount = 1;
			activity.currentPhotos.get(index).select = true;
			if (activity.selectedPaths == null) {
				activity.selectedPaths = new ArrayList<String>();
			}
			if (activity.selectedPaths.size() > 0) {
				activity.selectedPaths.clear();
			}
			activity.selectedPaths.add(activity.currentPhotos.get(index).path);
			activity.photoAdapter.notifyDataSetChanged();
		}
		// Turns confirm on or off by attaching or removing the listener and setting the alpha to
		// match.
		if (activity.selectedCount > 0) {
			activity.confirmButton.setOnClickListener(activity);
			activity.confirmButton.setAlpha(1);
		} else {
			activity.confirmButton.setOnClickListener(null);
			activity.confirmButton.setAlpha((float) 0.6);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			finish();
			break;

		case R.id.album_switcher:
			// The popup's list adapter shares photoLists and albumDirs; folder taps go to
			// ChosePhotoFolderClickListener.
			if (albumPopup == null) {
				View contentView = getLayoutInflater().inflate(R.layout.ablum_popup, null, false);
				albumPopup = new PopupWindow(contentView);
				albumPopup.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
				albumPopup.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
				albumPopup.setOutsideTouchable(true);
				albumPopup.setOnDismissListener(new ChosePhotoDismissListener(this));
				albumList = (ListView) contentView.findViewById(R.id.album_list);
				albumListAdapter = new AlbumAdapter(photoLists, albumDirs, ChosePhotoActivity.this, 1);
				albumList.setAdapter(albumListAdapter);
				albumList.setOnItemClickListener(new ChosePhotoFolderClickListener(this));
			}

			// A second click while the popup is showing closes it; opening it rotates the arrow
			// 180 degrees and fillAfter keeps the arrow flipped.
			if (albumPopup != null && !albumPopup.isShowing()) {
				albumPopup.showAsDropDown(anchorLayout);
				RotateAnimation animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setFillAfter(true);
				animation.setDuration(500);
				animation.setInterpolator(new AccelerateInterpolator());
				animation.setFillAfter(true);
				arrowImage.startAnimation(animation);
			} else if (albumPopup != null && albumPopup.isShowing()) {
				albumPopup.dismiss();
			}
			break;

		case R.id.btn_confirm:
			if (type == 0) {
				if (selectedPaths != null && selectedPaths.size() > 0) {
					// Rebuilds the shared list from scratch in tap order; photo is filled only
					// when the original box is checked.
					Constants.tempNotePhotoList.clear();
					for (int i = 0; i < selectedPaths.size(); i++) {
						NotePhoto photo = new NotePhoto();
						photo.thumb = selectedPaths.get(i);
						if (originalCheckBox.isChecked()) {
							photo.photo = photo.thumb;
						}
						// Sorts start after the slots not offered here: if maxPhotoCnt were 9 and
						// maxSelect 6, three picks would get sorts 3, 4 and 5.
						photo.sort = Constants.maxPhotoCnt - maxSelect + i;
						Constants.tempNotePhotoList.add(photo);
					}
				} else {
					ComMethod.setAlert(this, "请选择图片", R.drawable.alert_error);
				}
				setResult(RESULT_OK);
				finish();
			} else if(type==1){
				final User user = User.getCurrentUser();
				// Upload needs a logged-in user and a chosen image; otherwise the click does
				// nothing.
				if (user != null && user.logined()) {
					if (selectedPaths != null && selectedPaths.size() > 0) {
						// Decodes the selected content URI; all remaining work happens in
						// onLoadingComplete.
						ImageLoader.getInstance().loadImage(selectedPaths.get(0), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								bgPath = com.zalnera.onetimer.utils.FilePathUtils.getFilePath(ChosePhotoActivity.this,
										Uri.parse(selectedPaths.get(0)));
								// The extension is taken from the last dot of the resolved file
								// path, for example ".png" from a path ending "IMG_1.png".
								String ext = (bgPath != null && bgPath.lastIndexOf(".") >= 0)
										? bgPath.substring(bgPath.lastIndexOf(".")) : "";
								try {
									com.heytap.mcssdk.f.c_2.saveScaledBitmap(loadedImage, "bgTest" + ext,
											ChosePhotoActivity.this, 1024);
									// The request is sent only if img/bgTest plus that extension
									// exists under the data path.
									String imgUrl = ComMethod.getDataPath(ChosePhotoActivity.this) + "/img/bgTest" + ext;
									File file = new File(imgUrl);
									if (file.exists()) {
										okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();
										builder.setType(okhttp3.MultipartBody.FORM);
										// 添加表单数据
										builder.addFormDataPart("user_id", user.getUser_id());
										builder.addFormDataPart("access_token", user.getAccess_token());
										builder.addFormDataPart("headerbg", file.getName(), okhttp3.RequestBody.create(file, Constants.MEDIA_TYPE_PNG));

										requestBody = builder.build();

										okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
										requestBuilder.post(requestBody);
										// The request goes to the URL that Api gives for
										// "user_edit".
										requestBuilder.url(Api.getURLForApi("user_edit"));
										uploadRequest = requestBuilder.build();
										okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient()
												.newCall(uploadRequest);
										HttpCallback httpCallback = new HttpCallback<>(
												new HttpCallbackListener() {

													@Override
													public void onReqSuccess(Object response) {
														String result = (String) response;
														if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(result)) {
															JSONResult jResult = JSONCommonResult.fromJsonString(result);
															// On code 0, a local broadcast of
															// action_request_user_info asks listeners to reload
															// the user, then the screen closes. Any other result
															// or a failure leaves it open with no message.
															if (jResult != null && jResult.code == 0) {
																// 重新请求用户数据
																Intent intent2 = new Intent("action_request_user_info");
																LocalBroadcastManager.getInstance(ChosePhotoActivity.this)
																		.sendBroadcast(intent2);
																finish();
															}
														}
													}

													@Override
													public void onReqFailed(Object errorMsg) {
													}

												});
										call.enqueue(httpCallback);
									}
								} catch (IOException e) {
									// A failure while saving is only logged and the screen stays
									// open.
									e.printStackTrace();
								}
							}
						});
					}
				}
			}

			break;
		}
	}

	/**
	 * Draws currentPhotos; changing that field and calling notifyDataSetChanged switches folders.
	 */
	class PhotoGridAdapter extends BaseAdapter {
		private SelectPhoto currentPhoto;
		private Context context;

		/**
		 * The argument is not used.
		 */
		PhotoGridAdapter(ChosePhotoItemClickListener photoFolderClickListener) {
			context = ChosePhotoActivity.this;
		}

		@Override
		public int getCount() {
			return currentPhotos == null ? 0 : currentPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, parent, false);
				holder = new ViewHolder();
				holder.thumbView = (ImageView) convertView.findViewById(R.id.photo);
				holder.checkView = convertView.findViewById(R.id.photo_check);
				holder.countView = (TextView) convertView.findViewById(R.id.photo_numbers);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			currentPhoto = currentPhotos.get(position);

			ViewGroup.LayoutParams lp = holder.thumbView.getLayoutParams();
			// Cells are a quarter of the screen width minus 15: a 1080-wide screen gives 255.
			lp.height = OneTimerApplication.screenWidth / 4 - 15;
			lp.width = OneTimerApplication.screenWidth / 4 - 15;
			// 仅当复用的视图绑定的是其他图片时才重新加载
			if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentPhoto.path)
					&& (holder.thumbView.getTag() == null || !holder.thumbView.getTag().equals(currentPhoto.path))) {
				ImageLoader.getInstance().displayImage(currentPhoto.path, holder.thumbView);
				holder.thumbView.setTag(currentPhoto.path);
			}
			// In type 1 the grid never shows check marks or numbers.
			if (type == 1) {
				holder.checkView.setVisibility(View.GONE);
				holder.countView.setText("");
			} else {
				if (currentPhoto.select) {
					holder.checkView.setLayoutParams(lp);
					holder.checkView.setVisibility(View.VISIBLE);
					holder.countView.setText("");
					// The badge is the photo's position in selectedPaths plus one.
					if (selectedPaths != null && selectedPaths.size() > 0) {
						for (int i = 0; i < selectedPaths.size(); i++) {
							if (selectedPaths.get(i).equals(currentPhoto.path)) {
								holder.countView.setText(new StringBuilder("").append(i+1).toString());
								break;
							}
						}
					}
				} else {
					holder.checkView.setVisibility(View.GONE);
					holder.countView.setText("");
				}
			}
			return convertView;
		}

		/**
		 * Keeps one cell's views so recycled cells skip findViewById.
		 */
		class ViewHolder {
			private ImageView thumbView;
			private View checkView;
			private TextView countView;
		}
	}

}
