/*
 * Shows a paged feed of world notes for the logged-in user, with a header that holds sticky notes,
 * and tabs that switch the feed type: tab_recent loads type 0, tab_hot type 1 and tab_trace type
 * 3. onCreate builds the list, header and refresh layout, sends the tags/stickies and trace
 * requests, then calls loadNotes. loadNotes posts to "world_notes" and appends each page to
 * worldNotes, which noteAdapter displays. Paging state is kept in lastPostTime, the post time of
 * the last received note, sent as "before". The read marker latestReadTime is sent as "after" and
 * kept in prefs. Tab clicks and local broadcasts reset lastPostTime to "" so the next reply starts
 * again from the first page.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils2;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.adapter.StickyNoteAdapter;
import com.zalnera.onetimer.adapter.WorldNoteAdapter;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.ItemRecord;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.StickyNote;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.model.WorldNote;
import com.zalnera.onetimer.model.WorldTag;
import com.zalnera.onetimer.utils.IReqCallback;
import com.zalnera.onetimer.utils.JSONRequestCallback;
import com.zalnera.onetimer.views.CustomRefreshFooter;
import com.zalnera.onetimer.views.CustomRefreshHeader;
import com.zalnera.onetimer.views.MyClickableSpan;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ForceWorldActivity extends BaseActivity implements OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener{

	/**
	 * Request code used to start TakeNameActivity; a RESULT_OK reply to it makes onActivityResult
	 * close this screen.
	 */
	private static final int REQUEST_CODE_TAKE_NAME = 1;

	private LinearLayout emptyLayout;
	int noteType;
	SharedPreferences prefs;
	private String userId;
	Intent intent;

	private LocalBroadcastManager localBroadcastManager;
	private OTBroadcastReceiver broadcastReceiver;
	long loadStartTime,loadEndTime;

	TextView titleView;

	List<WorldTag> worldTags = new ArrayList<>();
	List<StickyNote> stickyNotes = new ArrayList<>();
	StickyNote selectedNote;
	List<WorldNote> worldNotes = new ArrayList<>();
	/**
	 * Highest rtime seen on a type 0 first page. It is loaded from prefs key "after" in onCreate
	 * and sent back as the "after" field on every loadNotes request.
	 */
	private int latestReadTime = 0;
	/**
	 * Paging cursor holding the post_time of the last note received, sent as "before". While it is
	 * "", the next accepted reply is treated as a first page and replaces worldNotes.
	 */
	String lastPostTime = "";
	/**
	 * True only when the last applied reply was a first page; it decides whether the adapter is
	 * refreshed at once or 1000 ms later.
	 */
	private boolean pageLoaded = false;
	private TextView tabAll;
	private TextView tabHot;
	private TextView tabMine;
	private TextView tabTrace;
	WorldTag selectedTag;
	private ListView listViewOriginal;
	private RefreshLayout refreshLayout;
	private ImageView backButton;
	View dividerView;
	LinearLayout headerView;
	private RecyclerView headerRecycler;
	private LinearLayout adminPanel;

	private okhttp3.RequestBody tagsParams;
	private okhttp3.Request tagsRequest;

	StickyNoteAdapter stickyAdapter;
	ListView mainList;
	WorldNoteAdapter noteAdapter;
	TextView headerEmptyText;
	int noteCount = 0;

	private User currentUser;

	MyClickableSpan clickSpan;
	/**
	 * Keyed by list position; computeScrollOffset reads each ItemRecord's height and top from it.
	 */
	SparseArray itemRecords = new SparseArray<>(0);

	/**
	 * Sums the heights of the records at positions 0 to noteCount-1, skipping positions that have
	 * no record, then subtracts the top of the record at noteCount. A fresh ItemRecord is used
	 * when that record is missing. Example: noteCount 2, heights 100 and 80, record 2 with top 30
	 * gives 180 - 30 = 150. A noteCount of zero or less returns 0.
	 */
	static int computeScrollOffset(ForceWorldActivity activity)
	{
		int i=0;
		if (activity.noteCount<=0) {
			return i;
		}

		int totalHeight = 0;
		for (i=0; i < activity.noteCount; i++) {
			if(null != activity.itemRecords.get(i)) {
				totalHeight += ((ItemRecord) activity.itemRecords.get(i)).height;
			}
		}

		ItemRecord localItemRecord = (ItemRecord) activity.itemRecords.get(activity.noteCount);
		if (null == localItemRecord) {
			localItemRecord = new ItemRecord();
		}
		return totalHeight-localItemRecord.top;
	}

	/**
	 * Requests one page of notes of the given type and, on success, merges it into worldNotes. No
	 * request is sent unless a user is logged in with a non-empty id, but the empty hint is still
	 * toggled first.
	 */
	final void loadNotes(int type) {

		pageLoaded = false;
		this.noteType = type;
		// On a first-page load, the empty hint in the header is shown only for type 0 and is
		// hidden for every other type.
		if(c_2.isNullOrEmpty(lastPostTime))
		{
			if(noteType==0) {
				emptyLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				emptyLayout.setVisibility(View.GONE);
			}
		}

		if(null != this.currentUser && currentUser.logined() && !c_2.isNullOrEmpty(currentUser.getUser_id())) {

			okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
			formBuilder.add("user_id", currentUser.getUser_id());
			formBuilder.add("access_token", currentUser.getAccess_token());
			formBuilder.add("type", type+"");
			formBuilder.add("after", latestReadTime+"");
			formBuilder.add("before", lastPostTime+"");
			tagsParams = formBuilder.build();
			tagsRequest = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), tagsParams, "world_notes");
			okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(tagsRequest);
			// Captures the type and cursor this request was sent with, so the reply can be checked
			// against the activity's state when it arrives.
			final int requestType = type;
			final String requestBefore = lastPostTime;
			JSONRequestCallback requestCallback = new JSONRequestCallback<>(new IReqCallback() {

				@Override
				public void onReqSuccess(Object response) {

					String responseReS = (String) response;

					// Drops stale replies when the tab changed or lastPostTime moved since the
					// request was sent. Example: a request goes out with type 0 and before "",
					// then the user taps hot so noteType becomes 1; the type 0 reply returns here
					// unused.
					if (requestType != noteType || !String.valueOf(requestBefore).equals(String.valueOf(lastPostTime))) {
						return;
					}

					if (!c_2.isNullOrEmpty(responseReS)) {
						try {

							Type listType = new TypeToken<JSONResult<List<WorldNote>>>() {
							}.getType();

							JSONResult result = new Gson().fromJson(responseReS, listType);

							if (null != result && result.code==0) {

								// The old list is cleared only when a first-page reply is applied.
								// Tab taps therefore leave the previous notes on screen until the
								// new first page arrives.
								if(c_2.isNullOrEmpty(lastPostTime))
								{
									//说明是第一页

									worldNotes.clear();
									pageLoaded=true;
									// Only type 0 first pages move the read marker. It is raised
									// to the largest positive rtime in the page and written to
									// prefs, so later launches send it as "after".
									if(result.data!=null && noteType == 0)
									{
										for (int ti=0;ti<((List<WorldNote>) result.data).size();ti++) {
											WorldNote item = ((List<WorldNote>) result.data).get(ti);
											if(item.rtime>0 && item.rtime>latestReadTime) {
												latestReadTime = item.rtime;
											}
										}
										SharedPreferences.Editor localEditor=prefs.edit();
										localEditor.putInt("after", latestReadTime);
										localEditor.apply();
									}
								}

								// Moves the cursor to the last note of this page so the next call
								// continues after it. A null or empty page leaves the cursor
								// unchanged, so the next call sends the same "before" again.
								if(null != result.data && !((List) result.data).isEmpty()) {
									WorldNote lastNote = (WorldNote) ((List) result.data).get(((List) result.data).size() - 1);
									lastPostTime = lastNote.post_time;
									worldNotes.addAll((List)result.data);
								}

								noteAdapter.setNotes(worldNotes);

								// First pages refresh the list immediately; later pages refresh it
								// 1000 ms later on the current thread's looper.
								if(pageLoaded) {
									noteAdapter.notifyDataSetChanged();
								}
								else {
									new Handler(Looper.myLooper()).postDelayed(new Runnable() {
										@Override
										public void run() {
											noteAdapter.notifyDataSetChanged();
										}
									}, 1000);
								}

							}
							else
							{
								// A null result or a non-zero code only refreshes the list with
								// the data it already holds. An empty reply string skips even
								// this, and parse errors are only printed.
								noteAdapter.notifyDataSetChanged();
							}

						} catch (JsonParseException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onReqFailed(Object response) {
					noteAdapter.notifyDataSetChanged();
				}
			});
			call.enqueue(requestCallback);
		}
	}

	/**
	 * Closes this screen when TakeNameActivity returns RESULT_OK for REQUEST_CODE_TAKE_NAME; any
	 * other result leaves it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_TAKE_NAME && resultCode == RESULT_OK) {

			finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * Releases the adapter's player before the broadcast receiver is detached.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(null != noteAdapter) {
			noteAdapter.releasePlayer();
		}

		// Unregisters the receiver registered by this instance.
		if(null != broadcastReceiver && null != localBroadcastManager) {
			localBroadcastManager.unregisterReceiver(broadcastReceiver);
		}
	}

	/**
	 * Request code 3 reopens the adapter's location popup whatever the grant results are; all
	 * other codes are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 3:
				noteAdapter.reopenLocationPopup();
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_force_world_layout);

		currentUser = User.getCurrentUser();
		if(null!=currentUser && !c_2.isNullOrEmpty(currentUser.getUser_id())) {
			userId = currentUser.getUser_id();
		} else {
			userId = "0";
		}

		// The prefs file is named after the user id, falling back to "0_userinfo" when there is
		// none, so each id keeps its own "after" read marker. latestReadTime must be read here,
		// before loadNotes sends it.
		prefs = getSharedPreferences(userId+"_userinfo", MODE_PRIVATE);
		latestReadTime = prefs.getInt("after", 0);

		ImmersionBar.with(this)
			.navigationBarColor(R.color.white)
			.init();

		// Each instance of this activity keeps its own manager and receiver.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastReceiver = new OTBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		// Only these two actions are registered with the filter; matching intents are delivered to
		// onBroadcastReceive.
		intentFilter.addAction("action_checked_note");
		intentFilter.addAction("action_note_update_map");
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

		titleView = (TextView) findViewById(R.id.title_view);
		tabAll = (TextView) findViewById(R.id.tab_recent);
		tabHot = (TextView) findViewById(R.id.tab_hot);
		tabMine = (TextView) findViewById(R.id.tab_mine);
		tabTrace = (TextView) findViewById(R.id.tab_trace);
		tabAll.getPaint().setFakeBoldText(true);
		tabHot.getPaint().setFakeBoldText(true);
		tabMine.getPaint().setFakeBoldText(true);
		tabTrace.getPaint().setFakeBoldText(true);
		adminPanel = (LinearLayout) findViewById(R.id.admin_panel);
		backButton = (ImageView) findViewById(R.id.back_button);
		dividerView = (View) findViewById(R.id.divider);
		backButton.setOnClickListener((OnClickListener) this);
		tabAll.setOnClickListener((OnClickListener) this);
		tabHot.setOnClickListener((OnClickListener) this);
		tabMine.setOnClickListener((OnClickListener) this);
		tabTrace.setOnClickListener((OnClickListener) this);

		tabAll.getPaint().setFakeBoldText(true);

		listViewOriginal = (ListView) findViewById(R.id.list_view);
		mainList = listViewOriginal;

		// The header is inflated against mainList for its layout params but not attached. It is
		// added as a list header before setAdapter. emptyLayout inside it is what loadNotes
		// toggles, so this lookup must happen before loadNotes runs.
		this.headerView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.sticky_recent_recycler_block, this.mainList, false);
		this.emptyLayout = (LinearLayout) this.headerView.findViewById(R.id.empty_hint_layout_input);
		this.headerRecycler = this.headerView.findViewById(R.id.horizontal_recycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		headerRecycler.setLayoutManager(layoutManager);
		headerEmptyText = (TextView)this.headerView.findViewById(R.id.empty_text);
		headerEmptyText.setVisibility(View.GONE);

		noteAdapter = new WorldNoteAdapter(this, worldNotes, getSupportFragmentManager());

		mainList.addHeaderView(headerView);
		mainList.setAdapter(noteAdapter);

		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setRefreshHeader(new CustomRefreshHeader(this));
		refreshLayout.setRefreshFooter(new CustomRefreshFooter(this));

		refreshLayout.setOnRefreshListener(new ForceWorldRefreshListener(this));
		refreshLayout.setOnLoadMoreListener(new ForceWorldLoadMoreListener(this));

		noteType = 0;

		mainList.setOnScrollListener(new ForceWorldScrollListener(this));

		stickyAdapter = new StickyNoteAdapter(this, stickyNotes);
		headerRecycler.setAdapter(this.stickyAdapter);

		worldTags.clear();
		// The tags and stickies request carries an empty form body with no user fields, so it is
		// sent even when nobody is logged in. Its reply goes to ForceWorldTagsCallback.
		tagsParams = new okhttp3.FormBody.Builder().build();
		tagsRequest = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), tagsParams, "world_tags_stickies");
		okhttp3.Call tagsCall = OKHttpClientFactory.getAsyncHttpClient().newCall(tagsRequest);
		JSONRequestCallback tagsCallback = new JSONRequestCallback<>(new ForceWorldTagsCallback(this));
		tagsCall.enqueue(tagsCallback);

		// The trace request needs a logged-in user with an id. It reuses the tagsParams and
		// tagsRequest fields, replacing the tags request stored in them.
		if(null != this.currentUser && currentUser.logined() && !c_2.isNullOrEmpty(currentUser.getUser_id())) {

			okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
			formBuilder.add("user_id", currentUser.getUser_id());
			formBuilder.add("access_token", currentUser.getAccess_token());
			tagsParams = formBuilder.build();
			tagsRequest = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), tagsParams, "world_note_trace");
			okhttp3.Call traceCall = OKHttpClientFactory.getAsyncHttpClient().newCall(tagsRequest);
			JSONRequestCallback traceCallback = new JSONRequestCallback<>(new ForceWorldTraceCallback(this));
			traceCall.enqueue(traceCallback);
		}
		// Loads the first page of type 0, since noteType was just set to 0 and lastPostTime starts
		// as "".
		loadNotes(noteType);

		if(null != this.currentUser && currentUser.logined()) {

			// A logged-in profile with no nickname, no age group or gender "NONE" is sent to
			// TakeNameActivity, and a RESULT_OK from it closes this screen.
			if(c_2.isNullOrEmpty(this.currentUser.getNickname()) || this.currentUser.getGender().equals("NONE") || c_2.isNullOrEmpty(this.currentUser.getAge_group())) {
				intent = new Intent(this, TakeNameActivity.class);
				intent.putExtra("type", 1);
				this.startActivityForResult(intent, REQUEST_CODE_TAKE_NAME);
			}

			// The admin panel is shown only for user type ADMIN or REVIEWER and hidden for other
			// logged-in users. Without a logged-in user its visibility is left as the layout sets
			// it.
			if(!c_2.isNullOrEmpty(this.currentUser.getUtype()) && (this.currentUser.getUtype().equals("ADMIN") || this.currentUser.getUtype().equals("REVIEWER"))) {
				adminPanel.setVisibility(View.VISIBLE);
			}
			else
			{
				adminPanel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_button://后退
				finish();
				break;
			// Each feed tab highlights itself, resets the cursor to "" so the next reply replaces
			// the list, then loads its type. The mine tab instead opens UserNoteActivity for the
			// current user and leaves the feed as it is.
			case R.id.tab_recent:
				tabAll.setTextColor(ContextCompat.getColor(this, R.color.main_color_1));
				tabHot.setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
				tabMine.setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
				tabTrace.setTextColor(ContextCompat.getColor(this, R.color.tab_normal));

				lastPostTime = "";
				noteAdapter.setHideActions(false);

				loadNotes(0);
				break;
			case R.id.tab_hot:
				tabAll.setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
				tabHot.setTextColor(ContextCompat.getColor(this, R.color.main_color_1));
				tabMine.setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
				tabTrace.setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
				// Only the hot tab changes the divider, hiding it.
				dividerView.setVisibility(View.GONE);

				lastPostTime = "";
				noteAdapter.setHideActions(false);

				loadNotes(1);
				break;
			case R.id.tab_mine://我发布
				intent = new Intent(this, UserNoteActivity.class);
				intent.putExtra("uid"   , this.currentUser.getUser_id());
				this.startActivity(intent);
				break;
			case R.id.tab_trace:
				tabAll.setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
				tabHot.setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
				tabMine.setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
				tabTrace.setTextColor(ContextCompat.getColor(this, R.color.main_color_1));

				lastPostTime = "";
				// The trace tab turns note actions off in the adapter; the recent and hot tabs
				// turn them back on.
				noteAdapter.setHideActions(true);

				loadNotes(3);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBroadcastReceive(Context context, Intent intent)
	{
		// Intents without an action are ignored.
		String action = intent.getAction();
		if (c_2.isNullOrEmpty(action)) {
			return;
		}
		switch (action) {
			// Copies the "pt_data" extra into every loaded note whose nid equals the "nid" extra
			// and refreshes the list once per match. A missing or empty nid changes nothing.
			case "action_note_update_map":
				String nid = intent.getStringExtra("nid");
				String np_data = intent.getStringExtra("pt_data");

					if (worldNotes != null && worldNotes.size()>0) {
						for (int ti = 0; ti < worldNotes.size(); ti++) {
							WorldNote localNote = worldNotes.get(ti);
							if (!c_2.isNullOrEmpty(nid) && localNote.nid.equals(nid)) {
								localNote.pt_data = np_data;
								noteAdapter.notifyDataSetChanged();
							}
						}
					}
				break;

			// These actions discard the loaded notes and reload the current tab from its first
			// page.
			case "action_checked_note":
			case "action_world_note_del":
				worldNotes.clear();
				lastPostTime = "";
				loadNotes(noteType);
				break;
			default:
				break;
		}
	}

}
