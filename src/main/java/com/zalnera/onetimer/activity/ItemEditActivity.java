/*
 * Lets the user type a new item name, shows tag suggestions fetched from the server in a list, and
 * saves the item locally. The input field sits in the list header and a "more" button in the
 * footer. TagAdapter renders the shared tags field, which searchTags replaces on each successful
 * response. When online, submitting first sends the name to a content filter. saveItem then writes
 * a row to SQLite with either default values or the pending tag settings, marks the guide as seen,
 * and restarts the task at NowDoingActivity.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppUtils2;

import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.ItemTag;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ItemEditActivity extends BaseActivity implements View.OnClickListener {
	List<ItemTag> tags = new ArrayList<>();

	private TextView titleView;
	Button submitButton;

	private LinearLayout headerView;
	ConstraintLayout footerView;
	private TextView moreButton;
	private ListView listView;
	TagAdapter adapter;
	private Button backButton;
	private Intent intent;
	private SharedPreferences prefs;

	/**
	 * Built fresh on each save. It holds the column values inserted through SQLiteData.ItemData().
	 */
	private Map<String, Object> pendingItem;
	/**
	 * Parent tag id taken from the launching intent. When c_2.isNullOrEmpty does not hold for it, it triggers
	 * an initial tag load and is saved as item_pid.
	 */
	private String tagId;
	private boolean isGuide;
	private okhttp3.Request call;
	private okhttp3.RequestBody requestBody;

	EditText inputEdit;
	/**
	 * Compared with the name being saved: the tag and time choices are kept only when the two are
	 * equal.
	 */
	String lastName;
	int ptType = 0;
	/**
	 * saveItem restores these defaults, 30 for targetTime and 0 for presetTime, whenever the name
	 * has changed.
	 */
	int targetTime = 30;
	int presetTime = 0;
	String pendingTagId;
	boolean visible = true;

	// 搜索标签
	final void searchTags(String name) {
		// When offline, nothing is requested and the list keeps its current tags.
		if (ComMethod.isNetworkConnected(this)) {
			// When c_2.isNullOrEmpty(name) is false, the item_tags_search endpoint is queried with the
			// keyword. Otherwise the level-2 tags under tagId are fetched from item_tags.
			if (!c_2.isNullOrEmpty(name)) {
				okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
				formBuilder.add("keyword", name);
				requestBody = formBuilder.build();
				call = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), requestBody, "item_tags_search");
			}else{
				okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
				formBuilder.add("level", "2");
				formBuilder.add("pid", tagId);
				requestBody = formBuilder.build();
				call = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), requestBody, "item_tags");
			}
			okhttp3.Call mAsyncCall = OKHttpClientFactory.getAsyncHttpClient().newCall(call);
			HttpResponseCallback httpResponseCallback = new HttpResponseCallback(new ResultCallback() {
				@Override
				public void onReqFailed(Object errorMsg) {
				}

				@Override
				public void onReqSuccess(Object result) {
					String str = (String) result;
					if(!c_2.isNullOrEmpty(str)){
						Type type = new ItemEditTagListToken(this).getType();
						JSONResult json_result = AppUtils2.fromJson(str, type);
						if (json_result != null && json_result.code == 0) {
							// Only a response with code 0 replaces the list. The field is
							// reassigned rather than filled, which works because TagAdapter reads
							// tags on every call.
							tags.clear();
							if (json_result.data != null) {
								tags = (List<ItemTag>) json_result.data;
								// Exactly 10 results reveal the more footer; for example, 7 or 0
								// results hide it.
								if (tags.size() == 10) {
									footerView.setVisibility(View.VISIBLE);
								} else {
									footerView.setVisibility(View.GONE);
								}
							} else {
								footerView.setVisibility(View.GONE);
							}
						}
					}

					// Runs even when the body fails the c_2.isNullOrEmpty check or the code is non-zero, in
					// which case it redraws the unchanged list.
					adapter.notifyDataSetChanged();
				}
			});
			mAsyncCall.enqueue(httpResponseCallback);
		}
	}

	private void saveItem(String name) {
		// A new or changed name discards the tag and times picked earlier. For example, lastName
		// "Read" with name "Run" saves with targetTime 30, presetTime 0 and no tag_id.
		if (c_2.isNullOrEmpty(lastName) || !lastName.equals(name)) {
			pendingTagId = "";
			targetTime = 30;
			presetTime = 0;
		}

		// The same value is used for both sort and update_time.
		long item_timestamp = c_2.toUnixSeconds(System.currentTimeMillis());

		pendingItem = new HashMap<>();
		pendingItem.put("name", name);
		pendingItem.put("sort", item_timestamp);
		pendingItem.put("update_time", item_timestamp);
		pendingItem.put("target_time", targetTime);
		pendingItem.put("preset_time", presetTime);
		pendingItem.put("pt_type", ptType);
		// item_pid and tag_id are left out of the map entirely when c_2.isNullOrEmpty holds for them.
		if (!c_2.isNullOrEmpty(tagId)) {
			pendingItem.put("item_pid", tagId);
		}
		// 标签
		if (!c_2.isNullOrEmpty(pendingTagId)) {
			pendingItem.put("tag_id", pendingTagId);
		}
		// 背景色
		int index = new Random().nextInt(Constants.default_bgcolor_arr.length);
		pendingItem.put("bgcolor", Constants.default_bgcolor_arr[index]);

		DBSqliteManager.getCurrentSqlite(this).insert(pendingItem, SQLiteData.ItemData());
		// Read right after the insert so that lastId refers to this row.
		String rowid = DBSqliteManager.getCurrentSqlite(this).lastId(SQLiteData.ItemData());

		User user = User.getCurrentUser();
		// Rows created while no user is logged in are recorded in Constants.item_rowids.
		if (user == null || !user.logined()) {
			Constants.item_rowids.add(rowid);
		}

		// The first save marks the guide as seen in the userInfo prefs. Later saves skip this
		// write.
		if (!isGuide) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isGuide", true);
			editor.apply();
		}

		intent = new Intent(ItemEditActivity.this, NowDoingActivity.class);
		// Clearing the task makes NowDoingActivity the only screen, so Back cannot return to this
		// editor. finish then ends this instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.leftButton:
				finish();
				break;
			case R.id.rightButton:
				String name = inputEdit.getText().toString();

				// When c_2.isNullOrEmpty(name) holds, only an error alert is shown and nothing is sent or
				// saved.
				if (c_2.isNullOrEmpty(name)) {
					ComMethod.setAlert(this, this.getString(R.string.error_name_empty), R.anim.error);
				} else {
					// When online, the name must pass the content_filter request before it is
					// saved. When offline, it is saved directly without that check.
					if (ComMethod.isNetworkConnected(this)) {
						okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
						formBuilder.add("content", name);
						requestBody = formBuilder.build();
						call = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), requestBody, "content_filter");

						okhttp3.Call mAsyncCall = OKHttpClientFactory.getAsyncHttpClient().newCall(call);
						HttpResponseCallback httpResponseCallback = new HttpResponseCallback(new ResultCallback() {
							@Override
							public void onReqFailed(Object errorMsg) {
								ComMethod.setAlert(ItemEditActivity.this, "保存失败，请稍后重试", R.anim.error);
							}

							@Override
							public void onReqSuccess(Object result) {
								String str = (String) result;
								if (!c_2.isNullOrEmpty(str)) {
									JSONResult json_result = JSONCommonResult.fromJsonString(str);
									if (json_result != null) {
										// Code 0 saves the item and 20011 shows the sensitive-word
										// alert. Any other code, or a body that does not parse,
										// leaves the user on this screen.
										if (json_result.code == 0) {
											saveItem(name);
										} else if (json_result.code == 20011) {
											ComMethod.setAlert(ItemEditActivity.this, "您的事项名含有敏感词！", R.anim.error);
										}
									}
								}
							}
						});
						mAsyncCall.enqueue(httpResponseCallback);
					} else {
						saveItem(name);
					}
				}
				break;
			case R.id.moreButton:
				// The footer's more button reruns searchTags with an empty string.
				searchTags("");
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_add);
		tagId = this.getIntent().getStringExtra("tag_id");

		prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// When this reads false, saveItem sets the key to true.
		isGuide = prefs.getBoolean("isGuide", false);

		backButton = findViewById(R.id.leftButton);
		submitButton = findViewById(R.id.rightButton);

		titleView = findViewById(R.id.title);
		titleView.setText(R.string.nav_activity_item_add);
		submitButton.setText(R.string.menu_confirm);
		submitButton.setVisibility(View.GONE);

		listView = findViewById(R.id.listview);
		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.listview_header_item_search, null);
		footerView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.listview_footer_item_search, null);
		// Stays hidden until a tag response returns exactly 10 entries.
		footerView.setVisibility(View.GONE);
		moreButton = footerView.findViewById(R.id.moreButton);
		moreButton.setOnClickListener(this);
		inputEdit = headerView.findViewById(R.id.editTextSearch);
		inputEdit.setTextSize(18);
		inputEdit.getPaint().setFakeBoldText(true);
		adapter = new TagAdapter(ItemEditActivity.this);
		// Header and footer are added before setAdapter so the list wraps TagAdapter with them.
		// List click positions therefore count the header as position 0.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);

		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		inputEdit.addTextChangedListener(new ItemEditTextWatcher(this));
		// When a parent tag is given, searchTags(null) loads suggestions right away.
		if (!c_2.isNullOrEmpty(tagId)) {
			searchTags(null);
		}
		listView.setOnItemClickListener(new ItemEditTagClickListener(this));
	}

	/**
	 * Renders the activity's tags field by name. getItem returns null, so row data has to be
	 * looked up in tags by position.
	 */
	class TagAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public TagAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return tags == null ? 0 : tags.size();
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through a ViewHolder stored in the view tag, so tvSuggName is
			// looked up only once per row view.
			if (view == null) {
				view = inflater.inflate(R.layout.list_item_sugg, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.nameView.setText(tags.get(position).name);
			return view;
		}

		protected class ViewHolder {
			private TextView nameView;
			public ViewHolder(View view) {
				nameView = view.findViewById(R.id.tvSuggName);
			}
		}
	}
}
