/*
 * Shows note photos full screen in a swipeable pager, taking the photos from the "data" extra and
 * starting at the "position" extra. PhotoPagerAdapter inflates one page view per photo up front
 * and fills a page when the pager asks for it. A page with no original shows its thumbnail, and an
 * original ending in ".gif" is played from a cached or freshly downloaded file. Any other page
 * shows its thumbnail, or the full original if it is the page at originalIndex. A tap or click on
 * a photo closes the screen. One progress bar, shared by all pages, shows while a GIF download or
 * original image load runs.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.gyf.immersionbar.ImmersionBar;
import com.heytap.mcssdk.f.c_2;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.DownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.adapter.RefreshPagerAdapter;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.NotePhoto;
import com.zalnera.onetimer.views.MutipleTouchViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FullPhotoActivity extends BaseActivity {

	private int startPosition;
	FullPhotoActivity.PhotoPagerAdapter pagerAdapter;
	private PhotoView photoView;
	private GifImageView gifView;
	List<NotePhoto> photos;
	NotePhoto currentPhoto;

	MutipleTouchViewPager photoPager;

	String gifSuffix=".gif";
	String heicSuffix=".heic";
	private String jpgSuffix=".jpg";
	String imageSuffix=jpgSuffix;
	ProgressBar progressBar;

	String gifPath;
	File gifFile;

	/**
	 * Index of the page that loads origin_photo for a non-GIF photo; every other page shows only
	 * its thumbnail. The starting value -1 matches no page.
	 */
	int originalIndex=-1;

	private Button actionButton;

	/**
	 * Set to true when request code 2 returns exactly two results and both are granted.
	 */
	boolean permissionGranted;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_full_photo);

		// Falls back to the first page when no position extra is present.
		startPosition = getIntent().getIntExtra("position", 0);

		photos = getIntent().getParcelableArrayListExtra("data");

		ImmersionBar.with(this)
				.transparentBar() //透明状态栏和导航栏
				.statusBarDarkFont(false)
				.navigationBarDarkIcon(false) //导航栏图标是深色，false表示白色
				.init();

		actionButton = (Button) findViewById(R.id.action_button);
		photoPager = (MutipleTouchViewPager) findViewById(R.id.photo_pager);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// The adapter reads photos in its constructor, so photos must be set before the adapter is
		// created.
		pagerAdapter = new FullPhotoActivity.PhotoPagerAdapter(this);
		photoPager.setAdapter(pagerAdapter);
		photoPager.setCurrentItem(startPosition);

		photoPager.setOnClickListener(new FinishClickListener(this));
		actionButton.setOnClickListener(new FullPhotoSaveClickListener(this));
	}


	/**
	 * Keeps one page view per photo, inflated in the constructor, and returns that same view from
	 * instantiateItem. This lets isViewFromObject compare by identity and lets destroyItem remove
	 * the stored view for a position.
	 */
	class PhotoPagerAdapter extends RefreshPagerAdapter
			implements OnPhotoTapListener, OnClickListener {

		private Context context;
		private LayoutInflater inflater;
		private View pageView;
		private List<View> pageViews = new ArrayList<>();
		public PhotoPagerAdapter(Context context){
			super();

			this.context = context;
			inflater=LayoutInflater.from(context);

			pageViews.clear();
			// A null or empty photo list produces no page views, so getCount returns 0.
			if(null != photos && photos.size()>0) {
				for(int i=0;i<photos.size();i++){
					pageView=inflater.inflate(R.layout.item_full_photo_layout_base, null);
					pageViews.add(pageView);
				}
			}
		}

		@Override
		public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
			return arg1 == arg0;
		}
		@Override
		public int getCount() {
			if (null == pageViews) {
				return 0;
			} else {
				return pageViews.size();
			}
		}
		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			if (pageViews.get(position) != null) {
				container.removeView(pageViews.get(position));
			}
		}

		@Override
		@NonNull
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			if (null == pageViews) {
				return null;
			}

			// photoView, gifView, currentPhoto, gifPath and gifFile are activity fields
			// overwritten on every call. The download listener below works on copies taken for
			// this page, so it does not see values stored by later calls.
			View currentPageView=pageViews.get(position);

			photoView  = (PhotoView) currentPageView.findViewById(R.id.photo_view);
			gifView    = (GifImageView) currentPageView.findViewById(R.id.gif_view);
			currentPhoto = photos.get(position);

			// Without an original, only the thumbnail is shown, and tap handlers are set only when
			// a thumbnail URL exists.
			if(c_2.isNullOrEmpty(currentPhoto.origin_photo)) {
				if (!c_2.isNullOrEmpty(currentPhoto.photo)) {
					ImageLoader.getInstance().displayImage(currentPhoto.photo, photoView);
					photoView.setOnPhotoTapListener(this);
					photoView.setOnClickListener(this);
				}
			}
			else
			{
				//通过后缀名，判断显示图片还是gif动画
				if(ComMethod.suffixName(currentPhoto.origin_photo).equals(gifSuffix)) {
					photoView.setVisibility(View.GONE);
					photoView.setImageResource(0);
					gifView.setVisibility(View.VISIBLE);

					// The cache path is the data path plus "/gif/" plus the hex form of the MD5 of
					// the original URL. The same URL therefore always maps to the same file, and a
					// later visit decodes the file without downloading it again.
					gifPath = ComMethod.getDataPath(context)+"/gif/"+
							ComMethod.bytesToHexString(ComMethod.getMd5(currentPhoto.origin_photo))+".gif";

					gifFile = new File(gifPath);
					if(gifFile.exists()) {
						try {
							GifDrawable localDrawable = new GifDrawable(gifPath);
							// A loop count of 0 makes the GIF repeat without end.
							localDrawable.setLoopCount(0);
							gifView.setImageDrawable(localDrawable);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else
					{
						final String pageGifPath = gifPath;
						final File pageGifFile = gifFile;
						final GifImageView pageGifView = gifView;
						BaseDownloadTask task =
								FileDownloader.getImpl()
										.create(currentPhoto.origin_photo);
						DownloadTask downloadTask=(DownloadTask)task;

						downloadTask.setPath(gifPath);
						downloadTask.setListener(new FileDownloadListener() {
							@Override
							protected void warn(BaseDownloadTask task) {

							}

							@Override
							protected void pending(BaseDownloadTask task,
											 int soFarBytes,
											 int totalBytes) {
								// The progress bar belongs to the activity, so a pending download
								// on any page shows it.
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							protected void progress(BaseDownloadTask task,
											 int soFarBytes,
											 int totalBytes) {

							}

							@Override
							protected void paused(BaseDownloadTask task,
											 int soFarBytes,
											 int totalBytes) {

							}

							@Override
							protected void completed(BaseDownloadTask task) {
								progressBar.setVisibility(View.GONE);
								// The GIF is decoded into its own page's view only if the file
								// exists when the download completes; after that the pager adapter
								// is notified of the change.
								if(pageGifFile.exists()) {
									try {
										GifDrawable localDrawable = new GifDrawable(pageGifPath);
										localDrawable.setLoopCount(0);
										pageGifView.setImageDrawable(localDrawable);
										pagerAdapter.notifyDataSetChanged();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							protected void error(BaseDownloadTask task,
											 Throwable e) {
								progressBar.setVisibility(View.GONE);
							}
						});
						downloadTask.start();
					}
					gifView.setOnClickListener(this);
				}
				else
				{
					photoView.setVisibility(View.VISIBLE);
					gifView.setVisibility(View.GONE);
					gifView.setImageDrawable(null);

					// Only the page at originalIndex loads the original image. For that page the
					// progress bar shows from the start of loading until it completes, fails or is
					// cancelled. Other pages show their thumbnail when one exists.
					if(originalIndex==position) {
						ImageLoader.getInstance().displayImage(currentPhoto.origin_photo, new ImageViewAware(photoView), null, null, new ImageLoadingListener() {
							/**
							 * Is called when image loading task was started
							 *
							 * @param imageUri Image URI
							 * @param view     View for image. Can be {@code null}.
							 */
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								progressBar.setVisibility(View.GONE);
							}
						}, null);
					}
					else
					{//先略缩图
						if(!c_2.isNullOrEmpty(currentPhoto.photo)) {
							ImageLoader.getInstance().displayImage(currentPhoto.photo,photoView);
						}
					}
					photoView.setOnPhotoTapListener(this);
					photoView.setOnClickListener(this);
				}
			}

			((ViewPager) container).addView(currentPageView);

			return pageViews.get(position);
		}

		/**
		 * A callback can be registered to be notified when the user taps
		 * on the photo
		 *
		 * @param view           - View the user tapped
		 * @param x              - where the user tapped from the of the Drawable, as percentage of the
		 *                       Drawable width
		 * @param y              - where the user tapped from the top of the Drawable, as percentage
		 *                       of the Drawable height
		 */
		@Override
		public void onPhotoTap(ImageView view, float x, float y) {
			// A tap on the photo and a plain click on the view both end the activity.
			finish();
		}

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Request code 2 counts as granted only when exactly two results come back and both are
		// granted; a denial leaves the flag as it was.
		switch (requestCode) {
			case 2:
				if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
					permissionGranted = true;
				}
				break;
		}
	}


}
