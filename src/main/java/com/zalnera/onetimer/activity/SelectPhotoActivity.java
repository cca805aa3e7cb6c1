/*
 * Lets the user pick photos, either from a list of URLs passed in the "urls" extra or by browsing
 * local albums. In album mode a background LoadPhotosRunnable is started, and loadHandler, on
 * message 1, builds one SelectPhoto list per folder from folderFiles and albumMap for
 * AlbumAdapter. Tapping an album shows its photos in a grid; tapping a photo toggles its select
 * flag, and with selectType 1 the first tap confirms. Confirm copies the selected paths into
 * Constants.chat_photo_temp and returns RESULT_OK, while cancel or back from the grid goes back to
 * the album list instead of closing.
 */
package com.zalnera.onetimer.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.adapter.AlbumAdapter;
import com.zalnera.onetimer.adapter.SelectPhotoAdapter;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.AlbumPhoto;
import com.zalnera.onetimer.model.SelectPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ImageButton cancelButton;
	private TextView titleText;
	private ImageButton confirmButton;
	private ListView albumList;
	private GridView photoGrid;
	List<String> photoPaths;
	List<File> folderFiles;
	private List<SelectPhoto> photos;
	private SelectPhoto currentPhoto;
	private AlbumAdapter albumAdapter;
	private SelectPhotoAdapter photoAdapter;
	/**
	 * True while one album's photo grid is showing; cancel and back use it to choose between
	 * closing and returning to the album list.
	 */
	private boolean showingPhotos = false;
	/**
	 * Read from the type extra with default 1; 1 means single selection.
	 */
	private int selectType;
	private List<String> urls;
	List<AlbumPhoto> albumPhotos;
	private List<List<SelectPhoto>> folderPhotos;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消按钮
		case R.id.button_cancel:
			// Leaving the grid clears select on the current folder's photos, so a later visit
			// starts with nothing chosen.
			if (!showingPhotos) {
				finish(); // 关闭
			} else {
				albumList.setVisibility(View.VISIBLE); // 显示相册
				photoGrid.setVisibility(View.GONE); // 隐藏图片
				confirmButton.setVisibility(View.INVISIBLE); // 隐藏确定按钮
				for(int i=0; i<photos.size(); i++) {
					photos.get(i).select = false;
				}
				titleText.setText("照片"); // 改标题为"照片"
				showingPhotos = false; // 改变状态
			}
			break;
		// 确定按钮
		case R.id.button_confirm:
			// Cleared first so the shared list holds only this confirmation's picks, in grid
			// order.
			Constants.chat_photo_temp.clear();
			for(int i=0; i<photos.size(); i++) {
				if (photos.get(i).select) {
					Constants.chat_photo_temp.add(photos.get(i).path);
				}
			}
			setResult(RESULT_OK); // 发送相片
			finish(); // 关闭页面
			break;
		}
	}

	/**
	 * Keyed by folder absolute path; loadHandler looks up each entry of folderFiles here.
	 */
	Map<String,List<AlbumPhoto>> albumMap=new HashMap<String,List<AlbumPhoto>>();
	/**
	 * Created with the no-argument Handler constructor during activity construction, so messages
	 * are handled on the main thread and it can refresh the adapter after background loading.
	 */
	Handler loadHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == 1)
			{
				if(folderFiles!=null)
				{
					for(int i=0;i<folderFiles.size(); i++)
					{
						// A fresh list per folder; a folder with no albumMap entry adds no list to
						// folderPhotos.
						photos = new ArrayList<SelectPhoto>();
						//根据文件夹路径名获取对应的照片地址集合
						albumPhotos = albumMap.get(folderFiles.get(i).getAbsolutePath());
						if(albumPhotos!=null)
						{
							for(int j=0;j<albumPhotos.size(); j++)
							{
								currentPhoto = new SelectPhoto();
								currentPhoto.path = albumPhotos.get(j).path;
								photos.add(currentPhoto);
							}
							folderPhotos.add(photos);
						}
					}
				}
				if (folderPhotos != null)
				{
					albumAdapter.notifyDataSetChanged();
				}
			}
		};
	};
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		selectType = getIntent().getIntExtra("type", 1);
		cancelButton = (ImageButton) findViewById(R.id.button_cancel);
		titleText = (TextView) findViewById(R.id.title_text);
		confirmButton = (ImageButton) findViewById(R.id.button_confirm);
		albumList = (ListView) findViewById(R.id.list_album);
		photoGrid = (GridView) findViewById(R.id.grid_photo);
		titleText.setText("照片"); // 改标题为"照片"
		confirmButton.setVisibility(View.INVISIBLE);
		photoGrid.setVisibility(View.GONE);
		photoPaths = new ArrayList<String>(); // 相片地址
		folderFiles = new ArrayList<File>(); // 文件夹绝对路径集合
		folderPhotos = new ArrayList<List<SelectPhoto>>(); // 获取文件中所有照片的
		urls = getIntent().getStringArrayListExtra("urls"); // 接收传递过来的值
		// A non-empty urls extra selects viewing mode: a grid of URL-only photos and no album
		// list.
		if (urls != null && urls.size() > 0) { // 查看大图
			photos = new ArrayList<SelectPhoto>(); // 相片
			for (int i=0;i<urls.size(); i++) {
				currentPhoto = new SelectPhoto(); // 创建
				currentPhoto.url = urls.get(i); // 设置地址
				photos.add(currentPhoto); // 添加
			}
			photoAdapter = new SelectPhotoAdapter(photos, "", this, selectType); // 创建适配器
			photoGrid.setAdapter(photoAdapter); // 图片适配器
			albumList.setVisibility(View.GONE);
			photoGrid.setVisibility(View.VISIBLE);
		} else {
			// 判断扩展卡是否存在
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
				// Loading runs off the main thread only when external storage is mounted; the
				// adapter below is attached either way and starts with empty lists.
				new Thread(new LoadPhotosRunnable(this)).start();
			} else {
				Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show(); // 提示
			}
			albumAdapter = new AlbumAdapter(folderPhotos, folderFiles, this); // 创建适配器
			albumList.setAdapter(albumAdapter); // 列表适配器
		}
		cancelButton.setOnClickListener(this);
		albumList.setOnItemClickListener(this);
		photoGrid.setOnItemClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.grid_photo:
			// Toggle first, then either confirm at once for single selection or sync the confirm
			// button's visibility.
			photos.get(position).select = !photos.get(position).select; // 取反
			if (selectType == 1) { // 如果是单选
				confirmButton.performClick(); // 点击确定按钮
			} else { // 如果是多选
				int i;
	          	for(i=0; i<photos.size(); i++) {
	          		if (photos.get(i).select) { // 如果有选中的
	          			confirmButton.setVisibility(View.VISIBLE);
	          			break;
	          		}
	          	}
	          	// i reaches photos.size() only when the loop found no selected photo.
	          	if (i == photos.size()) { // 全部都没有选中
	          		confirmButton.setVisibility(View.INVISIBLE);
	          	}
	          	photoAdapter.notifyDataSetChanged(); // 通知更新
			}
			break;
		case R.id.list_album:
			photos = null; // 清空照片
			photos = folderPhotos.get(position); //照片
			// Title is the folder's last path segment, so a folder path ending in /DCIM/Camera
			// gives Camera.
			titleText.setText(folderFiles.get(position).getAbsolutePath().substring(folderFiles.get(position).getAbsolutePath().lastIndexOf("/")+1)); // 修改标题
			// A new adapter is built for each album opened, given that folder's path and
			// selectType.
			photoAdapter = new SelectPhotoAdapter(photos, folderFiles.get(position).getAbsolutePath(), this, selectType); // 创建适配器
			photoGrid.setAdapter(photoAdapter); // 图片适配器
			albumList.setVisibility(View.GONE);
			photoGrid.setVisibility(View.VISIBLE);
			showingPhotos = true;
			break;
		}
	}
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    { // 捕捉返回键
		// Back mirrors the cancel button: it closes from the album list and returns to it from the
		// grid.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{ 
			if (!showingPhotos) {
				finish(); // 关闭
			} else {
				albumList.setVisibility(View.VISIBLE); // 显示相册
				photoGrid.setVisibility(View.GONE); // 隐藏图片
				confirmButton.setVisibility(View.INVISIBLE); // 隐藏确定按钮
				for(int i=0; i<photos.size(); i++) {
					photos.get(i).select = false;
				}
				titleText.setText("照片"); // 改标题为"照片"
				showingPhotos = false; // 改变状态
			}
		}
		// Returns false for every key, including back after it has been handled above.
		return false;
	}
}
