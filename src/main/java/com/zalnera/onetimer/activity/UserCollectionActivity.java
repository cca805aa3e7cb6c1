/*
 * Shows the signed-in user's collected tags in a pull-to-refresh list. The tags are fetched page
 * by page from the world_follow_list API with type 0. onCreate wires the header and list, stores
 * the current user and requests page 1. loadPage posts the form asynchronously, and its callback
 * merges the parsed tags into the shared tags list, which the inner adapter reads by position.
 * Page 1 replaces the list and notifies the adapter at once, while later pages append and hand off
 * to a task posted after a delay.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AppUtils2;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.model.CollectionTag;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.pulltoRefresh.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserCollectionActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private TextView titleView;
	private Button rightButton;

	PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	
	/**
	 * Last page number that returned at least one tag. Requesting page 1 resets it to 0, and empty
	 * or failed pages leave it unchanged.
	 */
	int lastLoadedPage = 0;
	
	CollectionTagAdapter adapter;

	private int currentPage = 1; // 当前页
	List<CollectionTag> tags = new ArrayList<CollectionTag>();
	private User currentUser;
	
	private okhttp3.RequestBody request;
	private okhttp3.Request call;
	/**
	 * Requests one page for the current user, and returns early without any request when
	 * isNullOrEmpty holds for the user id. currentUser must already be set, so onCreate assigns it
	 * before calling this.
	 */
	final void loadPage(final int page) {
		if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.getUser_id())) return;

		currentPage = page;

		if (page == 1) lastLoadedPage = 0;

		okhttp3.FormBody.Builder formBody = new okhttp3.FormBody.Builder();
		formBody.add("user_id", currentUser.getUser_id());
		formBody.add("access_token", currentUser.getAccess_token());
		// The page number is sent as decimal text, so page 2 is sent as "2".
		formBody.add("page", "" + currentPage);
		formBody.add("type", "0");

		request = formBody.build();
		call = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), request, "world_follow_list");

		okhttp3.Call c = OKHttpClientFactory.getAsyncHttpClient().newCall(call);
		HttpResponseCallback callback = new HttpResponseCallback<>(new ResultCallback() {
			@Override
			public void onReqSuccess(Object result) {
				String responseText = (String) result;
				try {
					Type dataType = new com.zalnera.onetimer.activity.UserCollectionTagListToken(this).getType();
					Gson gson = new Gson();
					// Only a result with code 0 and non-null data changes tags. Any other code
					// leaves the list as it was.
					JSONResult<List<CollectionTag>> jsonObj = gson.fromJson(responseText, dataType);
					if (jsonObj != null) {
						if (jsonObj.code == 0 && jsonObj.data != null) {
							// Clearing only for page 1 makes a refresh replace the list, while
							// later pages append to it.
							if (page == 1) tags.clear();
							tags.addAll(jsonObj.data);
							// Reads the field currentPage when the response arrives, so it
							// reflects the latest loadPage call rather than necessarily this page.
							// An empty page 3 leaves lastLoadedPage at 2.
							if (jsonObj.data.size() > 0) lastLoadedPage = currentPage;
						}
					}
				} catch (JsonParseException e) {
					// A malformed body is only logged, and the notify or delayed task below still
					// runs.
					e.printStackTrace();
				}

				// Page 1 updates the list directly. Later pages leave that to the task posted
				// after 1000 ms.
				if (page == 1) adapter.notifyDataSetChanged();
				else {
					Handler handler = new Handler();
					handler.postDelayed(new UserCollectionRefreshTask(UserCollectionActivity.this), 1000);
				}
			}

			@Override
			public void onReqFailed(Object result) {
				// A failed request changes neither tags nor lastLoadedPage, and ends the refresh.
				new Handler().post(new UserCollectionRefreshTask(UserCollectionActivity.this));
			}
		});

		c.enqueue(callback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back_button:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_collection_activity);

		backButton = findViewById(R.id.header_back_button);
		backButton.setOnClickListener(this);

		titleView = findViewById(R.id.page_title);
		titleView.setText(R.string.my_tags_collection);

		rightButton = findViewById(R.id.header_right_button);
		rightButton.setVisibility(View.GONE);

		pullToRefreshListView = findViewById(R.id.user_collections);
		listView = (ListView) pullToRefreshListView.getRefreshableView();
		
		// The adapter is set before loadPage(1) because the success callback calls
		// adapter.notifyDataSetChanged.
		adapter = new CollectionTagAdapter();
		listView.setAdapter(adapter);
		
		pullToRefreshListView.setOnRefreshListener(new UserCollectionRefreshListener(this));
		
		listView.setOnItemClickListener(new UserCollectionItemClickListener(this));

		// Must run before loadPage, which reads the user id and access token from currentUser.
		currentUser = User.getCurrentUser();
		loadPage(1);
	}
	
	class CollectionTagAdapter extends BaseAdapter {
		private Context context = UserCollectionActivity.this;

		@Override
		public int getCount() {
			return tags == null ? 0 : tags.size();
		}

		/**
		 * Returns null for every position, so row data comes from tags by position. getItemId is
		 * simply the position.
		 */
		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View itemView, ViewGroup parent) {
			TagHolder holder;
			// A recycled row keeps its holder in the view tag, so findViewById runs only once per
			// inflated row.
			if (itemView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				itemView = inflater.inflate(R.layout.user_collection_list_item, parent, false);
				holder = new TagHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (TagHolder) itemView.getTag();
			}
			
			final CollectionTag tag = tags.get(position);
			
			// Tag names display with a leading hash, so a tag_name of "travel" shows as "#travel".
			holder.nameView.setText(new StringBuilder().append("#").append(tag.tag_name).toString());
			holder.nameView.getPaint().setFakeBoldText(true);

			return itemView;
		}
		
		private class TagHolder {
			private TextView  nameView;

			public TagHolder(View view) {
				nameView         = (TextView)  view.findViewById(R.id.tag_name);
			}
		}

	}
	
}
