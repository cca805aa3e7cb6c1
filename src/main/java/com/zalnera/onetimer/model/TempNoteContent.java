/*
 * Collects pending edits to one note and pushes them to the server in saveNote as up to four kinds
 * of asynchronous requests: a note_edit for the text fields, one note_photo_upload per new photo,
 * one note_photo_delete for all removed photos, and a note_audio_delete. saveNote first counts how
 * many steps it expects in total. Each step that succeeds, or each photo that is skipped, calls
 * UpdateContent, which raises haveDone and broadcasts the percentage as action_save_note. When
 * haveDone equals total the object is dropped from the static tempNoteContent map by its nid. A
 * failed request never calls UpdateContent, so the count then stays below total.
 */
package com.zalnera.onetimer.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.heytap.mcssdk.f.c_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnera.onetimer.activity.OneTimerApplication;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.FilePathUtils;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import okhttp3.Request;
import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TempNoteContent {
	/**
	 * Pending edits keyed by note id; UpdateContent removes an entry once all of its requests have
	 * counted as done.
	 */
	public static Map<String, TempNoteContent> tempNoteContent = new HashMap<String, TempNoteContent>();
	private String nid;//笔记id
	
	private String content; //笔记内容
	private String end_time; //结束时间
	private String is_open; //公开类型
	private String can_interact; //是否允许互动
	private List<NotePhoto> unUploadphotos; //未上传的图片
	private List<String> delPhotos; //图片要删除的ID
	private boolean del_audio; //删除录音
	/**
	 * Set to true by most setters and back to false by clearData; setLat, setLng and setDelAudio
	 * leave it unchanged.
	 */
	private boolean writeContent =false; //此笔记是否修改过
	private float lat = 0;
	private float lng = 0;
	
	private int haveDone; //已经完成请求次数（上传图片，删除图片，更新其他文字信息，总和为total）
	/**
	 * Number of steps saveNote expects: 1 for the edit request, one per photo to upload, plus 1
	 * each for photo deletion and audio deletion when requested.
	 */
	private int total;
	/**
	 * Percentage of total done, rounded to a whole number.
	 */
	private int rate;
	private Intent intent;
	private User current_user;
	private File file2;
	private RequestBody requestBody;
	private Request request;
	private String path;
	
	/**
	 * Pre-increments haveDone inside the division, so each call counts one step; with total 3 the
	 * broadcast rates are round(33.3)=33, round(66.7)=67 and 100. The double cast keeps the
	 * division from truncating to 0.
	 */
	private void UpdateContent() {
		Context context = OneTimerApplication.appContext;
		this.rate = (int)Math.round((double)++this.haveDone/this.total*100);
		intent = new Intent();
        intent.setAction("action_save_note");
        intent.putExtra("rate", this.rate);
        intent.putExtra("is_open", this.is_open);
        intent.putExtra("nid", this.nid);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Removal is by this.nid, so it only takes out an entry stored under that same nid.
        if(this.haveDone == this.total){
        	//进度都完成了，直接移除这个对象
        	tempNoteContent.remove(this.nid);
        }
	}
	
	/**
	 * Only resets the modified flag; all pending values stay as they are.
	 */
	public void clearData(){
		setWriteContent(false);
	}
	
	public String getCan_interact() {
		return can_interact;
	}
	public String getContent() {
		return content;
	}
	public List<String> getDelPhotos() {
		return delPhotos;
	}
	public String getEnd_time() {
		return end_time;
	}
	public String getIs_open() {
		return is_open;
	}
	public float getLat() {
		return lat;
	}
	public float getLng() {
		return lng;
	}
	public String getNid() {
		return nid;
	}
	public List<NotePhoto> getUnUploadphotos() {
		return unUploadphotos;
	}
	public boolean isWriteContent() {
		return writeContent;
	}
	public void saveNote(){
		
		final Context context = OneTimerApplication.appContext;
		
		//获取当前用户
		this.current_user = User.getCurrentUser();
		
		//赋值一个完成进度总和
		this.total = 1;
		// Counts restart on every call, so a second call starts progress again from 0.
		this.haveDone = 0;
		//图片请求
		if(this.unUploadphotos != null && this.unUploadphotos.size()>0){
			// With two photos to upload, some photos to delete and no audio change, total is 1+2+1
			// = 4, so each counted step adds 25 percent.
			this.total = this.total + this.unUploadphotos.size();
		}
		if(this.delPhotos != null && this.delPhotos.size()>0){
			this.total++;
		}
		if(del_audio){
			this.total++;
		}
		
		// Total is set even when this branch sends nothing, so no progress broadcast follows for a
		// logged-out user or an invalid nid. The nid must parse as a number above zero; a
		// non-numeric nid throws NumberFormatException here.
		if (current_user == null || !current_user.logined() || c_2.isNullOrEmpty(this.nid) || Double.parseDouble(this.nid) <=0) {
			// 未登陆或笔记无效
		}else{
			final MultipartBody.Builder editBuilder = new MultipartBody.Builder();
			editBuilder.setType(MultipartBody.FORM);
			editBuilder.addFormDataPart("user_id", current_user.getUser_id());
			editBuilder.addFormDataPart("access_token", current_user.getAccess_token());
			editBuilder.addFormDataPart("nid", this.nid);
			// end_time is sent only when it parses to a positive number; a non-numeric value
			// throws NumberFormatException.
			if(!c_2.isNullOrEmpty(end_time) && Double.parseDouble(end_time)>0){
				editBuilder.addFormDataPart("end_time", end_time);
			}
			if(!c_2.isNullOrEmpty(content)){
				editBuilder.addFormDataPart("content", content);
			}
			if(!c_2.isNullOrEmpty(is_open)){
				editBuilder.addFormDataPart("is_open", is_open);
			}
			if(!c_2.isNullOrEmpty(can_interact)){
				editBuilder.addFormDataPart("can_interact", can_interact);
			}
			// Coordinates are sent with six decimals only when non-zero; zero values
			// are sent as "0".
			editBuilder.addFormDataPart("lat",lat!=0?String.format("%.6f", lat):"0");
			editBuilder.addFormDataPart("lng",lng!=0?String.format("%.6f", lng):"0");
			requestBody = editBuilder.build();
			request = new Request.Builder()
					.post(requestBody)
					.url(Api.getURLForApi("note_edit"))
					.build();
			Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(
					request);
			HttpResponseCallback responseCallback = new HttpResponseCallback(new ResultCallback<String>() {

				@Override
				public void onReqSuccess(String result) {
					if (c_2.isNullOrEmpty(result)) {
						return;
					}
					JSONResult jsonResult = JSONCommonResult
							.fromJsonString(result);
					// Only a code of 0 writes the local row and counts the step; is_open,
					// can_interact, lat and lng are sent but not written to the local note row.
					if (jsonResult != null && jsonResult.code == 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("nid", nid);
						if(!c_2.isNullOrEmpty(end_time) && Double.parseDouble(end_time)>0){
							map.put("end_time", end_time);
						}
						if(!c_2.isNullOrEmpty(content)){
							map.put("content", content);
						}
						// Updates the note row keyed on nid with the same end_time and content
						// rules used for the request.
						DBSqliteManager.getCurrentSqlite(context).update(
								SQLiteData.NoteData(), map, "nid");
						//This request ok
						UpdateContent();
					}
				}
				@Override
				public void onReqFailed(String errorMsg) {
				}
			});
			call.enqueue(responseCallback);
			
			// Each photo gets its own upload; the requests run independently, so their progress
			// steps can arrive in any order.
			if (unUploadphotos != null && unUploadphotos.size()>0) {
				for (int i = 0; i < unUploadphotos.size(); i++) {
					final NotePhoto finalNotePhoto = unUploadphotos.get(i);
					// Photos without a thumb are skipped and counted as done.
					if(c_2.isNullOrEmpty(finalNotePhoto.thumb)){
						UpdateContent();
						continue;
					}
					//获取文件路径
					String path = FilePathUtils.getFilePath(context, Uri.parse(finalNotePhoto.thumb));
					if (path == null) { // a path that cannot be resolved is skipped like a missing file
						UpdateContent();
						continue;
					}
					// For a path like /x/pic.jpg, name is pic.jpg, hz is jpg and lx is image/jpg;
					// with no dot in the path, hz becomes the whole path.
					String name = path.substring(path.lastIndexOf("/") + 1);
					final String fileName = name;
					String hz = path.substring(path.lastIndexOf(".") + 1);
		    		final String lx = "image/" + hz;
					// A missing local file is skipped and counted as done in the same way.
					if(!(new File(path)).exists()){
						UpdateContent();
						continue;
					}
					// The image is loaded asynchronously; if it comes back null the method returns
					// without calling UpdateContent, so that photo's step is never counted.
					ImageLoader.getInstance().loadImage(finalNotePhoto.thumb, new SimpleImageLoadingListener() {
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							//图片加载完成回调
							if(loadedImage == null){
								return;
							}
							try {
								// This millisecond time names both the thumb and the origin copy
								// for this photo; the upload reads the thumb from the img folder
								// under the data path.
								long m = System.currentTimeMillis();
								File file2 = null;
								String name = "noteThumb" + m + "." + hz;
								c_2.saveScaledBitmap(loadedImage, name, context, 1600);
								String path = ComMethod.getDataPath(context) + "/"
										+ "img/" + name;
								//图片生成
								MultipartBody.Builder mutiBuilder = new MultipartBody.Builder();
								mutiBuilder.setType(MultipartBody.FORM);
								mutiBuilder.addFormDataPart("user_id", current_user.getUser_id());
								mutiBuilder.addFormDataPart("access_token",
										current_user.getAccess_token());
								mutiBuilder.addFormDataPart("nid", nid);
								File file = new File(path);
								// The scaled thumb goes up as the file part, typed with the MIME
								// string built from the extension.
								mutiBuilder.addFormDataPart("file",
										file.getName(), RequestBody.create(file,
												MediaType.parse(lx)));
								
								byte[] bytes = c_2.readImageBytes(Uri.parse(finalNotePhoto.thumb), true, hz, context);
								// For gif, origin_photo is the byte array read from the thumb URI
								// under the original file name; other types attach the full photo,
								// decoded from its own URI and saved again as noteOrignal<m>.<hz>,
								// only if that path resolves, the bitmap decodes and the saved
								// file exists.
								if (hz.equals("gif")) {
									mutiBuilder.addFormDataPart("origin_photo",
											fileName, RequestBody.create(bytes,MediaType.parse(lx)));
								} else {
									if(!c_2.isNullOrEmpty(finalNotePhoto.photo)){
										//获取文件路径
										path = FilePathUtils.getFilePath(context, Uri.parse(finalNotePhoto.photo));
										if(path != null && (new File(path)).exists()){
											Bitmap orign;
											try {
												orign = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
														Uri.parse(finalNotePhoto.photo));
											} catch (IOException e) {
												e.printStackTrace();
												orign = null;
											}
											if(orign != null){
												String originName = "noteOrignal" + m + "." + hz;
												try {
													c_2.saveBitmap(orign, originName, context);
													String originPath = ComMethod.getDataPath(context) + "/"
															+ "img/" + originName;
													// file2 is local to this load, so each upload
													// keeps its own reference for cleanup.
													file2 = new File(originPath);
													if (file2.exists()) {
														mutiBuilder.addFormDataPart("origin_photo",
															file2.getName(), RequestBody.create(file2,
																	MediaType.parse(lx)));
													}
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										}
									}
								}
								// sort is the value returned for the current time plus the photo's
								// own sort, so a value V with sort 3 sends V+3.
								mutiBuilder.addFormDataPart("sort", String
										.valueOf(c_2.toUnixSeconds(System.currentTimeMillis())
												+ finalNotePhoto.sort));
								requestBody = mutiBuilder.build();
								request = new Request.Builder()
										.post(requestBody)
										.url(Api
												.getURLForApi("note_photo_upload"))
										.build();
								Call photoUploadCall = OKHttpClientFactory.getAsyncHttpClient()
										.newCall(request);
								// Captured in a final local for the callback; it is null when no
								// origin file was written.
								final File originFile = file2;
								HttpResponseCallback photoUploadCallback = new HttpResponseCallback(new ResultCallback<String>() {
									
									@Override
									public void onReqSuccess(String result) {
										if (c_2.isNullOrEmpty(result))
											return;
										try {
											Type type = new TypeToken<JSONResult<NotePhoto>>() {
											}.getType();
											Gson gson = new Gson();
											JSONResult<NotePhoto> jsonResult = gson
													.fromJson(result, type);
											if (jsonResult != null
													&& jsonResult.code == 0) {
												// A reply with code 0 counts the step; any other
												// code does not.
												UpdateContent();
											}
											// The temporary thumb and origin copies are deleted
											// after any parsed reply, whatever its code; a failed
											// request, an empty reply or a parse error leaves them
											// on disk.
											if (file != null) {
												if (file.exists()) {
													file.delete();
												}
												if (originFile != null
														&& originFile.exists()) {
													originFile.delete();
												}
											}
										} catch (JsonParseException e) {
											e.printStackTrace();
										}
									}
									
									@Override
									public void onReqFailed(String errorMsg) {
										
									}
								});
								photoUploadCall.enqueue(photoUploadCallback);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}

			if(delPhotos != null && delPhotos.size()>0){
				// Joins ids with commas and no spaces, so ["12","15"] becomes "12,15"; the whole
				// list goes in one request and counts as one step.
				String photo_ids = "";
				for (int i = 0; i < delPhotos.size(); i++) {
					if (!c_2.isNullOrEmpty(photo_ids))
						photo_ids = photo_ids + ",";
					photo_ids = photo_ids + delPhotos.get(i);
				}
				//删除图片请求队列
				if (!c_2.isNullOrEmpty(photo_ids)) {
					FormBody.Builder formBuilder = new FormBody.Builder();
					formBuilder.add("user_id", current_user.getUser_id());
					formBuilder.add("access_token",
							current_user.getAccess_token());
					formBuilder.add("photo_ids", photo_ids);
					requestBody = formBuilder.build();
					request = new Request.Builder()
							.post(requestBody)
							.url(Api.getURLForApi("note_photo_delete"))
							.build();
					Call photoDeleteCall = OKHttpClientFactory.getAsyncHttpClient().newCall(
							request);
					HttpResponseCallback photoDeleteCallback = new HttpResponseCallback(new ResultCallback<String>() {

						@Override
						public void onReqSuccess(String result) {
							if (c_2.isNullOrEmpty(result))
								return;
							JSONResult jsonResult = JSONCommonResult
									.fromJsonString(result);
							if (jsonResult != null && jsonResult.code == 0) {
								UpdateContent();
							}
						}
						@Override
						public void onReqFailed(String errorMsg) {
							
						}
					});
					photoDeleteCall.enqueue(photoDeleteCallback);
				}
			}
			if(del_audio){
				FormBody.Builder formBuilder = new FormBody.Builder();
				formBuilder.add("user_id", current_user.getUser_id());
				formBuilder.add("access_token", current_user.getAccess_token());
				formBuilder.add("nid", this.nid);

				requestBody = formBuilder.build();
				request = new Request.Builder()
						.post(requestBody)
						.url(Api.getURLForApi("note_audio_delete"))
						.build();

				Call audioDeleteCall = OKHttpClientFactory.getAsyncHttpClient().newCall(
						request);
				HttpResponseCallback audioDeleteCallback = new HttpResponseCallback(new ResultCallback<String>() {

					@Override
					public void onReqSuccess(String result) {
						if (c_2.isNullOrEmpty(result))
							return;
						JSONResult jsonResult = JSONCommonResult
								.fromJsonString(result);

						if (jsonResult != null && jsonResult.code == 0) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("nid", nid);
							// set waveform and duration length 0
							map.put("waveform", "");
							map.put("duration", 0);
							// The local row is only changed after the server confirms with code 0.
							DBSqliteManager.getCurrentSqlite(context).update(
									SQLiteData.NoteData(), map, "nid");
							UpdateContent();
						}
					}
					
					@Override
					public void onReqFailed(String errorMsg) {
						
					}
				});
				audioDeleteCall.enqueue(audioDeleteCallback);
			}
		}
	}
	public void setCan_interact(String can_interact) {
		this.writeContent = true;
		this.can_interact = can_interact;
	}
	public void setContent(String content) {
		this.writeContent = true;
		this.content = content;
	}
	public void setDelAudio(boolean del_audio) {
		this.del_audio = del_audio;
	}
	public void setDelPhotos(List<String> delPhotos) {
		this.writeContent = true;
		this.delPhotos = delPhotos;
	}
	public void setEnd_time(String end_time) {
		this.writeContent = true;
		this.end_time = end_time;
	}
	public void setIs_open(String is_open) {
		this.writeContent = true;
		this.is_open = is_open;
	}
	public void setLat(float lat) {
		this.lat = lat;
	}
	public void setLng(float lng) {
		this.lng = lng;
	}
	public void setNid(String nid) {
		this.writeContent = true;
		this.nid = nid;
	}
	public void setUnUploadphotos(List<NotePhoto> unUploadphotos) {
		this.writeContent = true;
		this.unUploadphotos = unUploadphotos;
	}
	public void setWriteContent(boolean writeContent) {
		this.writeContent = writeContent;
	}

}
