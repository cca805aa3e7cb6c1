/*
 * Runs the main list of up to ten active items, where swiping an item open starts a timing and
 * closing it ends one. loadItems reads item rows from the local store into items, and ItemAdapter
 * binds them under a header view in a SwipeRecyclerView. Each bound row gets an ItemSwipeListener:
 * onOpen starts a one-second Timer that drives updateElapsedTime, and onClose reaches finishTiming
 * through resetTimerState. The timing fields (startTime, endTime, elapsedTime, noteRowid,
 * timingItem) are shared by the swipe listeners, the broadcast handler and the timing popup, and
 * finishTiming stores the result and clears them. Recordings made during a timing are merged and
 * converted by a background task, then stored through audioHandler.
 */
package com.zalnera.onetimer.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils2;

import com.binaryfork.spanny.Spanny;
import com.daasuu.bl.BubbleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.AudioEncoder;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.ContactManager;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.SyncItem;
import com.zalnera.onetimer.model.TimingItem;
import com.zalnera.onetimer.model.UploadData;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.push.PushInitializer;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.BitmapSaver;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.LocationService;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.onetimer.views.CalendarUtils;
import com.zalnera.onetimer.views.MarkerView;
import com.zalnera.onetimer.views.MyClickableSpan;
import com.zalnera.onetimer.views.RoundTextView;
import com.zalnera.onetimer.views.TextProgressBar;
import com.zalnera.onetimer.views.UnderLineTextView;
import com.zalnera.onetimer.xmpp.XmppConnection;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is the click and long-click listener for its header and popup views, and the
 * listener of the OTBroadcastReceiver registered in onCreate, so user actions and local broadcasts
 * arrive through onClick, onLongClick and onBroadcastReceive.
 */
public class NowDoingActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener, View.OnLongClickListener {
	private SwipeRecyclerView recyclerView;
	/**
	 * Items shown in the list, in the order the store returned them. Index i in this list is
	 * RecyclerView position i + 1, because the header view added in onCreate takes position 0.
	 */
	private List<Item> items = new ArrayList<>();
	/**
	 * Last raw result of a note or item query; loadItems and updateElapsedTime both reuse it as
	 * scratch.
	 */
	List<Map<String, Object>> noteList = new ArrayList<Map<String, Object>>();
	/**
	 * Created in onCreate on that thread's looper; it carries pendingRunnable, which many click
	 * and swipe callbacks remove through cancelPendingRunnable.
	 */
	private Handler handler;
	private ItemAdapter adapter;
	Intent intent;
	/**
	 * startTime, endTime and nowTime all come from the same toUnixSeconds conversion; endTime is
	 * startTime plus targetDuration and caps the end time that finishTiming stores.
	 */
	long startTime;
	long endTime;
	long nowTime;
	/**
	 * nowTime minus startTime, refreshed by updateElapsedTime; it must reach 30 before a note is
	 * created or saved.
	 */
	long elapsedTime;
	/**
	 * Shared record of the running timing. The code treats getRowid() > -1 as a timing in
	 * progress, and most navigation then shows the timing popup instead.
	 */
	TimingItem timingItem;
	/**
	 * Row id of the note for the running timing; empty until updateElapsedTime finds or inserts
	 * one, and emptied again by finishTiming.
	 */
	String noteRowid;
	private LinearLayout headerView;
	private TextView emptyTitleView;
	private TextView emptyHintView;
	private ImageView addButton;
	private TextView itemNameView;
	private TextView timeView;
	private TextView leftButton;
	private TextView rightButton;
	private Animation fadeAnimation;
	/**
	 * Set when the add or profile button opens SettingActivity; on the next focus the bubble is
	 * shown unless hintLongClick is also set.
	 */
	private boolean returningFromSettings = false;
	private boolean firstFade = true;
	private BubbleLayout bubbleLayout;
	private LinearLayout unreadDot;
	private TextView hintTextView;
	private RelativeLayout hintLayout;

	private Runnable pendingRunnable;
	/**
	 * Row id of the item being timed, or -1 when none; refreshSwipeEnabled lets only that row
	 * swipe while it is set.
	 */
	private int selectedRowid = -1;
	boolean endRecorded = false;
	private List<Map<String, Object>> recordList = new ArrayList<>();

	private boolean hintLongClick;
	Map<String, Object> dataMap;
	private User currentUser;
	private boolean hintLeftSlide;
	private boolean shownSlideHint;
	private boolean hintLongPressItem;
	private ImageView shareIcon;
	private TextView titleText;
	private UnderLineTextView tv_one;
	private TextView dateView;
	/**
	 * Index in items of the row to open on the next window focus after action_start_note_timing,
	 * or -1.
	 */
	private int timingPosition = -1;
	/**
	 * Set by action_start_note_timing so that the next onOpen takes clickTime as the start and
	 * does not post the delayed start task.
	 */
	private boolean timingStarted = false;
	/**
	 * Set by action_stop_note_timing so that finishTiming skips its warning alerts for a timing
	 * ended elsewhere.
	 */
	private boolean timingStopped = false;
	/**
	 * Moment of the last action_start_note_timing, in the same base as startTime.
	 */
	private long clickTime = 0L;
	private LinearLayout emptyLayout;
	private boolean notificationOpened;
	private SharedPreferences prefs;
	private List<Map<String, Object>> unfinishedNotes = new ArrayList<>();
	private boolean firstFocus = true;
	View overlayView;
	private MarkerView markerView;

	private String clientId = "";
	private String deviceInfo = "";
	/**
	 * Location points received during a track timing, each a lat/lng map; finishTiming writes them
	 * under the note and empties the list.
	 */
	private List<Map<String, Object>> pendingTraces = new ArrayList<>();

	/**
	 * Row id chosen for deletion in the options popup; the rows are removed only when
	 * action_candel_item arrives.
	 */
	private String pendingRowid;
	/**
	 * Swipe layouts collected on each bind and emptied only by loadItems; refreshSwipeEnabled
	 * walks this list.
	 */
	private List<SwipeLayout> swipeLayouts = new ArrayList<>();

	private PopupWindow itemPopup;
	private View itemPopupView;
	private LinearLayout popupLayout;
	private PopupWindow popupWindow;
	/**
	 * 60 times the item's target_time, or 1800 when target_time is empty or not positive; it is
	 * the denominator of the progress ratio.
	 */
	private long targetDuration;

	private int cornerRadius;

	TimerTask timerTask;
	private Timer timer;

	/**
	 * Row id carried by the last action_stop_note_timing.
	 */
	private String stopRowid;
	SharedPreferences devicePrefs;
	private okhttp3.Request request;
	private okhttp3.RequestBody requestBody;
	String versionName;
	private boolean versionChecked = false;
	/**
	 * Set when the near-end notification has been shown, so it appears once per timing;
	 * finishTiming clears it.
	 */
	boolean reminded = false;
	private OTBroadcastReceiver broadcastReceiver;
	/**
	 * Assigned in onCreate; finishTiming sends its broadcasts through it, so it must be set before
	 * any timing can end.
	 */
	private static LocalBroadcastManager localBroadcastManager;

	/**
	 * Dismisses only a popup that is showing, so onDestroy and the button handlers can call it
	 * without their own checks.
	 */
	private void dismissTimingPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Removes the NowDoingStartTimingTask posted by postTimerRunnable. Because many clicks and
	 * swipe callbacks call this first, the task only runs if none of them happens within 3000 ms
	 * of a swipe open.
	 */
	private void cancelPendingRunnable() {
		if (pendingRunnable != null && handler != null) {
			handler.removeCallbacks(pendingRunnable);
		}
	}

	/**
	 * Linear search by selectedRowid. Each rowid goes through Integer.parseInt, so rowids must be
	 * integer strings; loadItems gives absent ones "0". Returns null when no item matches.
	 */
	final Item findSelectedItem() {
		for (int i = 0; i < items.size(); i++) {
			if (selectedRowid == Integer.parseInt(items.get(i).rowid)) {
				return items.get(i);
			}
		}
		return null;
	}

	/**
	 * Rebuilds items from the store and switches the header between the list state and the empty
	 * state. Emptying swipeLayouts here keeps it in step with the rows bound again after
	 * notifyDataSetChanged at the end.
	 */
	private void loadItems() {
		items.clear();
		swipeLayouts.clear();
		dataMap = new HashMap<String, Object>();
		dataMap.put("arch", "0");
		// Asks for item rows with arch 0, ordered by sort descending and limited to ten, so the
		// list never holds more than ten items.
		noteList = DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).getData(dataMap, SQLiteData.ItemData(), "arch", null, " order by sort desc limit 10");
		if (noteList != null && noteList.size() > 0) {
			for (int i = 0; i < noteList.size(); i++) {
				Item item = new Item();
				dataMap = noteList.get(i);
				// Absent columns fall back to "0" for ids and numbers and "" for text, so later
				// Integer.parseInt calls on rowid never receive null.
				item.rowid = dataMap.get("rowid") == null ? "0" : dataMap.get("rowid").toString();
				item.item_id = dataMap.get("item_id") == null ? "0" : dataMap.get("item_id").toString();
				item.item_pid = dataMap.get("item_pid") == null ? "0" : dataMap.get("item_pid").toString();
				item.uid = dataMap.get("uid") == null ? "0" : dataMap.get("uid").toString();
				item.tag_id = dataMap.get("tag_id") == null ? "0" : dataMap.get("tag_id").toString();
				item.name = dataMap.get("name") == null ? "" : dataMap.get("name").toString();
				item.properties = dataMap.get("properties") == null ? "" : dataMap.get("properties").toString();
				item.bgcolor = dataMap.get("bgcolor") == null ? "" : dataMap.get("bgcolor").toString();
				item.sort = dataMap.get("sort") == null ? "0" : dataMap.get("sort").toString();
				item.target_time = dataMap.get("target_time") == null ? "0" : dataMap.get("target_time").toString();
				item.preset_time = dataMap.get("preset_time") == null ? "0" : dataMap.get("preset_time").toString();
				item.update_time = dataMap.get("update_time") == null ? "0" : dataMap.get("update_time").toString();
				// Numeric columns are read through AppUtils2.getDouble and cast to int, so a
				// stored 2.0 becomes 2.
				item.pt_type = dataMap.get("pt_type") == null ? 0 : (int) AppUtils2.getDouble(dataMap, "pt_type");
				item.pt_on = dataMap.get("pt_on") == null ? 0 : (int) AppUtils2.getDouble(dataMap, "pt_on");
				item.share_type = dataMap.get("share_type") == null ? 0 : (int) AppUtils2.getDouble(dataMap, "share_type");
				item.share_unread = dataMap.get("share_unread") == null ? 0 : (int) AppUtils2.getDouble(dataMap, "share_unread");
				items.add(item);
			}

			// A user who already has any note is treated as having seen the slide hint; the flag
			// is saved under the same showed_left_slide_iv key that onOpen writes.
			if (!shownSlideHint) {
				Map<String, Object> map = new HashMap<String, Object>();
				// This local noteList hides the field of the same name; it is only used for the
				// existence check.
				List<Map<String, Object>> noteList = DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).getData(map, SQLiteData.NoteData(), null, null, null);
				if (noteList != null && noteList.size() > 0) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("showed_left_slide_iv", true);
					editor.apply();
					shownSlideHint = true;
				}
			}
		}

		// With items, the header shows the timing title, the step hints and the share icon;
		// without, it shows the empty layout with its clickable text.
		if (items != null && items.size() > 0) {
			titleText.setText(R.string.timing);
			refreshHintViews();
			emptyLayout.setVisibility(View.GONE);
			refreshShareIcon();
		} else {
			shareIcon.setVisibility(View.GONE);
			titleText.setText(R.string.now_doing);
			hintLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			Spanny empty1 = new Spanny(getString(R.string.empty1));
			// Characters 0 to 6 of empty1 become bold and open SettingActivity; setSpan throws if
			// the string is shorter than six characters.
			empty1.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spanny.SPAN_INCLUSIVE_INCLUSIVE);
			empty1.setSpan(new MyClickableSpan(R.color.color_029fe2, false, NowDoingActivity.this) {
				@Override
				public void onClick(@NonNull View widget) {
					intent = new Intent(NowDoingActivity.this, SettingActivity.class);
					startActivity(intent);
				}
			}, 0, 6, Spanny.SPAN_INCLUSIVE_INCLUSIVE);
			// LinkMovementMethod is what lets the clickable span receive taps in a TextView.
			emptyTitleView.setMovementMethod(LinkMovementMethod.getInstance());
			emptyTitleView.setText(empty1);

			// A logged-in user gets no second line; otherwise a login link is built.
			if (currentUser.logined()) {
				emptyHintView.setText("");
			} else {
				Spanny empty2 = new Spanny(getString(R.string.empty2));
				// Characters 3 to 9 of empty2 become a bold link to LoginChoseActivity.
				empty2.setSpan(new StyleSpan(Typeface.BOLD), 3, 9, Spanny.SPAN_INCLUSIVE_INCLUSIVE);
				empty2.setSpan(new MyClickableSpan(R.color.color_029fe2, false, NowDoingActivity.this) {
					@Override
					public void onClick(@NonNull View widget) {
						intent = new Intent(NowDoingActivity.this, LoginChoseActivity.class);
						startActivity(intent);
					}
				}, 3, 9, Spanny.SPAN_INCLUSIVE_INCLUSIVE);
				emptyHintView.setText(empty2);
				emptyHintView.setMovementMethod(LinkMovementMethod.getInstance());
				// A transparent highlight keeps the tapped link from painting a background.
				emptyHintView.setHighlightColor(getResources().getColor(android.R.color.transparent));
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * An unread contact count above zero swaps the add button for the unread dot and its scale
	 * animation. The add button also loses its click listener, so only the dot reacts; a count of
	 * zero restores the button and hides the dot.
	 */
	private void refreshContactUnread() {
		int unread = ContactManager.getInstance().getUnread_cnt(NowDoingActivity.this);
		if (unread > 0) {
			unreadDot.setVisibility(View.VISIBLE);
			markerView.transactionAnimScale();

			addButton.setVisibility(View.INVISIBLE);
			addButton.setOnClickListener(null);
		} else {
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(this);
			unreadDot.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the full-screen timing popup and keeps its name, time and two button views. Callers
	 * check popupWindow for null first, so it runs once. It ends with refreshTitleBar so a running
	 * timing's name and colour are in place before the first display.
	 */
	private void initPopupWindow() {
		View popupView = getLayoutInflater().inflate(R.layout.popup_timing, null, false);
		popupWindow = new PopupWindow(popupView);

		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// On dismiss the bars go back to white with the navigation bar hidden, undoing the item
		// colour applied by showTimingState or refreshTitleBar.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ImmersionBar.with(NowDoingActivity.this)
						.statusBarColor(R.color.white)
						.navigationBarColor(R.color.white)
						.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
						.init();
			}
		});

		popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_bgcolor);

		itemNameView = (TextView) popupView.findViewById(R.id.tv_one);
		timeView = (TextView) popupView.findViewById(R.id.tv_one3);
		leftButton = (TextView) popupView.findViewById(R.id.bt_two);
		rightButton = (TextView) popupView.findViewById(R.id.bt_one2);
		itemNameView.getPaint().setFakeBoldText(true);
		leftButton.getPaint().setFakeBoldText(true);
		rightButton.getPaint().setFakeBoldText(true);

		// Both buttons route to the activity's onClick, where the tag each one carries chooses the
		// action.
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		refreshTitleBar();
	}

	/**
	 * A track (pt type 2, recording on) follows the device while it is timed: LocationService's
	 * fixes become pendingTraces, which finishTiming stores.
	 */
	private void followTrack(Item item) {
		// The type is stored even when recording is off, so finishTiming can test getPtype() == 2
		// for the trace and pt_data steps.
		timingItem.setPtype(item.pt_type);
		if (item.pt_type == 2 && item.pt_on == 1) {
			startService(new Intent(NowDoingActivity.this, LocationService.class));
		}
	}

	/**
	 * Ends the running timing. A timing that reached 30 with a note row gets its traces, end time,
	 * recordings and achievement stored; a shorter one only warns. Every timing field is then
	 * cleared. It is reached from onClose through resetTimerState, from action_stop_note_timing
	 * and from the timing popup buttons.
	 */
	private void finishTiming() {
		// The delayed start task and location tracking stop first, so no new task or point arrives
		// while the traces are written.
		cancelPendingRunnable();
		stopService(new Intent(this, LocationService.class));

		OneTimerApplication.cancelNotification();

		// Traces are stored only for a track item that has a note row; in other cases the
		// collected points stay in the list.
		if (timingItem.getPtype() == 2 && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(noteRowid)) {
			if (pendingTraces != null && pendingTraces.size() > 0) {
				// Gson gets a Double serializer that passes each coordinate through BigDecimal
				// before writing it.
				Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
					@Override
					public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
						BigDecimal value = BigDecimal.valueOf(src);
						value.setScale(6, BigDecimal.ROUND_HALF_UP);
						return new JsonPrimitive(value.doubleValue());
					}
				}).create();
				String traceArray = gson.toJson(pendingTraces);

				dataMap = new HashMap<>();
				dataMap.put("note_rowid", noteRowid);
				dataMap.put("data", traceArray);
				dataMap.put("create_time", com.heytap.mcssdk.f.c_2.toUnixSeconds(Long.valueOf(System.currentTimeMillis())));
				DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).insert(dataMap, SQLiteData.TraceData());

				// Emptied after the insert so the same points are not written again by a later
				// timing.
				pendingTraces.clear();
			}
		}
		reminded = false;
		// A timing saves only when elapsedTime is at least 30 and a note row exists; anything
		// shorter falls to the else branch, which only warns.
		if (elapsedTime >= 30 && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(noteRowid)) {
			dataMap = new HashMap<String, Object>();
			long nowTs = com.heytap.mcssdk.f.c_2.toUnixSeconds(Long.valueOf(System.currentTimeMillis()));
			// With startTime 1000 and targetDuration 1500, endTime is 2500: finishing at 3000
			// stores 2500, finishing at 2000 stores 2000, and an endTime of 0 stores the current
			// time.
			if (nowTs > endTime && endTime > 0) {
				dataMap.put("end_time", endTime);
			} else {
				dataMap.put("end_time", nowTs);
			}
			dataMap.put("rowid", noteRowid);

			// Track notes also get pt_data with type 2 and a distance of 0.
			if (timingItem.getPtype() == 2) {
				HashMap<String, Object> ptData = new HashMap<>();
				ptData.put("type", 2);
				ptData.put("distance", 0);
				dataMap.put("pt_data", new Gson().toJson(ptData));
			}
			DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).update(SQLiteData.NoteData(), dataMap, "rowid");

			// The blue alert appears only when the timing ended on this screen, not through
			// action_stop_note_timing.
			if (!timingStopped) {
				String alertMessage = getString(R.string.warning_note_stop);
				runOnUiThread(new AlertRunnable(NowDoingActivity.this, alertMessage, R.color.color_029fe2));
			}

			if (timingItem != null && timingItem.getRowid() > -1) {
				if (currentUser == null || !currentUser.logined()) {
					// Without a logged-in user the item's row id is added to
					// Constants.item_rowids.
					Constants.item_rowids.add("" + timingItem.getRowid());
				}

				dataMap = new HashMap<>();
				dataMap.put("item_rowid", timingItem.getRowid());
				dataMap.put("note_rowid", 0);
				// Recordings from this timing are the RecordData rows for this item that still
				// have note_rowid 0; onOpen deleted older ones when the timing began.
				recordList = DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).getData(dataMap, SQLiteData.RecordData(), "item_rowid", "note_rowid", null);
				if (recordList != null && recordList.size() > 0) {
					int duration = 0;
					// Two names are built from the time plus ComMethod.getRandom through
					// md5Decode32: one .pcm for the merged raw audio and one .mp3 for the
					// converted result.
					String path = System.currentTimeMillis() + ComMethod.getRandom();
					String audioFileName = ComMethod.md5Decode32(path) + ".pcm";
					String pcmFilePath = OneTimerApplication.audioPath + audioFileName;
					path = System.currentTimeMillis() + ComMethod.getRandom();
					String fileName = ComMethod.md5Decode32(path) + ".mp3";
					String destPath = OneTimerApplication.audioPath + fileName;

					for (int i = 0; i < recordList.size(); i++) {
						dataMap = recordList.get(i);
						HashMap<String, Object> record = new HashMap<>();
						record.put("rowid", dataMap.get("rowid"));
						record.put("note_rowid", noteRowid);
						// Each record is linked to the note before its audio is appended, so an
						// append that throws still leaves the record linked and the loop
						// continues.
						DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).update(SQLiteData.RecordData(), record, "rowid");

						try {
							if (dataMap.get("name") != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(dataMap.get("name").toString())) {
								String srcPath = OneTimerApplication.audioPath + dataMap.get("name") + ".pcm";
								// append this recording's PCM data to the merged file
								BitmapSaver.appendFile(srcPath, audioFileName);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// The summed duration is passed to the conversion and later stored on the
						// note.
						duration += dataMap.get("duration") == null ? 0 : (int) AppUtils2.getDouble(dataMap, "duration");
					}
					File pcmFile = new File(pcmFilePath);
					// Conversion starts only when the merged PCM file exists; the four arguments
					// are in the order AudioConvertTask reads them: source, target, duration, note
					// row id.
					if (pcmFile.exists()) {
						AudioConvertTask convertTask = new AudioConvertTask();
						convertTask.execute(new String[]{pcmFilePath, destPath, String.valueOf(duration), noteRowid});
					}
				}
			}

			// Integer division by 3600, so a total of 7199 becomes 1 and 3600 becomes 2 only at
			// 7200.
			long totalTime = DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).getTotaltime("" + timingItem.getRowid());
			if (totalTime > 0) {
				totalTime = totalTime / 3600;
			}

			// The baseline is the larger of the stored achievement and cups, so a level is
			// celebrated only when it exceeds both.
			int achievement = DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).getAchievement("" + timingItem.getRowid());
			int cupCount = DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).getCups("" + timingItem.getRowid());
			if (cupCount > achievement) {
				achievement = cupCount;
			}

			// level n is reached after 1 + 2 + ... + n hours in total
			int xInterval = 1;
			int yCount = 0;
			int sumCount = 0;
			// With totalTime 4: i=1 sums to 1, i=2 to 3, i=3 to 6, which exceeds 4, so yCount is
			// 2. totalTime 0 gives yCount 0. xInterval grows by one on each pass, so the loop
			// always leaves through the break.
			for (int i = 1; i <= xInterval; i++) {
				sumCount += i;

				if (totalTime >= sumCount) {
					xInterval += 1;
				} else {
					yCount = i - 1;
					break;
				}
			}
			// A new level is stored as cups on the item and as achievement on the note before
			// AchievementActivity opens.
			if (yCount > achievement) {
				dataMap = new HashMap<>();
				dataMap.put("rowid", timingItem.getRowid());
				dataMap.put("cups", yCount);
				DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).update(SQLiteData.ItemData(), dataMap, "rowid");

				dataMap = new HashMap<>();
				dataMap.put("achievement", yCount);
				dataMap.put("rowid", noteRowid);
				DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).update(SQLiteData.NoteData(), dataMap, "rowid");

				intent = new Intent(this, AchievementActivity.class);
				startActivity(intent);
			}

			// Sent after the note update so receivers read the stored end time.
			intent = new Intent();
			intent.setAction("action_save_note_endtime");
			localBroadcastManager.sendBroadcast(intent);
		} else {
			if (!timingStopped) {
				ComMethod.setAlert(NowDoingActivity.this, getString(R.string.warning_note_stop2), R.color.color_ff3c30);
			}
		}

		// The timed row's unread dot is set again from share_unread and share_type, because the
		// comment broadcast leaves the dot unchanged while a row is open.
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				Item item = items.get(i);
				if (item != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_id) && timingItem != null && timingItem.getRowid() == Integer.parseInt(item.rowid)) {
					// Layout positions are one past the list index because the header takes
					// position 0.
					RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					if (layoutManager.findViewByPosition(i + 1) == null) {
						break; // the row is not laid out: its bind shows the count
					}
					View view = layoutManager.findViewByPosition(i + 1).findViewById(R.id.item_unread);
					if (item.share_unread > 0 && item.share_type > 0) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
					break;
				}
			}
		}

		// The reset below runs whether or not anything was saved; endTime 0 makes the next save
		// use the current time.
		if (timingItem != null) {
			timingItem.ClearCurrentTimgingItem();
		}
		nowTime = 0;
		startTime = 0;
		endTime = 0;
		elapsedTime = 0;

		endRecorded = false;
		noteRowid = "";
		clickTime = 0;
		timingStarted = false;
		timingStopped = false;
		timingPosition = -1;

		// Sent on every finish, saved or not.
		intent = new Intent();
		intent.setAction("action_stop_fullscreen_timing");
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Shows the timing popup, building it on first use; an existing popup only gets
	 * refreshTitleBar. dateView is the anchor whose window the popup attaches to.
	 */
	private void showTimingPopup() {
		if (popupWindow == null) {
			initPopupWindow();
		} else {
			refreshTitleBar();
		}
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAtLocation(dateView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Two-step header hint: hint2 shows until the left-slide step is dismissed, then hint6 until
	 * the long-press step is. After both, the hint is hidden and tv_one stops taking clicks; the
	 * tv_one2 case in onClick advances the steps.
	 */
	private void refreshHintViews() {
		if (hintLeftSlide && hintLongPressItem) {
			hintLayout.setVisibility(View.GONE);
			tv_one.setOnClickListener(null);
		} else {
			hintLayout.setVisibility(View.VISIBLE);
			tv_one.setOnClickListener(this);
			if (!hintLeftSlide) {
				hintTextView.setText(R.string.hint2);
			} else {
				hintTextView.setText(R.string.hint6);
			}
		}
	}

	/**
	 * The share icon is visible and clickable only while Constants.share is 1.
	 */
	private void refreshShareIcon() {
		if (Constants.share == 1) {
			shareIcon.setVisibility(View.VISIBLE);
			shareIcon.setOnClickListener(this);
		} else {
			shareIcon.setVisibility(View.GONE);
			shareIcon.setOnClickListener(null);
		}
	}

	@Override
	public void onBroadcastReceive(Context context, Intent intent) {
		String actionName = intent.getAction();
		if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(actionName)) {
			return;
		}

		switch (actionName) {
			// These actions change the item set, so the list and header are rebuilt from the
			// store.
			case "action_user_logout":
			case "action_user_login":
			case "action_sync_item":
			case "action_shared_item_create":
			case "action_shared_item_join":
			case "action_upload_item_done":
			case "action_shared_item_quit":
			case "action_item_sort_update":
				loadItems();
				break;
			case "action_contact_unread":
				refreshContactUnread();
				break;
			// Each point becomes a lat/lng map, with 0 for an absent extra; finishTiming writes
			// the list.
			case "action_location_updates": {
				Map<String, Object> point = new HashMap<>();
				point.put("lat", intent.getDoubleExtra("lat", 0));
				point.put("lng", intent.getDoubleExtra("lng", 0));
				pendingTraces.add(point);
				break;
			}
			// Starts a timing from another screen without touching the row. It sets the start to
			// clickTime, computes endTime as onOpen does and runs a NowDoingTimerTask every 1000
			// ms. timingPosition lets the next window focus open the row, and timingStarted makes
			// that onOpen reuse clickTime and replace this timer. An unknown rowid leaves
			// timingPosition at -1.
			case "action_start_note_timing": {
				String recordRowid = intent.getStringExtra("rowid");
				clickTime = com.heytap.mcssdk.f.c_2.toUnixSeconds(Long.valueOf(System.currentTimeMillis()));
				if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(recordRowid)) {
					timingPosition = -1;
					for (int i = 0; i < items.size(); i++) {
						Item item = items.get(i);
						if (item.rowid.equals(recordRowid)) {
							timingPosition = i;
							timingStarted = true;
							timingItem.setRowid(Integer.parseInt(item.rowid));
							followTrack(item);
							cancelPendingRunnable();
							startTime = clickTime;
							if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.target_time) && Integer.parseInt(item.target_time) > 0) {
								// target_time 25 gives 1500; an empty or zero target_time gives
								// 1800.
								targetDuration = 60 * Integer.parseInt(item.target_time);
							} else {
								targetDuration = 30 * 60;
							}
							endTime = startTime + targetDuration;
							cancelTimerTask();
							timer = new Timer();
							timerTask = new NowDoingTimerTask(NowDoingActivity.this, item);
							timer.schedule(timerTask, 0, 1000);
							break;
						}
					}
				}
				break;
			}
			// Ends the running timing from another screen, with timingStopped keeping finishTiming
			// silent. With a rowid, finishTiming runs and the matching row is closed if it is laid
			// out and open; a rowid matching no item changes only the flags. Without a rowid,
			// finishTiming runs directly.
			case "action_stop_note_timing":
				timingStarted = false;
				timingStopped = true;
				selectedRowid = -1;
				stopRowid = intent.getStringExtra("rowid");
				if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(stopRowid)) {
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i).rowid.equals(stopRowid)) {
							cancelPendingRunnable();

							cancelTimerTask();
							// finishTiming runs before the row closes, so the saved state no
							// longer depends on the close.
							finishTiming();
							RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
							if (layoutManager.findViewByPosition(i + 1) == null) {
								break; // the row is not laid out: nothing to close
							}
							SwipeLayout sl = (SwipeLayout) layoutManager.findViewByPosition(i + 1).findViewById(R.id.sl_item);
							if (sl.getOpenStatus() == SwipeLayout.Status.Open) {
								sl.close();
							}
							break;
						}
					}
				} else {
					cancelPendingRunnable();

					cancelTimerTask();
					finishTiming();
				}
				break;
			// Replaces the item with the same integer rowid by the parcel from the extra, then
			// rebinds every row; an unknown rowid only rebinds.
			case "action_item_update": {
				Item item = intent.getParcelableExtra("data");
				for (int i = 0; i < items.size(); i++) {
					if (Integer.parseInt(item.rowid) == Integer.parseInt(items.get(i).rowid)) {
						items.set(i, item);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}
			// Deletes the item chosen through pendingRowid once the confirmation screen sends this
			// action. For a logged-in user and an item with a server id, an item_delete request is
			// sent and its result ignored. Locally the item, its notes and its notification rows
			// are removed, and the list reloads.
			case "action_candel_item": {
				for (int i = 0; i < items.size(); i++) {
					Item item = items.get(i);
					if (item.rowid.equals(pendingRowid)) {
						String itemName = item.name;
						if (currentUser != null && currentUser.logined() && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_id)) {
							okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
							formBuilder.add("user_id", currentUser.getUser_id());
							formBuilder.add("access_token", currentUser.getAccess_token());
							formBuilder.add("item_id", item.item_id);
							requestBody = formBuilder.build();
							request = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), requestBody, "item_delete");
							okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
							HttpResponseCallback httpResponseCallback = new HttpResponseCallback<>(new ResultCallback() {
								@Override
								public void onReqFailed(Object reason) {
								}

								@Override
								public void onReqSuccess(Object result) {
								}
							});
							call.enqueue(httpResponseCallback);
						}

						dataMap = new HashMap<String, Object>();
						dataMap.put("rowid", pendingRowid);
						DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).Delete(dataMap, SQLiteData.ItemData(), "rowid");

						dataMap = new HashMap<String, Object>();
						dataMap.put("item_rowid", pendingRowid);
						DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).Delete(dataMap, SQLiteData.NoteData(), "item_rowid");

						dataMap = new HashMap<String, Object>();
						dataMap.put("item_rowid", pendingRowid);
						List<Map<String, Object>> itemNotificationList = DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).getData(dataMap, SQLiteData.ItemNotificationData(), "item_rowid", null, null);
						if (itemNotificationList != null && itemNotificationList.size() > 0) {
							for (int j = 0; j < itemNotificationList.size(); j++) {
								// An item with no name keeps its calendar events and only loses
								// the rows here.
								if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemName)) {
									// An absent identifier is passed as "".
									String identifier = itemNotificationList.get(j).get("identifier") == null ? "" : itemNotificationList.get(j).get("identifier").toString();
									CalendarUtils.deleteCalendarEventRemind(NowDoingActivity.this, itemName, identifier, null);
								}

								dataMap = new HashMap<String, Object>();
								dataMap.put("rowid", itemNotificationList.get(j).get("rowid"));
								DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).Delete(dataMap, SQLiteData.ItemNotificationData(), "rowid");
							}
						}
						break;
					}
				}
				loadItems();
				break;
			}
			// Updates the unread count of the shared item with the given item_id and its dot if
			// the row is laid out; items with share_type 0 are skipped.
			case "action_shared_item_comment":
			case "action_shared_item_message_clear": {
				String item_id = intent.getStringExtra("item_id");
				if (items != null && items.size() > 0) {
					RecyclerView.LayoutManager layoutManager = null;
					for (int i = 0; i < items.size(); i++) {
						Item item = items.get(i);
						if (item != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_id) && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(item_id) && item.item_id.equals(item_id) && item.share_type > 0) {
							if (actionName.equals("action_shared_item_comment")) {
								// A comment adds one to the count; a clear sets it to zero.
								item.share_unread += 1;
							} else {
								item.share_unread = 0;
							}

							layoutManager = recyclerView.getLayoutManager();
							if (layoutManager.findViewByPosition(i + 1) == null) {
								break; // the row is not laid out: its bind shows the count
							}
							View view = layoutManager.findViewByPosition(i + 1).findViewById(R.id.item_unread);
							SwipeLayout sl = (SwipeLayout) layoutManager.findViewByPosition(i + 1).findViewById(R.id.sl_item);
							if (item.share_unread > 0) {
								// The dot is shown only on a closed row; an open row is showing
								// its timing.
								if (sl.getOpenStatus() == SwipeLayout.Status.Close) {
									view.setVisibility(View.VISIBLE);

									// On the first row the dot replaces the slide hint, matching
									// onBindViewHolder, which shows the hint only when the dot is
									// hidden.
									if (i == 0) {
										ImageView ivLeftSlide = (ImageView) layoutManager.findViewByPosition(i + 1).findViewById(R.id.iv_left_slide_hint);
										if (ivLeftSlide.getVisibility() == View.VISIBLE) {
											ivLeftSlide.setVisibility(View.GONE);
										}
									}
								}
							} else {
								view.setVisibility(View.GONE);
							}
							break;
						}
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Fills the timing popup for a timing restored in onWindowFocusChanged. State 1 means the
	 * duration has passed: the time shows the limit and the right button reads finish. State 0
	 * shows elapsed time and a button back to the timing. Both buttons take the state as tag for
	 * onClick.
	 */
	private void showTimingState(String name, long elapsedTime, String bgcolor, int state) {
		itemNameView.setText(name);
		if (state == 1) {
			timeView.setText(String.format(getString(R.string.timing_state_timeout), com.heytap.mcssdk.f.c_2.formatHms((int) elapsedTime)));
			rightButton.setText(R.string.finish_timing);
		} else {
			timeView.setText(String.format(getString(R.string.timing_state_timing), com.heytap.mcssdk.f.c_2.formatHms((int) elapsedTime)));
			rightButton.setText(R.string.goto_timing);
		}
		leftButton.setTag(state);
		rightButton.setTag(state);

		if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(bgcolor)) {
			popupLayout.setBackgroundColor(Color.parseColor(bgcolor));
			ImmersionBar.with(NowDoingActivity.this).statusBarColor(bgcolor).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
		}
	}

	/**
	 * Tags both buttons with 2, the value onClick treats as a timing started on this screen, then
	 * shows the timing item's name and colour when it is in items.
	 */
	private void refreshTitleBar() {
		leftButton.setTag(2);
		rightButton.setTag(2);
		if (timingItem != null && timingItem.getRowid() > -1) {
			// Also sets selectedRowid, which refreshSwipeEnabled and findSelectedItem read.
			selectedRowid = timingItem.getRowid();
			Item item = findSelectedItem();
			if (item != null) {
				if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.bgcolor)) {
					popupLayout.setBackgroundColor(Color.parseColor(item.bgcolor));
					ImmersionBar.with(NowDoingActivity.this).statusBarColor(item.bgcolor).init();
				}

				itemNameView.setText(item.name);
			}
		}
	}

	/**
	 * Holds one row's views: sl is the SwipeLayout whose open and close drive the timing, and
	 * timeProgressBar shows the progress while it is open.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder {
		private TextView nameView;
		private RelativeLayout itemLayout;
		private TextProgressBar timeProgressBar;
		private SwipeLayout sl;
		private ImageView ivLeftSlideHint;
		private View itemUnread;

		public ItemViewHolder(@NonNull View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.contentTextView);
			RoundTextView roundView = itemView.findViewById(R.id.contentRoundTextView);
			itemLayout = itemView.findViewById(R.id.rl_item);
			timeProgressBar = itemView.findViewById(R.id.dpBar);
			sl = itemView.findViewById(R.id.sl_item);
			ivLeftSlideHint = itemView.findViewById(R.id.iv_left_slide_hint);
			itemUnread = itemView.findViewById(R.id.item_unread);
		}
	}

	/**
	 * Binds items to rows and handles row and options-popup clicks; every handler gets its item
	 * position from the view's tag set at bind or popup time.
	 */
	class ItemAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
		final NowDoingActivity owner = NowDoingActivity.this;
		private ItemSwipeListener itemSwipeListener;
		private ItemViewHolder hintHolder;
		private TextView timingOptionView;
		private TextView noteOptionView;
		private TextView settingOptionView;
		private TextView deleteOptionView;
		private TextView shareOptionView;
		private TextView cancelOptionView;
		private View divider1;
		private View divider2;
		private View divider3;
		private View divider4;
		private View divider5;
		private LinearLayout itemLayout;
		private TextView favorateView;

		private ItemAdapter() {
		}

		/**
		 * Dismisses the options popup only when it is showing.
		 */
		private void dismissItemPopup() {
			if (itemPopup != null && itemPopup.isShowing()) {
				itemPopup.dismiss();
			}
		}

		// only the item being timed may be swiped while a timing is running
		private void refreshSwipeEnabled() {
			// Each layout's position comes from the ItemSwipeListener kept in its tag; a null
			// rowid counts as 0. With selectedRowid -1 every row is enabled.
			for (int i = 0; i < swipeLayouts.size(); i++) {
				SwipeLayout sl = swipeLayouts.get(i);
				int position = ((ItemSwipeListener) sl.getTag()).itemPosition;
				if ((Integer.parseInt(items.get(position).rowid == null ? "0" : items.get(position).rowid) == selectedRowid || selectedRowid == -1)) {
					sl.setSwipeEnabled(true);
				} else {
					sl.setSwipeEnabled(false);
				}
			}
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
			ItemViewHolder itemHolder = (ItemViewHolder) holder;
			Item item = items.get(position);
			itemHolder.nameView.setText(item.name);

			// Drawables are cleared first because a reused row may still carry the previous item's
			// share icon.
			itemHolder.nameView.setCompoundDrawables(null, null, null, null);
			Drawable shareIcon = null;

			// share_type 1 to 4 picks the icon; 0 or any other value leaves none.
			if (item.share_type == 1) {
				shareIcon = getDrawable(R.drawable.ic_share_read);
			} else if (item.share_type == 2) {
				shareIcon = getDrawable(R.drawable.ic_share_readwrite);
			} else if (item.share_type == 3) {
				shareIcon = getDrawable(R.drawable.ic_share_fork);
			} else if (item.share_type == 4) {
				shareIcon = getDrawable(R.drawable.ic_share_manage);
			}
			if (shareIcon != null) {
				shareIcon.setBounds(0, 0, com.heytap.mcssdk.f.c_2.dpToPx(NowDoingActivity.this, 22), com.heytap.mcssdk.f.c_2.dpToPx(NowDoingActivity.this, 22));
				itemHolder.nameView.setCompoundDrawables(shareIcon, null, null, null);
				itemHolder.nameView.setCompoundDrawablePadding(com.heytap.mcssdk.f.c_2.dpToPx(NowDoingActivity.this, 4));
			}

			// The old listener is removed before a new one is added, so a reused SwipeLayout
			// reports only for its current position; the tag keeps the listener for removal and
			// for refreshSwipeEnabled.
			if (itemHolder.sl.getTag() instanceof ItemSwipeListener) {
				itemHolder.sl.removeSwipeListener((ItemSwipeListener) itemHolder.sl.getTag());
			}
			itemSwipeListener = new ItemSwipeListener(position, itemHolder);
			itemHolder.sl.addSwipeListener(itemSwipeListener);
			itemHolder.sl.setTag(itemSwipeListener);
			itemHolder.itemLayout.setOnClickListener(this);
			itemHolder.itemLayout.setOnLongClickListener(this);
			itemHolder.itemLayout.setTag(position);

			if (item.share_type > 0 && item.share_unread > 0) {
				itemHolder.itemUnread.setVisibility(View.VISIBLE);
			} else {
				itemHolder.itemUnread.setVisibility(View.GONE);
			}

			// The slide hint shows only on the first row, only until shownSlideHint is set, and
			// never together with the unread dot; hintHolder lets onOpen hide it.
			if (position == 0 && shownSlideHint == false && itemHolder.itemUnread.getVisibility() == View.GONE) {
				itemHolder.ivLeftSlideHint.setVisibility(View.VISIBLE);
				hintHolder = itemHolder;
			} else {
				itemHolder.ivLeftSlideHint.setVisibility(View.GONE);
			}

			itemHolder.timeProgressBar.setOnClickListener(this);
			itemHolder.timeProgressBar.setOnLongClickListener(this);
			itemHolder.timeProgressBar.setTag(position);

			// Added on every bind; the list is emptied only by loadItems.
			swipeLayouts.add(itemHolder.sl);
		}

		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			cancelPendingRunnable();
			switch (view.getId()) {
				// The cancel option only closes the popup.
				case R.id.item_root:
					dismissItemPopup();
					break;
				case R.id.rl_item:
				case R.id.dpBar:
					// The options popup is inflated once and reused; its option views send clicks
					// back to this adapter.
					if (itemPopup == null) {
						itemPopupView = getLayoutInflater().inflate(R.layout.popup_item, null, false);
						itemPopup = new PopupWindow(itemPopupView);

						itemPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
						itemPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

						itemPopup.setOutsideTouchable(true);
						itemPopup.setFocusable(true);
						itemPopup.setAnimationStyle(R.style.popup_window_anim);

						itemPopup.setOnDismissListener(new PopupDismissListener());

						itemLayout = (LinearLayout) itemPopupView.findViewById(R.id.root_item);
						favorateView = (TextView) itemPopupView.findViewById(R.id.item_titTv);
						timingOptionView = (TextView) itemPopupView.findViewById(R.id.tv_one8);
						noteOptionView = (TextView) itemPopupView.findViewById(R.id.tv_one7);
						settingOptionView = (TextView) itemPopupView.findViewById(R.id.tv_one9);
						deleteOptionView = (TextView) itemPopupView.findViewById(R.id.tv_one10);
						shareOptionView = (TextView) itemPopupView.findViewById(R.id.tv_one11);
						cancelOptionView = (TextView) itemPopupView.findViewById(R.id.item_root);
						divider1 = itemPopupView.findViewById(R.id.item_view1);
						divider2 = itemPopupView.findViewById(R.id.item_view2);
						divider3 = itemPopupView.findViewById(R.id.item_view3);
						divider4 = itemPopupView.findViewById(R.id.item_view4);
						divider5 = itemPopupView.findViewById(R.id.item_view5);

						timingOptionView.setOnClickListener(this);
						noteOptionView.setOnClickListener(this);
						settingOptionView.setOnClickListener(this);
						deleteOptionView.setOnClickListener(this);
						shareOptionView.setOnClickListener(this);
						cancelOptionView.setOnClickListener(this);
					}

					// Each showing recolours and relabels the options for the tapped item, dims
					// the screen with overlayView and tags each option with the position.
					if (itemPopup != null && !itemPopup.isShowing()) {
						ImmersionBar.with(NowDoingActivity.this)
								.statusBarColor(R.color.black_50)
								.init();
						overlayView.setVisibility(View.VISIBLE);

						Item item = items.get(position);
						// a joined shared item cannot be edited or deleted here
						if (item.share_type > 0 && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_pid) && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_id) && !item.item_pid.equals(item.item_id)) {
							deleteOptionView.setVisibility(View.GONE);
							settingOptionView.setVisibility(View.GONE);
							divider4.setVisibility(View.GONE);
							divider3.setVisibility(View.GONE);
						} else {
							divider3.setVisibility(View.VISIBLE);
							settingOptionView.setVisibility(View.VISIBLE);

							if (item.share_type > 0) {
								deleteOptionView.setVisibility(View.GONE);
								divider4.setVisibility(View.GONE);
							} else {
								deleteOptionView.setVisibility(View.VISIBLE);
								divider4.setVisibility(View.VISIBLE);
							}
						}

						// mutate keeps the white tint from changing the drawable the rows draw
						// with the same resource.
						Drawable shareIcon = null;

						if (item.share_type == 1) {
							shareIcon = getDrawable(R.drawable.ic_share_read).mutate();
						} else if (item.share_type == 2) {
							shareIcon = getDrawable(R.drawable.ic_share_readwrite).mutate();
						} else if (item.share_type == 3) {
							shareIcon = getDrawable(R.drawable.ic_share_fork).mutate();
						} else if (item.share_type == 4) {
							shareIcon = getDrawable(R.drawable.ic_share_manage).mutate();
						}
						if (shareIcon != null) {
							shareIcon.setBounds(0, 0, com.heytap.mcssdk.f.c_2.dpToPx(NowDoingActivity.this, 22), com.heytap.mcssdk.f.c_2.dpToPx(NowDoingActivity.this, 22));
							shareIcon.setTint(ContextCompat.getColor(NowDoingActivity.this, R.color.white));
							favorateView.setCompoundDrawables(shareIcon, null, null, null);
							favorateView.setCompoundDrawablePadding(com.heytap.mcssdk.f.c_2.dpToPx(NowDoingActivity.this, 15));
						}

						String bgcolor = item.bgcolor;
						if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(bgcolor)) {
							favorateView.setBackground(ComMethod.getRoundRectDrawable(com.heytap.mcssdk.f.c_2.dpToPx(NowDoingActivity.this, 10), Color.parseColor(bgcolor), true, 0));
							// The popup body uses the item colour at 0.3 alpha and the dividers at
							// 0.15.
							int color = ComMethod.getColorWithAlpha(0.3f, Color.parseColor(bgcolor));
							int loptColor = ComMethod.getColorWithAlpha(0.15f, Color.parseColor(bgcolor));
							itemLayout.setBackgroundColor(color);
							divider1.setBackgroundColor(loptColor);
							divider2.setBackgroundColor(loptColor);
							divider3.setBackgroundColor(loptColor);
							divider4.setBackgroundColor(loptColor);
							divider5.setBackgroundColor(loptColor);

							// The navigation bar takes the popup body colour so the bottom popup
							// runs into it.
							ImmersionBar.with(NowDoingActivity.this)
									.hideBar(BarHide.FLAG_SHOW_BAR)
									.navigationBarColorInt(color)
									.init();
						} else {
							favorateView.setBackground(ComMethod.getRoundRectDrawable(com.heytap.mcssdk.f.c_2.dpToPx(NowDoingActivity.this, 10), ContextCompat.getColor(NowDoingActivity.this, R.color.color_f3f3f3), true, 0));
							itemLayout.setBackgroundColor(ContextCompat.getColor(NowDoingActivity.this, R.color.white));
							divider1.setBackgroundColor(ContextCompat.getColor(NowDoingActivity.this, R.color.color_f3f3f3));
							divider2.setBackgroundColor(ContextCompat.getColor(NowDoingActivity.this, R.color.color_f3f3f3));
							divider3.setBackgroundColor(ContextCompat.getColor(NowDoingActivity.this, R.color.color_f3f3f3));
							divider4.setBackgroundColor(ContextCompat.getColor(NowDoingActivity.this, R.color.color_f3f3f3));
							divider5.setBackgroundColor(ContextCompat.getColor(NowDoingActivity.this, R.color.color_f3f3f3));

							ImmersionBar.with(NowDoingActivity.this)
									.hideBar(BarHide.FLAG_SHOW_BAR)
									.navigationBarColor(R.color.color_f3f3f3)
									.init();
						}

						if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.name)) {
							favorateView.setText(item.name);
						}
						favorateView.getPaint().setFakeBoldText(true);

						Spanny spanny = new Spanny();
						spanny.append(getString(R.string.star),
								new ForegroundColorSpan(ContextCompat.getColor(NowDoingActivity.this, R.color.black)),
								new AbsoluteSizeSpan(com.heytap.mcssdk.f.c_2.spToPx(NowDoingActivity.this, 15)));
						spanny.append("\n");
						spanny.append(getString(R.string.star_hint),
								new ForegroundColorSpan(ContextCompat.getColor(NowDoingActivity.this, R.color.color_333333)),
								new AbsoluteSizeSpan(com.heytap.mcssdk.f.c_2.spToPx(NowDoingActivity.this, 12)));
						timingOptionView.setText(spanny);

						// When this item is the one being timed, the first option leads back to
						// the timing instead.
						if (timingItem != null && timingItem.getRowid() > -1 && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(items.get(position).rowid) && Double.parseDouble(items.get(position).rowid) == timingItem.getRowid()) {
							spanny = new Spanny();
							spanny.append(getString(R.string.back_to_detail),
									new ForegroundColorSpan(ContextCompat.getColor(NowDoingActivity.this, R.color.black)),
									new AbsoluteSizeSpan(com.heytap.mcssdk.f.c_2.spToPx(NowDoingActivity.this, 15)));
							timingOptionView.setText(spanny);
						}

						spanny = new Spanny();
						spanny.append(getString(R.string.share),
								new ForegroundColorSpan(ContextCompat.getColor(NowDoingActivity.this, R.color.black)),
								new AbsoluteSizeSpan(com.heytap.mcssdk.f.c_2.spToPx(NowDoingActivity.this, 15)));
						spanny.append("\n");
						spanny.append(getString(R.string.manage_share_item),
								new ForegroundColorSpan(ContextCompat.getColor(NowDoingActivity.this, R.color.color_333333)),
								new AbsoluteSizeSpan(com.heytap.mcssdk.f.c_2.spToPx(NowDoingActivity.this, 12)));
						shareOptionView.setText(spanny);

						// A shared item's share option opens the onlooking view instead of the
						// share hint.
						if (items.get(position).share_type > 0) {
							spanny = new Spanny();
							spanny.append(getString(R.string.onlooking),
									new ForegroundColorSpan(ContextCompat.getColor(NowDoingActivity.this, R.color.black)),
									new AbsoluteSizeSpan(com.heytap.mcssdk.f.c_2.spToPx(NowDoingActivity.this, 15)));
							shareOptionView.setText(spanny);
						}

						spanny = new Spanny();
						spanny.append(getString(R.string.select_record),
								new ForegroundColorSpan(ContextCompat.getColor(NowDoingActivity.this, R.color.black)),
								new AbsoluteSizeSpan(com.heytap.mcssdk.f.c_2.spToPx(NowDoingActivity.this, 15)));
						noteOptionView.setText(spanny);

						spanny = new Spanny();
						spanny.append(getString(R.string.modify),
								new ForegroundColorSpan(ContextCompat.getColor(NowDoingActivity.this, R.color.black)),
								new AbsoluteSizeSpan(com.heytap.mcssdk.f.c_2.spToPx(NowDoingActivity.this, 15)));
						settingOptionView.setText(spanny);

						spanny = new Spanny();
						spanny.append(getString(R.string.delete),
								new ForegroundColorSpan(ContextCompat.getColor(NowDoingActivity.this, R.color.color_ff3c30)),
								new AbsoluteSizeSpan(com.heytap.mcssdk.f.c_2.spToPx(NowDoingActivity.this, 15)));
						deleteOptionView.setText(spanny);

						spanny = new Spanny();
						spanny.append(getString(R.string.cancel),
								new ForegroundColorSpan(ContextCompat.getColor(NowDoingActivity.this, R.color.black)),
								new AbsoluteSizeSpan(com.heytap.mcssdk.f.c_2.spToPx(NowDoingActivity.this, 15)));
						cancelOptionView.setText(spanny);

						timingOptionView.setTag(position);
						noteOptionView.setTag(position);
						settingOptionView.setTag(position);
						deleteOptionView.setTag(position);
						shareOptionView.setTag(position);
						cancelOptionView.setTag(position);

						// Anchored at the bottom of the window through dateView.
						itemPopup.showAtLocation(dateView, Gravity.BOTTOM, 0, 0);
					}
					break;
				// The timing option has three cases: another item is timing, so the timing popup
				// shows; this item is timing, so its row closes and onClose ends the timing;
				// nothing is timing, so its row opens and onOpen starts one.
				case R.id.tv_one8:
					if (timingItem != null && timingItem.getRowid() > -1) {
						if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(items.get(position).rowid) || Double.parseDouble(items.get(position).rowid) != timingItem.getRowid()) {
							showTimingPopup();
						} else {
							RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
							SwipeLayout sl = (SwipeLayout) layoutManager.findViewByPosition(position + 1).findViewById(R.id.sl_item);
							if (sl.getOpenStatus() == SwipeLayout.Status.Open) {
								sl.close();
							}
						}
					} else {
						RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
						SwipeLayout sl = (SwipeLayout) layoutManager.findViewByPosition(position + 1).findViewById(R.id.sl_item);
						if (sl.getOpenStatus() == SwipeLayout.Status.Close) {
							sl.open();
						}
					}
					dismissItemPopup();
					break;
				// Opens ItemNoteActivity with the item as parcel.
				case R.id.tv_one7:
					intent = new Intent(NowDoingActivity.this, ItemNoteActivity.class);
					intent.putExtra("data", (Parcelable) items.get(position));
					startActivity(intent);
					dismissItemPopup();
					break;
				// Settings are blocked while any timing runs.
				case R.id.tv_one9:
					if (timingItem != null && timingItem.getRowid() > -1) {
						showTimingPopup();
					} else {
						intent = new Intent(NowDoingActivity.this, ItemSettingActivity.class);
						intent.putExtra("data", (Parcelable) items.get(position));
						startActivity(intent);
					}
					dismissItemPopup();
					break;
				// Deletion goes through InteractiveActivity with type delItem; the rows are
				// removed only when action_candel_item comes back.
				case R.id.tv_one10:
					if (timingItem != null && timingItem.getRowid() > -1) {
						showTimingPopup();
					} else {
						pendingRowid = items.get(position).rowid;
						intent = new Intent(NowDoingActivity.this, InteractiveActivity.class);
						intent.putExtra("type", "delItem");
						intent.putExtra("act", 0);
						startActivity(intent);
					}
					dismissItemPopup();
					break;
				// Sharing needs a logged-in user and no running timing. A shared item opens its
				// member list; an unshared one first needs a complete profile.
				case R.id.tv_one11:
					if (currentUser != null && currentUser.logined()) {
						if (timingItem != null && timingItem.getRowid() > -1) {
							showTimingPopup();
						} else {
							Item item = items.get(position);
							if (item.share_type > 0) {
								intent = new Intent(NowDoingActivity.this, ItemMembersActivity.class);
								intent.putExtra("data", item);
								startActivity(intent);
							} else {
								// A profile with no nickname, gender "NONE" or no age group goes
								// to TakeNameActivity with request code 1 before any sharing.
								if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.getNickname()) || currentUser.getGender().equals("NONE") || com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.getAge_group())) {
									intent = new Intent(NowDoingActivity.this, TakeNameActivity.class);
									int defaultType = TakeNameActivity.defaultValue;
									intent.putExtra("type", 1);
									startActivityForResult(intent, 1);
								} else {
									intent = new Intent(NowDoingActivity.this, InteractiveActivity.class);
									intent.putExtra("type", "shared_item");
									intent.putExtra("act", 21);
									intent.putExtra("item_id", item.item_id);
									startActivity(intent);
								}
							}
						}
					} else {
						intent = new Intent(NowDoingActivity.this, LoginChoseActivity.class);
						startActivity(intent);
					}
					dismissItemPopup();
					break;
				default:
					break;
			}
		}

		@Override
		@NonNull
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(NowDoingActivity.this).inflate(R.layout.item_view, parent, false);

			return new ItemViewHolder(itemView);
		}

		@Override
		public boolean onLongClick(View view) {
			int position = (Integer) view.getTag();
			cancelPendingRunnable();

			switch (view.getId()) {
				// A long press on the row only shows a hint; on the progress bar it opens
				// TimingActivity with the item and startTime.
				case R.id.rl_item:
					ComMethod.setAlert(NowDoingActivity.this, getString(R.string.make_hint), R.color.color_ff3c30);
					break;
				case R.id.dpBar:
					Intent timingIntent = new Intent(NowDoingActivity.this, TimingActivity.class);
					timingIntent.putExtra("data", (Parcelable) items.get(position));
					timingIntent.putExtra("start_time", startTime);
					startActivity(timingIntent);
					break;
				default:
					break;
			}
			return true;
		}

		/**
		 * Undoes the overlay and status bar colour set when the options popup opened.
		 */
		class PopupDismissListener implements PopupWindow.OnDismissListener {
			@Override
			public void onDismiss() {
				ImmersionBar.with(NowDoingActivity.this)
						.statusBarColor(R.color.color_f3f3f3)
						.init();
				overlayView.setVisibility(View.GONE);
			}
		}

		/**
		 * Created on each bind with that bind's position and holder; onOpen starts a timing for
		 * the item and onClose ends it.
		 */
		class ItemSwipeListener implements SwipeLayout.SwipeListener {
			private int itemPosition;
			private ItemViewHolder holder;

			public ItemSwipeListener(int itemPosition, ItemViewHolder holder) {
				this.itemPosition = itemPosition;
				this.holder = holder;
			}

			// runs every second while the item is swiped open
			void updateElapsedTime() {
				// Before endTime, elapsed time and progress are updated; after it, the timed row
				// is closed, which ends the timing through onClose.
				nowTime = com.heytap.mcssdk.f.c_2.toUnixSeconds(Long.valueOf(System.currentTimeMillis()));
				if (nowTime <= endTime) {
					elapsedTime = nowTime - startTime;
					holder.timeProgressBar.setTextDesc(com.heytap.mcssdk.f.c_2.formatClock(elapsedTime));

					// Progress is in thousandths: elapsedTime 375 of targetDuration 1500 gives
					// 0.250 and a progress of 250.
					BigDecimal bdNumber = new BigDecimal((double) elapsedTime / targetDuration);
					bdNumber = bdNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
					holder.timeProgressBar.setTextProgress((int) (bdNumber.doubleValue() * 1000));

					// Within 30 of endTime the notification is shown, once per timing because of
					// reminded.
					if (endTime - nowTime <= 30 && !reminded) {
						OneTimerApplication.showNotification(NowDoingActivity.this);
						reminded = true;
					}
				} else {
					// Closing the open row triggers onClose, which ends the timing.
					if (timingItem != null && timingItem.getRowid() > 0) {
						for (int i = 0; i < items.size(); i++) {
							Item item = items.get(i);
							if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.rowid) && Double.parseDouble(item.rowid) == timingItem.getRowid()) {
								if (recyclerView.getLayoutManager().findViewByPosition(i + 1) == null) {
									break; // the row is not laid out: nothing to close
								}
								SwipeLayout sl = (SwipeLayout) recyclerView.getLayoutManager().findViewByPosition(i + 1).findViewById(R.id.sl_item);
								if (sl.getOpenStatus() == SwipeLayout.Status.Open) {
									sl.close();
								}
							}
						}
					}
				}

				// Once elapsedTime reaches 30 without a note, the item's open note (end_time 0) is
				// reused, or a new one is inserted with start_time and end_time 0, so finishTiming
				// has a row to complete.
				if (elapsedTime >= 30 && com.heytap.mcssdk.f.c_2.isNullOrEmpty(noteRowid) && !endRecorded) {
					endRecorded = true;
					Item item = items.get(itemPosition);
					dataMap = new HashMap<>();
					dataMap.put("item_rowid", item.rowid);
					dataMap.put("end_time", 0);
					noteList = DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).getData(dataMap, SQLiteData.NoteData(), "item_rowid", "end_time", "");
					if (noteList != null && noteList.size() > 0) {
						noteRowid = noteList.get(0).get("rowid") == null ? "0" : noteList.get(0).get("rowid").toString();
					} else {
						dataMap = new HashMap<String, Object>();
						if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_id)) {
							dataMap.put("item_id", item.item_id);
						}
						dataMap.put("item_rowid", item.rowid);
						dataMap.put("start_time", startTime);
						dataMap.put("end_time", 0);
						DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).insert(dataMap, SQLiteData.NoteData());
						noteRowid = DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).lastId(SQLiteData.NoteData());
					}
					endRecorded = false;
				}
			}

			@Override
			public void onStartOpen(SwipeLayout layout) {
				cancelPendingRunnable();

				// The fill colour is the item's bgcolor, or a random entry of
				// Constants.default_bgcolor_arr when it has none.
				Item item = items.get(itemPosition);
				int finalColor;
				if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.bgcolor)) {
					finalColor = Color.parseColor(item.bgcolor);
				} else {
					Random random = new Random();
					int index = random.nextInt(Constants.default_bgcolor_arr.length);
					finalColor = Color.parseColor(Constants.default_bgcolor_arr[index]);
				}
				// Rounded track in the light grey, under a horizontal ClipDrawable of the fill
				// colour that the progress level reveals from the left.
				GradientDrawable drawable = new GradientDrawable();
				drawable.setCornerRadius(cornerRadius);
				drawable.setColor(ContextCompat.getColor(NowDoingActivity.this, R.color.color_f3f3f3));
				GradientDrawable drawablesss = new GradientDrawable();
				drawablesss.setCornerRadius(cornerRadius);
				drawablesss.setColor(finalColor);
				ClipDrawable clipDrawable = new ClipDrawable(drawablesss, Gravity.LEFT, ClipDrawable.HORIZONTAL);
				Drawable[] arrayDrawable = new Drawable[2];
				arrayDrawable[0] = drawable;
				arrayDrawable[1] = clipDrawable;
				LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);
				// These are the ids a progress bar looks up in a LayerDrawable for its track and
				// its clipped fill.
				layerDrawable.setId(0, android.R.id.background);
				layerDrawable.setId(1, android.R.id.progress);
				holder.timeProgressBar.setProgressDrawable(layerDrawable);
				holder.timeProgressBar.setContent(ContextCompat.getColor(NowDoingActivity.this, R.color.color_a0a0a0), item.name, item.target_time + "分钟计时开始", 0, item.share_type);
				// Full bar and the start label before the timer begins.
				holder.timeProgressBar.setTextProgress(1000);
			}

			@Override
			public void onStartClose(SwipeLayout layout) {
				cancelPendingRunnable();
			}

			@Override
			public void onOpen(SwipeLayout layout) {
				cancelPendingRunnable();

				// The first open also settles the slide hint for good.
				if (shownSlideHint == false) {
					shownSlideHint = true;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("showed_left_slide_iv", true);
					editor.apply();
					if (hintHolder != null) {
						hintHolder.ivLeftSlideHint.setVisibility(View.GONE);
					}
				}

				// Any earlier timer, including one from action_start_note_timing, stops before a
				// new one starts.
				cancelTimerTask();

				Item item = items.get(itemPosition);
				// selectedRowid then locks every other row's swipe through refreshSwipeEnabled.
				selectedRowid = Integer.parseInt(item.rowid);
				if (timingItem == null) {
					timingItem = TimingItem.getCurrentTimingItem();
				}
				timingItem.setRowid(selectedRowid);
				followTrack(item);
				refreshSwipeEnabled();

				// Leftover RecordData rows for this item with note_rowid 0 are deleted, so only
				// recordings from this timing are merged by finishTiming.
				dataMap = new HashMap<String, Object>();
				dataMap.put("item_rowid", item.rowid);
				dataMap.put("note_rowid", 0);
				DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).DeleteMulti(dataMap, SQLiteData.RecordData(), "item_rowid", "note_rowid");

				// After action_start_note_timing the start is clickTime; otherwise it is the
				// stored start of a resumed timing, or now when the stored start is 0, and the
				// delayed start task is posted.
				if (timingStarted) {
					timingStarted = false;
					startTime = clickTime;
					cancelPendingRunnable();
				} else {
					startTime = timingItem.getStart_time() == 0 ? com.heytap.mcssdk.f.c_2.toUnixSeconds(Long.valueOf(System.currentTimeMillis())) : timingItem.getStart_time();
					postTimerRunnable(NowDoingActivity.this);
				}

				timingItem.setStart_time(startTime);
				// Same rule as action_start_note_timing: target_time 25 gives 1500, none gives
				// 1800.
				if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.target_time) && Integer.parseInt(item.target_time) > 0) {
					targetDuration = 60 * Integer.parseInt(item.target_time);
				} else {
					targetDuration = 30 * 60;
				}
				endTime = startTime + targetDuration;

				// Timer ticks run on the timer's thread, so each tick moves to the UI thread
				// before touching views; the first tick comes at once.
				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ItemSwipeListener.this.updateElapsedTime();
							}
						});
					}
				};
				timer.schedule(timerTask, 0, 1000);
			}

			@Override
			public void onClose(SwipeLayout layout) {
				cancelPendingRunnable();

				if (timingItem != null && timingItem.getRowid() > 0) {
					selectedRowid = -1;
					refreshSwipeEnabled();
					// The label goes back to the target text before the timing is finished.
					holder.timeProgressBar.setTextDesc(items.get(itemPosition).target_time + "分钟计时开始");
					resetTimerState(NowDoingActivity.this);
				}
			}

			@Override
			public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
			}

			@Override
			public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
			}
		}
	}

	/**
	 * Stops the tick timer before finishTiming so no tick runs against the cleared state.
	 */
	static void resetTimerState(NowDoingActivity nowDoingActivity) {
		nowDoingActivity.cancelTimerTask();
		nowDoingActivity.finishTiming();
	}

	/**
	 * Keeps the posted task in pendingRunnable so cancelPendingRunnable can remove it within the
	 * 3000 ms.
	 */
	static void postTimerRunnable(NowDoingActivity activity) {
		activity.pendingRunnable = new NowDoingStartTimingTask(activity);
		activity.handler.postDelayed(activity.pendingRunnable, 3000);
	}

	/**
	 * Both references are set to null after cancel, so repeated calls are harmless.
	 */
	private void cancelTimerTask() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 3) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("flag", true);
				editor.apply();
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nowdoing);
		int screenWidth = OneTimerApplication.screenWidth;
		PushInitializer.getInstance(this).initPush();

		// Images are stretched to the exact size, follow EXIF orientation, and are cached on disk
		// but not in memory per image.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();
		Context context = getApplicationContext();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache())
				.threadPoolSize(5)
				.build();
		ImageLoader.getInstance().init(config);

		Application app = OneTimerApplication.instance;
		// Downloads use 15000 ms connect and read timeouts and no proxy.
		final com.liulishuo.filedownloader.services.DownloadMgrInitialParams.InitCustomMaker customMaker = com.liulishuo.filedownloader.FileDownloader.setupOnApplicationOnCreate(app);
		final com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration connectionConfiguration = new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration();
		connectionConfiguration.connectTimeout(15 * 1000);
		connectionConfiguration.readTimeout(15 * 1000);
		connectionConfiguration.proxy(Proxy.NO_PROXY);
		customMaker.connectionCreator(new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Creator(connectionConfiguration));

		cornerRadius = com.heytap.mcssdk.f.c_2.dpToPx(NowDoingActivity.this, 5);
		// The userInfo preferences hold the hint steps, the slide-hint flag, the
		// notification-settings flag and the city code.
		prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		hintLeftSlide = prefs.getBoolean("hint_left_slide", false);
		shownSlideHint = prefs.getBoolean("showed_left_slide_iv", false);
		hintLongPressItem = prefs.getBoolean("hint_longclick_item", false);
		hintLongClick = prefs.getBoolean("hint_longclick", false);
		notificationOpened = prefs.getBoolean("open", false);
		prefs.getBoolean("flag", false);
		Constants.cityCode = prefs.getString("citycode", "");

		// Every action handled in onBroadcastReceive is listed here; an action missing from this
		// filter never arrives.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastReceiver = new OTBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_item_update");
		intentFilter.addAction("action_item_sort_update");
		intentFilter.addAction("action_candel_item");
		intentFilter.addAction("action_stop_note_timing");
		intentFilter.addAction("action_start_note_timing");
		intentFilter.addAction("action_sync_item");
		intentFilter.addAction("action_upload_item_done");
		intentFilter.addAction("action_user_logout");
		intentFilter.addAction("action_user_login");
		intentFilter.addAction("action_contact_unread");
		intentFilter.addAction("action_shared_item_create");
		intentFilter.addAction("action_shared_item_quit");
		intentFilter.addAction("action_shared_item_join");
		intentFilter.addAction("action_shared_item_comment");
		intentFilter.addAction("action_shared_item_message_clear");
		intentFilter.addAction("action_location_updates");
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

		PackageManager pm = getPackageManager();
		try {
			// The version name is kept both in Constants.Version and in versionName.
			Constants.Version = versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}

		recyclerView = findViewById(R.id.srv_items);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// Inflated with recyclerView as parent for layout params but not attached; addHeaderView
		// attaches it.
		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_header, recyclerView, false);

		dateView = headerView.findViewById(R.id.nowDateTextView);
		dateView.setText(com.heytap.mcssdk.f.c_2.formatTime(Long.valueOf(System.currentTimeMillis()), "yyyy年MM月dd日"));
		shareIcon = headerView.findViewById(R.id.iv_share);
		refreshShareIcon();

		titleText = headerView.findViewById(R.id.tv_two);
		titleText.getPaint().setFakeBoldText(true);

		hintLayout = headerView.findViewById(R.id.rl_hint);
		hintTextView = headerView.findViewById(R.id.tv_hint1);
		tv_one = headerView.findViewById(R.id.tv_one2);
		tv_one.setUnderLineColor(ContextCompat.getColor(NowDoingActivity.this, R.color.color_a0a0a0));

		emptyLayout = headerView.findViewById(R.id.ll_empty);
		emptyTitleView = headerView.findViewById(R.id.tv_hint2);
		emptyHintView = headerView.findViewById(R.id.tv_hint3);

		// The bubble points down at the bottom centre; onWindowFocusChanged decides when it shows.
		bubbleLayout = findViewById(R.id.bl);
		bubbleLayout.setArrowDirection(com.daasuu.bl.ArrowDirection.BOTTOM_CENTER);
		bubbleLayout.setArrowHeight(com.heytap.mcssdk.f.c_2.dpToPx(NowDoingActivity.this, 8));
		bubbleLayout.setArrowWidth(com.heytap.mcssdk.f.c_2.dpToPx(NowDoingActivity.this, 16));
		bubbleLayout.setBubbleColor(ContextCompat.getColor(NowDoingActivity.this, R.color.color_e6029fe2));
		bubbleLayout.setCornersRadius(com.heytap.mcssdk.f.c_2.dpToPx(NowDoingActivity.this, 15));

		TextView tv_action = findViewById(R.id.action_setting);

		addButton = findViewById(R.id.iv_add);
		addButton.setOnClickListener(this);
		unreadDot = findViewById(R.id.action_profile);
		unreadDot.setOnClickListener(this);
		markerView = findViewById(R.id.mv);
		overlayView = findViewById(R.id.v_transparent_overlay);

		// currentUser is needed by loadItems and by the push registration below.
		if (currentUser == null) {
			currentUser = User.getCurrentUser();
		}

		addButton.setOnLongClickListener(this);
		unreadDot.setOnLongClickListener(this);

		getString(R.string.select_record);
		getString(R.string.modify);
		getString(R.string.note_delete);

		// Looper.myLooper here is the looper of the thread running onCreate.
		handler = new Handler(Looper.myLooper());
		timingItem = TimingItem.getCurrentTimingItem();
		// The header is added before the adapter is set, and the adapter is created before
		// loadItems calls notifyDataSetChanged.
		adapter = new ItemAdapter();
		recyclerView.addHeaderView(headerView);
		recyclerView.setAdapter(adapter);

		SyncItem.getSyncItem().SynchItem(NowDoingActivity.this);

		// With a push token, the device is registered with the token, app type 2, version, model,
		// brand, and the user id and access token when logged in, empty otherwise.
		if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(Constants.pushToken)) {
			okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
			formBuilder.add("token", Constants.pushToken);
			formBuilder.add("app_type", "2");
			formBuilder.add("app_ver", ComMethod.getVersionName(NowDoingActivity.this));
			formBuilder.add("user_id", currentUser.logined() ? currentUser.user_id : "");
			formBuilder.add("access_token", currentUser.logined() ? currentUser.access_token : "");
			formBuilder.add("model", Build.MODEL);
			formBuilder.add("brand", Build.BRAND);
			requestBody = formBuilder.build();
			request = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), requestBody, "user_register_device");
			okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
			HttpResponseCallback httpResponseCallback = new HttpResponseCallback<>(
					new NowDoingStringCallback(NowDoingActivity.this));
			call.enqueue(httpResponseCallback);
		}

		devicePrefs = getSharedPreferences("device_info", Context.MODE_PRIVATE);
		clientId = devicePrefs.getString("client_id", "");
		deviceInfo = devicePrefs.getString("device_info", "");

		// The OS string has the form "(Android:release;build id)"; its md5 in hex is compared with
		// the stored device_info and passed to ClientIdCallback.
		StringBuilder builder = new StringBuilder();
		builder.append("(Android:").append(Build.VERSION.RELEASE).append(";");
		builder.append(Build.ID).append(")");
		String oss = builder.toString();
		String md5OS = ComMethod.bytesToHexString(
				ComMethod.getMd5(oss));
		// register the client again when it has no id yet or the OS build changed
		boolean registered = !com.heytap.mcssdk.f.c_2.isNullOrEmpty(clientId) && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(deviceInfo)
				&& (com.heytap.mcssdk.f.c_2.isNullOrEmpty(deviceInfo) || md5OS.equals(deviceInfo));
		if (!registered) {
			okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
			formBuilder.add("client_id", clientId);
			formBuilder.add("app_version", ComMethod.getVersionName(NowDoingActivity.this));
			formBuilder.add("device_name", Build.DEVICE);
			formBuilder.add("os_version", oss);
			requestBody = formBuilder.build();
			okhttp3.Request.Builder builder2 = new okhttp3.Request.Builder();
			builder2.url(Api.getURLForApi("client_register"));
			builder2.post(requestBody);
			request = builder2.build();
			okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
			HttpResponseCallback httpResponseCallback = new HttpResponseCallback<>(new ClientIdCallback(NowDoingActivity.this, md5OS));
			call.enqueue(httpResponseCallback);
		}

		// Run last because both need the views found above.
		refreshContactUnread();
		loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cancelTimerTask();
		dismissTimingPopup();

		if (broadcastReceiver != null && localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(broadcastReceiver);
		}

		XmppConnection.getInstance().closeConnection();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onLongClick(View view) {
		if (timingItem != null && timingItem.getRowid() > -1) {
			showTimingPopup();
		} else {
			returningFromSettings = false;
			hintLongClick = true;
			if (currentUser != null && currentUser.logined()) {
				intent = new Intent(NowDoingActivity.this, ForceWorldActivity.class);
			} else {
				intent = new Intent(NowDoingActivity.this, LoginChoseActivity.class);
			}
			startActivity(intent);
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		cancelPendingRunnable();
		switch (view.getId()) {
			case R.id.bt_two:
				// Tag 2 means a timing started by swiping here: closing its row ends it through
				// onClose. A tag below 2 is a restored timing with no open row, so finishTiming
				// runs directly.
				if ((Integer) view.getTag() >= 2) {
					for (int itemPosition = 0; itemPosition < items.size(); itemPosition++) {
						if (Double.parseDouble(items.get(itemPosition).rowid) == timingItem.getRowid()) {
							SwipeLayout sl = (SwipeLayout) recyclerView.getLayoutManager().findViewByPosition(itemPosition + 1).findViewById(R.id.sl_item);
							if (sl.getOpenStatus() == SwipeLayout.Status.Open) {
								sl.close();
							}

							break;
						}
					}
				} else {
					finishTiming();
				}
				dismissTimingPopup();
				break;
			// State 0 opens the timing item's row to continue; state 1 ends the restored timing
			// and opens the row again, which starts a new one. Tag 2 only dismisses.
			case R.id.bt_one2: {
				int shareIdIndex = 0;

				int state = (Integer) view.getTag();
				if (timingItem != null && timingItem.getRowid() > -1) {
					if (state == 0) {
						for (; shareIdIndex < items.size(); shareIdIndex++) {
							if (Double.parseDouble(items.get(shareIdIndex).rowid) == timingItem.getRowid()) {
								SwipeLayout sl = (SwipeLayout) recyclerView.getLayoutManager().findViewByPosition(shareIdIndex + 1).findViewById(R.id.sl_item);
								if (sl.getOpenStatus() == SwipeLayout.Status.Close) {
									sl.open();
								}

								break;
							}
						}
					} else if (state == 1) {
						// Read before finishTiming, which clears the timing item, so the row can
						// still be found afterwards.
						int timingRowid = timingItem.getRowid();
						finishTiming();

						for (shareIdIndex = 0; shareIdIndex < items.size(); shareIdIndex++) {
							if (Double.parseDouble(items.get(shareIdIndex).rowid) == timingRowid) {
								SwipeLayout sl = (SwipeLayout) recyclerView.getLayoutManager().findViewByPosition(shareIdIndex + 1).findViewById(R.id.sl_item);
								if (sl.getOpenStatus() == SwipeLayout.Status.Close) {
									sl.open();
								}

								break;
							}
						}
					}
				}
				dismissTimingPopup();
				break;
			}
			// Advances the header hint one step and stores it.
			case R.id.tv_one2: {
				SharedPreferences.Editor editor = prefs.edit();
				if (!hintLeftSlide) {
					editor.putBoolean("hint_left_slide", true);
					hintLeftSlide = true;
				} else {
					editor.putBoolean("hint_longclick_item", true);
					hintLongPressItem = true;
				}
				editor.apply();
				refreshHintViews();
				break;
			}
			// During a timing the popup shows; otherwise the settings screen opens with position 1
			// and the bubble is armed for the return.
			case R.id.action_profile:
				if (timingItem != null && timingItem.getRowid() > -1) {
					showTimingPopup();
				} else {
					intent = new Intent(NowDoingActivity.this, SettingActivity.class);
					intent.putExtra("position", 1);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					returningFromSettings = true;
				}
				break;
			case R.id.iv_share:
				intent = new Intent(NowDoingActivity.this, ShareCardActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				break;
			// Opens the system details page of this app.
			case R.id.iv_setting2: {
				Intent settingsIntent = new Intent();
				settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				settingsIntent.setData(uri);
				startActivity(settingsIntent);
				break;
			}
			// During a timing the popup shows; otherwise SettingActivity opens and the bubble is
			// armed for the return.
			case R.id.iv_add:
				if (timingItem != null && timingItem.getRowid() > -1) {
					showTimingPopup();
				} else {
					intent = new Intent(NowDoingActivity.this, SettingActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					returningFromSettings = true;
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!versionChecked) {
			versionChecked = true;

			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() == null) {
				ComMethod.showNoNetworkAlert(this);
			} else {
				okhttp3.FormBody.Builder formBodyBuilder = new okhttp3.FormBody.Builder();
				formBodyBuilder.add("android", "1");
				requestBody = formBodyBuilder.build();
				okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
				requestBuilder.url(Api.getURLForApi("version"));
				requestBuilder.post(requestBody);

				request = requestBuilder.build();
				okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient()
						.newCall(request);
				HttpResponseCallback httpResponseCallback = new HttpResponseCallback<>(new NowDoingUpdateCallback(NowDoingActivity.this));
				call.enqueue(httpResponseCallback);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !notificationOpened && !ComMethod.isNotificationEnabled(this)) {
			Intent settingsIntent = new Intent();
			// API 26 and later read the package from the extra app-package key; older versions use
			// app_package and app_uid.
			if (Build.VERSION.SDK_INT >= 26) {
				settingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
				settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
			} else {
				settingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
				settingsIntent.putExtra("app_package", getPackageName());
				settingsIntent.putExtra("app_uid", getApplicationInfo().uid);
			}
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(settingsIntent);
			notificationOpened = true;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("open", true);
			editor.apply();
		}

		// on first focus, restore a timing that was left unfinished
		if (hasFocus && firstFocus) {
			firstFocus = false;
			HashMap<String, Object> map = new HashMap<>();
			map.put("end_time", 0);
			// Only the newest note with end_time 0 is restored.
			unfinishedNotes = DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).getData(map, SQLiteData.NoteData(), "end_time", null, " ORDER BY rowid DESC LIMIT 1");
			if (unfinishedNotes != null && unfinishedNotes.size() > 0) {
				if (popupWindow == null) {
					initPopupWindow();
				}
				if (popupWindow != null && !popupWindow.isShowing()) {
					popupWindow.showAtLocation(dateView, Gravity.CENTER, 0, 0);
				}
				if (unfinishedNotes.get(0).get("item_rowid") != null) {
					HashMap<String, Object> itemQuery = new HashMap<>();
					itemQuery.put("rowid", unfinishedNotes.get(0).get("item_rowid"));
					List<Map<String, Object>> itemData = DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).getData(itemQuery, SQLiteData.ItemData(), "rowid", null, null);
					int targetTime;
					String bgcolor;
					String name;
					int presetTime;
					if (itemData != null && itemData.size() > 0) {
						Map<String, Object> itemMap = itemData.get(0);
						presetTime = itemMap.get("preset_time") == null ? 30 : (int) AppUtils2.getDouble(itemMap, "preset_time");
						if (itemMap.get("target_time") == null) {
							targetTime = 0;
						} else {
							targetTime = (int) AppUtils2.getDouble(itemMap, "target_time");
						}
						if (itemMap.get("bgcolor") == null) {
							bgcolor = "";
						} else {
							bgcolor = itemMap.get("bgcolor").toString();
						}
						name = itemMap.get("name") == null ? "" : itemMap.get("name").toString();
					} else {
						targetTime = 0;
						name = "";
						bgcolor = "";
						presetTime = 0;
					}
					// target_time 0 and preset_time 45 give 2700; both 0 give 1800. An absent
					// preset_time reads as 30, which also gives 1800.
					int duration = targetTime > 0 ? targetTime * 60 : presetTime > 0 ? presetTime * 60 : 1800;
					Map<String, Object> note = unfinishedNotes.get(0);
					long noteStartTime;
					if (note.get("start_time") == null) {
						noteStartTime = 0L;
					} else {
						noteStartTime = (long) AppUtils2.getDouble(note, "start_time");
					}
					// elapsedTime is measured from the note's start, so a restored timing
					// continues where it began.
					elapsedTime = com.heytap.mcssdk.f.c_2.toUnixSeconds(Long.valueOf(System.currentTimeMillis())) - noteStartTime;
					noteRowid = note.get("rowid") == null ? "0" : note.get("rowid").toString();
					if (timingItem == null) {
						timingItem = TimingItem.getCurrentTimingItem();
					}
					timingItem.setRowid((int) AppUtils2.getDouble(unfinishedNotes.get(0), "item_rowid"));
					timingItem.setStart_time(noteStartTime);
					// As a swipe's start does, so that finishTiming caps the restored timing at its end.
					startTime = noteStartTime;
					endTime = startTime + duration;
					long elapsed = elapsedTime;
					long limit = duration;
					// Past the duration the popup shows the limit with state 1; before it, the
					// elapsed time with state 0.
					if (elapsed >= limit) {
						showTimingState(name, limit, bgcolor, 1);
					} else {
						showTimingState(name, elapsed, bgcolor, 0);
					}
				}
			}
		}

		if (hasFocus) {
			ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
			// The bubble shows after returning from the add or profile screens until the
			// long-press step is used; its fade runs only the first time.
			if (returningFromSettings && !hintLongClick) {
				bubbleLayout.setVisibility(View.VISIBLE);
				if (firstFade) {
					fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.bubble_fade_in);
					fadeAnimation.setFillAfter(true);
					bubbleLayout.startAnimation(fadeAnimation);
					firstFade = false;
				}
			} else {
				bubbleLayout.setVisibility(View.GONE);
				if (fadeAnimation != null) {
					bubbleLayout.clearAnimation();
					fadeAnimation.cancel();
				}
			}
			// After action_start_note_timing the matching row is opened here, which runs onOpen
			// with clickTime as the start.
			if (timingPosition > -1) {
				((SwipeLayout) recyclerView.getLayoutManager().findViewByPosition(timingPosition + 1).findViewById(R.id.sl_item)).open();
			}
			// A logged-in user's item data is uploaded on every focus gain.
			if (currentUser != null && currentUser.logined()) {
				UploadData.getCurrentUpload(this).UploadItemData("", "0");
			}
		}
	}

	/**
	 * Converts the merged PCM to MP3 off the main thread, then hands the result to audioHandler,
	 * which stores it.
	 */
	private class AudioConvertTask extends AsyncTask<String, Integer, Object> {

		@Override
		protected Object doInBackground(String... params) {
			String[] strings = params;   //pcmpath, path, duration, noteRowid
			// Only a four-argument call is handled: source, target, duration, note row id.
			if (strings.length == 4) {
				AudioEncoder.convertPCMtoMP3(strings[0], strings[1]);
				audioMessage = new Message();
				audioMessage.what = 1;
				audioBundle = new Bundle();
				audioBundle.putString("audio", strings[1]);
				audioBundle.putString("duration", strings[2]);
				audioBundle.putString("rowid", strings[3]);
				audioMessage.setData(audioBundle);

				audioHandler.sendMessage(audioMessage);
			}
			return null;
		}
	}

	private Message audioMessage;
	private Bundle audioBundle;

	/**
	 * Created with the no-argument Handler constructor during construction, so messages run on
	 * that thread's looper rather than the task's background thread.
	 */
	Handler audioHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String audio = msg.getData().getString("audio");
				String duration = msg.getData().getString("duration");
				String rowid = msg.getData().getString("rowid");
				File audioFile = new File(audio);
				// Nothing is stored when the MP3 was not produced.
				if (audioFile.exists()) {
					if (currentUser == null || !currentUser.logined()) {
						// not logged in: ask the server for the waveform, then store the audio locally
						okhttp3.MultipartBody.Builder formBodyBuilder = new okhttp3.MultipartBody.Builder();
						formBodyBuilder.setType(okhttp3.MultipartBody.FORM);
						okhttp3.RequestBody audioRequestFile = okhttp3.RequestBody.create(audioFile, Constants.MEDIA_TYPE_PNG);
						formBodyBuilder.addFormDataPart("audio", audioFile.getName(), audioRequestFile);
						formBodyBuilder.addFormDataPart("duration", duration);
						okhttp3.MultipartBody postBodyImage = formBodyBuilder.build();
						okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
						builder.post(postBodyImage);
						builder.url(Api.getURLForApi("audio_waveform"));
						okhttp3.Request postRequest = builder.build();

						okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient()
								.newCall(postRequest);
						HttpResponseCallback httpResponseCallback = new HttpResponseCallback<>(new ResultCallback() {
							@Override
							public void onReqFailed(Object reason) {
							}

							@Override
							public void onReqSuccess(Object result) {
								String json = (String) result;
								Map<String, Object> dataMap = new HashMap<>();
								JSONResult map = AppUtils2.fromJson(json,
										new TypeToken<JSONResult<Map<String, Object>>>() {
										}.getType());
								// The waveform is stored only when the reply has code 0; audio and
								// duration are stored either way.
								if (map != null && map.code == 0) {
									dataMap.put("waveform", ((Map) map.data).get("waveform"));
								}
								dataMap.put("audio", audio);
								dataMap.put("duration", duration);
								dataMap.put("rowid", rowid);
								DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).update(SQLiteData.NoteData(), dataMap, "rowid");

								intent = new Intent();
								intent.setAction("action_save_note_audio");
								LocalBroadcastManager.getInstance(NowDoingActivity.this).sendBroadcast(intent);
							}
						});
						call.enqueue(
								httpResponseCallback);
					} else {
						// A logged-in user's note gets the audio path and duration without a
						// waveform request.
						dataMap = new HashMap<String, Object>();
						dataMap.put("rowid", rowid);
						dataMap.put("audio", audio);
						dataMap.put("duration", duration);
						DBSqliteManager.getCurrentSqlite(NowDoingActivity.this).update(SQLiteData.NoteData(), dataMap, "rowid");

						intent = new Intent();
						intent.setAction("action_save_note_audio");
						LocalBroadcastManager.getInstance(NowDoingActivity.this).sendBroadcast(intent);
					}
				}
			}
		}
	};

}
