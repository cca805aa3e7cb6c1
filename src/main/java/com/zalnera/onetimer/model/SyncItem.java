/*
 * Pulls item changes from the server and mirrors them into the local SQLite item table. The single
 * shared instance from getSyncItem reads the stored item update time and, only for a logged-in
 * user, posts it with the user's id and token to item_bat_synch. The asynchronous reply is parsed
 * as a list of items, each written as an update if its item_id already exists locally and as an
 * insert otherwise. An action_sync_item local broadcast then tells listeners the sync finished.
 * The working fields are shared by every call on the instance.
 */
package com.zalnera.onetimer.model;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import okhttp3.Request;
import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncItem {
	private static SyncItem syncItem;
	private User current_user;
	private RequestBody requestBody;
	private Request request;
	private long update_time = 0;
	private List<Item> itemList = new ArrayList<Item>();
	private Item item;
	private List<java.util.Map<String, Object>> sql_itemList = new ArrayList<java.util.Map<String, Object>>();
	private Map<String, Object> map;

	/**
	 * Creates the shared instance on first call and returns the same one afterwards.
	 */
	public static SyncItem getSyncItem() {
		if (syncItem == null) {
			syncItem = new SyncItem();
		}
		return syncItem;
	}

	public void SynchItem(final Context context) {

		// The update time is read before the login check, so it is looked up even when no request
		// follows.
		update_time = DBSqliteManager.getCurrentSqlite(context)
				.getItemUpdateTime();

		current_user = User.getCurrentUser();
		if (current_user == null || !current_user.logined()) {
			// 未登陆
		} else {
			// 登陆 同步更新
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("user_id", current_user.getUser_id());
			formBuilder.add("access_token", current_user.getAccess_token());
			formBuilder.add("update_time", update_time + "");
			requestBody = formBuilder.build();
			request = new Request.Builder()
					.post(requestBody)
					.url(Api.getURLForApi("item_bat_synch"))
					.build();

			Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(
					request);
			HttpResponseCallback responseCallback = new HttpResponseCallback(new ResultCallback<String>() {

				@Override
				public void onReqSuccess(String result) {
					if (c_2.isNullOrEmpty(result))
						return;
					// A TypeToken keeps the List<Item> type argument so Gson builds Item objects
					// instead of generic maps.
					JSONResult<List<Item>> jsonResult = new Gson()
							.fromJson(result,
									new TypeToken<JSONResult<List<Item>>>() {
									}.getType());
					if (jsonResult != null && jsonResult.code == 0) {
						if (jsonResult.data != null) {
							itemList = jsonResult.data;
							for (int i = 0; i < itemList.size(); i++) {
								sql_itemList.clear();
								item = itemList.get(i);
								map = new HashMap<String, Object>();
								map.put("item_id", item.item_id);
								// Looks up local rows with this item_id; a non-empty result
								// chooses update over insert below.
								sql_itemList = DBSqliteManager
										.getCurrentSqlite(context).getData(map,
												SQLiteData.ItemData(), "item_id",
												null, null);

								map = new HashMap<String, Object>();
								map.put("item_id", item.item_id);
								map.put("item_pid", item.item_pid);
								map.put("name", item.name);
								map.put("bgcolor", item.bgcolor);
								map.put("uid", item.uid);
								map.put("target_time", item.target_time);
								map.put("preset_time", item.preset_time);
								map.put("sort", item.sort);
								map.put("arch", item.arch);
								map.put("pt_type", item.pt_type);
								map.put("pt_on", item.pt_on);
								map.put("update_time", item.update_time);
								map.put("share_type", item.share_type);

								if (sql_itemList != null && sql_itemList.size() > 0) {
									DBSqliteManager.getCurrentSqlite(context)
											.update(SQLiteData.ItemData(), map,
													"item_id");
								} else {
									DBSqliteManager.getCurrentSqlite(context)
											.insert(map, SQLiteData.ItemData());
								}
							}
						}
						// Sent whenever the code is 0, after all rows are written, even when data
						// is null; a non-zero code or a failed request sends nothing.
						Intent localIntent = new Intent("action_sync_item");
						LocalBroadcastManager.getInstance(context).sendBroadcast(
								localIntent);
					}
				}
				
				@Override
				public void onReqFailed(String errorMsg) {
					
				}
			});
			call.enqueue(responseCallback);
		}
	}

}
