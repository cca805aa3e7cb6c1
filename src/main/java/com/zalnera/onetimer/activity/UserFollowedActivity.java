/*
 * Lists the users the signed-in user follows in a pull-to-refresh list. The users are fetched page
 * by page from the world_follow_list API with type 1. onCreate sets up the header and list, stores
 * the current user and requests page 1. loadPage posts the form asynchronously and merges the
 * parsed results into the follows list, which the inner adapter renders. Each row shows the
 * nickname in fake bold with a gender icon at its right, plus a line built from age group and
 * ncount. Page 1 replaces the list and notifies the adapter at once; later pages append and post a
 * refresh runnable after 1000 ms.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.binaryfork.spanny.Spanny;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.model.FollowedUser;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.pulltoRefresh.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserFollowedActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private TextView titleView;
	private Button rightButton;

	PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	
	/**
	 * Last page that returned at least one user. Page 1 resets it to 0, and empty or failed pages
	 * leave it unchanged.
	 */
	int lastLoadedPage = 0;
	
	FollowedUserAdapter adapter;

	private int currentPage = 1; // 当前页
	List<FollowedUser> follows = new ArrayList<FollowedUser>();
	private User currentUser;
	
	private okhttp3.RequestBody request;
	private okhttp3.Request call;
	/**
	 * Returns early without any request when isNullOrEmpty holds for the user id. currentUser must
	 * already be set, which onCreate ensures before its first call.
	 */
	final void loadPage(final int page) {
		if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.getUser_id())) return;

		currentPage = page;

		if (page == 1) lastLoadedPage = 0;

		okhttp3.FormBody.Builder formBody = new okhttp3.FormBody.Builder();
		formBody.add("user_id", currentUser.getUser_id());
		formBody.add("access_token", currentUser.getAccess_token());
		formBody.add("page", "" + currentPage);
		// The same endpoint is called with type 0 on the collection screen. Only this value
		// differs in the form.
		formBody.add("type", "1");

		request = formBody.build();
		call = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), request, "world_follow_list");

		okhttp3.Call c = OKHttpClientFactory.getAsyncHttpClient().newCall(call);
		HttpResponseCallback callback = new HttpResponseCallback<>(new ResultCallback() {
			@Override
			public void onReqSuccess(Object result) {
				String responseText = (String) result;
				// When c_2.isNullOrEmpty holds for the response text, nothing is parsed, but the refresh
				// runnable still runs.
				if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(responseText)) {
					try {
						Type dataType = new com.zalnera.onetimer.activity.FollowedUserListTypeToken(this).getType();
						Gson gson = new Gson();
						JSONResult<List<FollowedUser>> jsonObj = gson.fromJson(responseText, dataType);
						if (jsonObj != null) {
							// Only code 0 with non-null data changes follows. Page 1 clears the
							// list first, so a refresh replaces it instead of appending.
							if (jsonObj.code == 0 && jsonObj.data != null) {
								if (page == 1) follows.clear();
								follows.addAll(jsonObj.data);
								// currentPage is read when the response arrives, so it reflects
								// the latest loadPage call. An empty page 4 keeps lastLoadedPage
								// at 3.
								if (jsonObj.data.size() > 0) lastLoadedPage = currentPage;
							}
						}
					} catch (JsonParseException e) {
						// Parse errors are only logged, and the notify or delayed runnable below
						// still runs.
						e.printStackTrace();
					}

					// Page 1 notifies the adapter directly. Other pages rely on the runnable
					// posted after 1000 ms.
					if (page == 1) adapter.notifyDataSetChanged();
					else {
						Handler handler = new Handler();
						handler.postDelayed(new UserFollowedRefreshRunnable(UserFollowedActivity.this), 1000);
					}
				} else new Handler().post(new UserFollowedRefreshRunnable(UserFollowedActivity.this));
			}

			@Override
			public void onReqFailed(Object result) {
				new Handler().post(new UserFollowedRefreshRunnable(UserFollowedActivity.this));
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
		setContentView(R.layout.user_followed_activity);

		backButton = findViewById(R.id.header_back_button);
		backButton.setOnClickListener(this);

		titleView = findViewById(R.id.page_title);
		titleView.setText(R.string.my_following_users);

		rightButton = findViewById(R.id.header_right_button);
		rightButton.setVisibility(View.GONE);

		pullToRefreshListView = findViewById(R.id.followed_users);
		listView = (ListView) pullToRefreshListView.getRefreshableView();
		
		// Set before loadPage(1) because the success callback calls adapter.notifyDataSetChanged.
		adapter = new FollowedUserAdapter();
		listView.setAdapter(adapter);
		
		pullToRefreshListView.setOnRefreshListener(new UserFollowedRefreshListener(this));
		
		listView.setOnItemClickListener(new UserFollowedItemClickListener(this));

		currentUser = User.getCurrentUser();
		loadPage(1);
	}
	
	class FollowedUserAdapter extends BaseAdapter {
		private Context context = UserFollowedActivity.this;
		
		/**
		 * Both fields are reassigned on every getView call, so they only ever hold the last
		 * rendered row's values.
		 */
		private Drawable icon;
		private Spanny text;

		@Override
		public int getCount() {
			return follows == null ? 0 : follows.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns null for every position, so callers read follows by position. getItemId is
			// the position itself.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View itemView, ViewGroup parent) {
			UserHolder holder;
			// A recycled row reuses the holder stored in its tag, so the child views are looked up
			// once per inflated row.
			if (itemView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				itemView = inflater.inflate(R.layout.user_followed_list_item, parent, false);
				holder = new UserHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (UserHolder) itemView.getTag();
			}
			
			final FollowedUser user = follows.get(position);
			holder.nameView.setText(user.nickname);
			holder.nameView.getPaint().setFakeBoldText(true);
			
			// Defaults to the female icon. Only a gender of exactly "M" switches it to male, so
			// null, empty or any other value stays female.
			icon = context.getResources().getDrawable(R.drawable.icon_gender_female);
			if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(user.gender) && user.gender.equals("M")) icon = context.getResources().getDrawable(R.drawable.icon_gender_male);
			
			// setCompoundDrawables draws with the drawable's own bounds. Here that is a 10dp
			// square shifted 2dp down, spanning 2dp to 12dp vertically.
			icon.setBounds(0, com.heytap.mcssdk.f.c_2.dpToPx(context, 2), com.heytap.mcssdk.f.c_2.dpToPx(context, 10), com.heytap.mcssdk.f.c_2.dpToPx(context, 12));
			holder.nameView.setCompoundDrawables(null, null, icon, null);
			
			// Age-group & ncount
			text = new Spanny();
			text.append(user.age_group);
			// ncount must be numeric text, because it is parsed as a double and truncated. "0.5"
			// hides the suffix, "3" appends it with the raw string, and null or non-numeric text
			// throws.
			if ((int) Double.parseDouble(user.ncount) > 0) text.append("  •  ").append(user.ncount + "则公开进展");
			holder.infoView.setText(text);

			return itemView;
		}
		
		private class UserHolder {
			private TextView  nameView;
			private TextView  infoView;

			public UserHolder(View view) {
				nameView = view.findViewById(R.id.user_nickname);
				infoView = view.findViewById(R.id.user_info);
			}
		}

	}
	
}
