/*
 * Lets the user edit one item passed in the intent extra "data": its name, its target duration in
 * 5-minute steps, its background color, its auto-record switch, and a list of repeating calendar
 * reminders kept in a local SQLite table keyed by item_rowid. Each confirmed edit sets the dirty
 * flag, and updateSaveButton turns the save button on only while that flag is true. Saving sends
 * the name to the "content_filter" endpoint when a network is connected and saves only on code 0;
 * offline it saves at once. A save writes the item row, reads it back, uploads it for a logged-in
 * user, broadcasts action_item_update and then finishes. Reminders are picked in a wheel popup
 * whose column listeners fill the selected* fields; scheduleCalendarReminder passes them to
 * CalendarUtils, and its onSuccess callback stores the reminder row and reloads the list.
 */
package com.zalnera.onetimer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.model.ItemNotification;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.UploadData;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.onetimer.views.CalendarUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is its own click, NumberPicker, calendar-reminder and broadcast listener, so every
 * popup button and callback below goes back into these methods and reads the same selected*
 * fields.
 */
public class ItemSettingActivity extends BaseActivity
	implements View.OnClickListener,
			   NumberPicker.OnValueChangeListener,
			   CalendarUtils.onCalendarRemindListener,
			   OTBroadcastReceiver.OnBroadcastReceiveListener {
	/* views */
	private OTBroadcastReceiver broadcastReceiver;
	/**
	 * Each instance holds its own pair; onCreate sets them and onDestroy unregisters this
	 * instance's receiver.
	 */
	private LocalBroadcastManager localBroadcastManager;

	private Button backButton;
	private Button saveButton;
	private TextView titleText;
	SwipeRecyclerView recyclerView;
	private LinearLayout headerLayout;
	private LinearLayout footerLayout;
	private EditText nameEdit;

	/**
	 * This is the color swatch's background, cast to GradientDrawable; it is set in onCreate only
	 * when the item has a color, and again whenever color_ok confirms a choice.
	 */
	private GradientDrawable colorBackground;

	private EditText targetEdit;
	private EditText periodEdit;
	private TextView colorText;
	private LinearLayout remindLayout;
	private TextView remindTitleText;
	private TextView remindSummaryText;
	private Switch remindSwitch;

	/* single item data structure */
	Item item;
	/**
	 * This is a scratch reference written both by reloadNotifications and by onBindViewHolder, so
	 * it holds whichever notification was built or bound last, not the one the user is editing.
	 */
	ItemNotification currentNotification;
	private User currentUser;

	/* dialogs */
	private View colorView;
	/**
	 * A new popup is built on every showReminderPopup call; onSuccess dismisses it once the
	 * reminder has been stored.
	 */
	PopupWindow reminderPopup;

	private Button targetOkButton;
    private PopupWindow targetPopup;
	private WheelView targetWheel;
	private TextView presetText;
	private TextView presetHintText;
	/**
	 * It holds the wheel's choices 5, 10, … up to the preset time; target_ok reads the choice at
	 * the wheel's current position.
	 */
	private int[] targetValues;

	/* types in dialog */
	private int targetMinutes;

	private PopupWindow colorPopup;
	private Button colorOkButton;
	private GridView colorGrid1, colorGrid2, colorGrid3, colorGrid4, colorGrid5;
	/**
	 * These are kept as fields so that a tap on a swatch in any grid can refresh all five grids,
	 * and the selection mark can move from one grid to another.
	 */
	private ColorGridAdapter colorAdapter1, colorAdapter2, colorAdapter3, colorAdapter4, colorAdapter5;

	private Button reminderOkButton;
	private WheelView periodWheel, monthWheel, dayWheel, weekdayWheel, hourWheel, minuteWheel;
	/**
	 * The month and day values are 1-based (1..12, 1..31), while the weekday value is a 0-based
	 * index into Constants.weekday_arr; the listeners and scheduleCalendarReminder rely on these
	 * bases.
	 */
	private int selectedMonthValue = 1;
	private int selectedDayValue = 1;
	private int selectedWeekdayIndex = 0;
	private String selectedPeriod;
	/**
	 * This is the first firing time handed to CalendarUtils.addCalendarEventRemind, worked out
	 * anew on each schedule.
	 */
	private long reminderTimeMillis;
	/**
	 * scheduleCalendarReminder fills these with today's date; the month is shifted to 1..12, and
	 * the weekday is Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private int selectedWeekday;
	private int selectedHour;
	private int selectedMinute;
	/**
	 * The five slots are month, day, weekday index, hour and minute, and each period fills only
	 * the slots it uses. The same array is reused on every call.
	 */
	private int[] reminderArgs = new int[5];

	/* util vars */
	String selectedColor;
	/**
	 * It is added to the hour and minute wheel indexes; because those ranges start at 0, the index
	 * already equals the value.
	 */
	public static final int zeroIndex = 0;
	private List<Map<String, Object>> notificationMaps = new ArrayList<>();
	Map<String, Object> paramMap;
	/**
	 * This is the position of the reminder whose identifier gets reused. The popup's dismiss
	 * listener sets it to -1, and scheduleCalendarReminder reads it only while it is non-negative.
	 */
	int editIndex = -1;
	List<ItemNotification> notifications = new ArrayList<>();
	NotificationAdapter notificationAdapter;

	/**
	 * It turns true after any confirmed change. The save button stays inert while it is false, and
	 * the back button asks for confirmation only while it is true.
	 */
	boolean dirty = false;

	/**
	 * Builds the screen from the item in the intent. It registers the quit broadcast, fills the
	 * header and footer from the item's fields, wires the swipe list and then loads the stored
	 * reminders.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_setting);

		// Every later step reads fields of this item, so the caller must always supply the "data"
		// extra.
		item = getIntent().getParcelableExtra("data");

		// receiver
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// When action_quit_item_edit arrives, onBroadcastReceive closes this screen.
		broadcastReceiver = new OTBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_quit_item_edit");
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

		// titlebar
		backButton = findViewById(R.id.back_button);
		saveButton = findViewById(R.id.right_button);
		saveButton.setText(R.string.save_button);
		// saveButton must be found first, because updateSaveButton uses it; since dirty is still
		// false here, the button starts gray with no listener.
		updateSaveButton();
		titleText = findViewById(R.id.center_text);
		titleText.setText(R.string.item_setting_title);
		backButton.setOnClickListener(this);
		// views
		recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The views are inflated against the list for their layout params but not attached
		// (false), because the swipe list adds them as its header and footer.
		headerLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.cell_header_simple, recyclerView, false);
		footerLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.setting_footer, recyclerView, false);
		nameEdit = headerLayout.findViewById(R.id.item_name_edit);
		targetEdit = headerLayout.findViewById(R.id.target_edit);
		periodEdit = footerLayout.findViewById(R.id.period_edit);
		colorView = footerLayout.findViewById(R.id.color_sw);
		colorText = footerLayout.findViewById(R.id.color_text);
		remindLayout = footerLayout.findViewById(R.id.remind_layout);
		remindTitleText = footerLayout.findViewById(R.id.remind_title_text);
		remindSummaryText = footerLayout.findViewById(R.id.remind_summary_text);
		remindSwitch = footerLayout.findViewById(R.id.remind_switch);

		// With no key listener and no focus, the target and period fields cannot be typed into; a
		// tap just reaches onClick, which opens the matching popup.
		targetEdit.setKeyListener(null);
		targetEdit.setFocusable(false);
		targetEdit.setOnClickListener(this);
		periodEdit.setKeyListener(null);
		periodEdit.setFocusable(false);
		periodEdit.setOnClickListener(this);
		// name
		nameEdit.setText(item.name);
		// This puts the cursor after the existing name.
		nameEdit.setSelection(nameEdit.getText().length());
		nameEdit.addTextChangedListener(new ItemSettingTextWatcher(this));
		// target edit
		targetEdit.setText(c_2.formatMinutes(item.target_time==null?0:Integer.parseInt(item.target_time)));
		// color
		if (!c_2.isNullOrEmpty(item.bgcolor)) {
			// The cast expects a GradientDrawable background, and Color.parseColor accepts only
			// forms such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException on anything
			// else.
			colorBackground = (GradientDrawable)colorView.getBackground();
			colorBackground.setColor(Color.parseColor(item.bgcolor));
			// Seeding the selection lets the color popup mark the current color when it first
			// opens.
			selectedColor = item.bgcolor;
		}
		// 自动记录
		if (item.pt_type > 0) {
			// The reminder row is reused to show the auto-record setting, and it appears only for
			// items with a positive pt_type.
			remindTitleText.setText("");
			remindLayout.setVisibility(View.VISIBLE);
			remindTitleText.setText(R.string.tip_auto_record);
			remindSummaryText.setText(R.string.record_checked);
			// A pt_on value greater than 0 means the switch is on, and any other value means it is
			// off.
			if (item.pt_on > 0) {
				remindSwitch.setChecked(true);
			} else {
				remindSwitch.setChecked(false);
			}
			// The listener is attached only after setChecked, so setting the initial state does
			// not fire it.
			remindSwitch.setOnCheckedChangeListener(new ItemSettingCheckedListener(this));
		} else {
			// Items whose pt_type is 0 or less show no auto-record row at all.
			remindLayout.setVisibility(View.GONE);
		}
		// footer
		colorText.setOnClickListener(this);

		recyclerView.setOnItemClickListener(new ItemSettingItemClickListener(this));// 监听Item的点击事件
		recyclerView.setSwipeMenuCreator(swipeMenuCreator);// 菜单创建器。
		recyclerView.addHeaderView(headerLayout);
		recyclerView.addFooterView(footerLayout);
		recyclerView.setOnItemMenuClickListener(new ItemSettingSwipeListener(this));  // 侧滑菜单点击监听。
		notificationAdapter = new NotificationAdapter();
		recyclerView.setAdapter(notificationAdapter);
		// This has to run after the adapter is created, because reloadNotifications ends by
		// calling notifyDataSetChanged on notificationAdapter.
		reloadNotifications();

		// Only saveItem reads this value, to decide whether to upload.
		currentUser = User.getCurrentUser();
	}

	/**
	 * The null checks cover the case where onCreate never reached the registration step.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (localBroadcastManager != null && broadcastReceiver != null) {
			localBroadcastManager.unregisterReceiver(broadcastReceiver);
		}
	}

	/**
	 * Request code 1 is the calendar read/write request made by period_ok. Only the first grant
	 * result is checked: if it is granted, scheduling goes ahead; otherwise a toast asks the user
	 * to turn on calendar access in settings.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					scheduleCalendarReminder();
				} else {
					Toast.makeText(ItemSettingActivity.this, "请在设置中打开半时的日历读写权限！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Rebuilds the notifications list from the database rows whose item_rowid matches this item,
	 * then refreshes the whole list. A missing value falls back to -1 for period, 0 for month,
	 * day, weekday, hour and minute, and "" for strings.
	 */
	private void reloadNotifications() {
		if (notifications != null) notifications.clear();
		/* reload from db */
		// 查询数据库中的设置
		paramMap = new HashMap<>();
		paramMap.put("item_rowid", item.rowid);
		DBSqliteManager manager = DBSqliteManager.getCurrentSqlite(this);
		notificationMaps = manager.getData(paramMap, SQLiteData.ItemNotificationData(), "item_rowid", null, null);
		// 存在此 item_rowid 的设置，则更新 db 到变量值中
		if (notificationMaps != null && notificationMaps.size() > 0) {
			for (int i=0;i<notificationMaps.size();i++) {
				currentNotification = new ItemNotification();
				currentNotification.rowid = notificationMaps.get(i).get("rowid").toString();
				currentNotification.item_rowid =
						notificationMaps.get(i).get("item_rowid")==null?"":notificationMaps.get(i).get("item_rowid").toString();
				currentNotification.period =
						notificationMaps.get(i).get("period")==null?-1:Integer.parseInt(notificationMaps.get(i).get("period").toString());
				currentNotification.identifier =
						notificationMaps.get(i).get("identifier")==null?"":notificationMaps.get(i).get("identifier").toString();
				currentNotification.month =
						notificationMaps.get(i).get("month")==null?0:Integer.parseInt(notificationMaps.get(i).get("month").toString());
				currentNotification.day =
						notificationMaps.get(i).get("day")==null?0:Integer.parseInt(notificationMaps.get(i).get("day").toString());
				currentNotification.weekday =
						notificationMaps.get(i).get("weekday")==null?0:Integer.parseInt(notificationMaps.get(i).get("weekday").toString());
				currentNotification.hour =
						notificationMaps.get(i).get("hour")==null?0:Integer.parseInt(notificationMaps.get(i).get("hour").toString());
				currentNotification.minute =
						notificationMaps.get(i).get("minute")==null?0:Integer.parseInt(notificationMaps.get(i).get("minute").toString());
				currentNotification.sound =
						notificationMaps.get(i).get("sound")==null?"":notificationMaps.get(i).get("sound").toString();
				// A new object is made for every row, so currentNotification is left pointing at
				// the last row read.
				notifications.add(currentNotification);
			}
		}
		// The refresh runs even when no rows are found, so a list that has become empty is redrawn
		// as empty.
		notificationAdapter.notifyDataSetChanged();
	}

	/**
	 * For every row whose position i is non-negative, adds one delete entry to the right-hand
	 * swipe menu; the left menu stays empty.
	 */
	private com.yanzhenjie.recyclerview.SwipeMenuCreator swipeMenuCreator = new com.yanzhenjie.recyclerview.SwipeMenuCreator() {
		@Override
		public void onCreateMenu(com.yanzhenjie.recyclerview.SwipeMenu swipeLeftMenu, com.yanzhenjie.recyclerview.SwipeMenu swipeRightMenu, int i) {
			if (i > -1) {
				int width = c_2.dpToPx(ItemSettingActivity.this, 60.f);
				com.yanzhenjie.recyclerview.SwipeMenuItem addItem = new com.yanzhenjie.recyclerview.SwipeMenuItem(ItemSettingActivity.this);
				addItem.setBackgroundColorResource(R.color.colorRed); // 点击的背景。
				addItem.setImage(null); // 图标。
				addItem.setText(R.string.delete); // 标题。
				addItem.setTextColor(Color.WHITE); // 文字颜色。
				addItem.setWidth(width); // 宽度。
				addItem.setHeight(LinearLayout.LayoutParams.MATCH_PARENT); // 高，这里使用和内容一样高。
				swipeRightMenu.addMenuItem(addItem);
			}
		}
	};
	
	/**
	 * Draws each stored reminder as one text row with a right arrow, reading the activity's
	 * notifications list directly, so callers change that list and then notify the adapter.
	 */
	class NotificationAdapter extends RecyclerView.Adapter {
		private Context context;
		private String label;

		public NotificationAdapter(){
			this.context= ItemSettingActivity.this;
		}

		@Override
		public int getItemCount() {
			// A null list is shown as an empty one.
			return notifications==null?0:notifications.size();
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new NotificationAdapter.NotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_notification, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
			NotificationAdapter.NotificationViewHolder viewHolder = (NotificationAdapter.NotificationViewHolder)holder;
			label = "";
			// This overwrites the activity's shared currentNotification field on every bind.
			currentNotification = notifications.get(position);
			label += Constants.period_arr[currentNotification.period];
			if (currentNotification.month > 0) label += ComMethod.getTwoString(currentNotification.month) + "月";
			if (currentNotification.day > 0) label += ComMethod.getTwoString(currentNotification.day) + "日";
			if (currentNotification.weekday > 0) label += Constants.weekday_arr[currentNotification.weekday-1];
			label += ComMethod.getTwoString(currentNotification.hour) + ":" + ComMethod.getTwoString(currentNotification.minute);
			label += "提醒";
			viewHolder.textView.setText(label);
			// setCompoundDrawables draws a drawable using the bounds it already has, so the bounds
			// must be set first or the arrow would have zero size.
			Drawable drawable = ItemSettingActivity.this.getResources().getDrawable(R.drawable.period_arrow_right);
			drawable.setBounds(0,0,c_2.dpToPx(context, 18.f),c_2.dpToPx(context, 18.f));
			viewHolder.textView.setCompoundDrawables(null, null, drawable, null);
		}

		private class NotificationViewHolder extends RecyclerView.ViewHolder {
			private TextView textView;

			public NotificationViewHolder(@NonNull View itemView) {
				super(itemView);
				textView = itemView.findViewById(R.id.period_text);
			}

		}
	}

	/**
	 * Builds, but does not show, the reminder popup; the caller shows it. It first resets every
	 * selection to daily at 00:00 on the 1st of January with weekday index 0. When an existing
	 * notification is passed, it shows the columns for that notification's period, moves the
	 * wheels to its values and fires their listeners, so the selected* fields match what the
	 * wheels show.
	 */
	final void showReminderPopup(ItemNotification notification) {
		View periodView = getLayoutInflater().inflate(R.layout.popup_period, null, false);
		// period
		reminderPopup = new PopupWindow(periodView);
		reminderPopup.setWidth(OneTimerApplication.screenWidth);
		reminderPopup.setHeight(c_2.dpToPx(this, 350.f));
		reminderPopup.setFocusable(true);
		reminderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissing, whether by OK or by tapping outside, clears the edit position and
				// undoes the 0.2 background dimming applied when the popup was shown.
				editIndex = -1;
				ComMethod.backgroundAlpha(1f, getWindow());
			}
		});
		LinearLayout periodRoot = periodView.findViewById(R.id.period_root);
		periodWheel = periodView.findViewById(R.id.period_wheel);
		monthWheel = periodView.findViewById(R.id.month_wheel);
		dayWheel = periodView.findViewById(R.id.day_wheel);
		weekdayWheel = periodView.findViewById(R.id.weekday_wheel);
		hourWheel = periodView.findViewById(R.id.hour_wheel);
		minuteWheel = periodView.findViewById(R.id.minute_wheel);
		reminderOkButton = periodView.findViewById(R.id.period_ok);
		reminderOkButton.setOnClickListener(this);
		periodWheel.setCyclic(false);
		String[] period_arr = Constants.period_arr;
		periodWheel.setAdapter(new StringWheelAdapter(period_arr));
		hourWheel.setCyclic(false);
		// Hour and minute ranges start at 0, so the wheel index equals the value.
		hourWheel.setAdapter(new RangeWheelAdapter(0,23));
		hourWheel.setLabel("时");
		minuteWheel.setCyclic(false);
		minuteWheel.setAdapter(new RangeWheelAdapter(0,59));
		minuteWheel.setLabel("分");
		dayWheel.setCyclic(false);
		dayWheel.setLabel("日");
		monthWheel.setCyclic(false);
		monthWheel.setLabel("月");
		weekdayWheel.setCyclic(false);
		// The column numbers 1 to 6 pick the matching case in ColumnSelectListener.onItemSelected.
		periodWheel.setOnItemSelectedListener(new ColumnSelectListener(1));
		monthWheel.setOnItemSelectedListener(new ColumnSelectListener(2));
		dayWheel.setOnItemSelectedListener(new ColumnSelectListener(3));
		weekdayWheel.setOnItemSelectedListener(new ColumnSelectListener(4));
		hourWheel.setOnItemSelectedListener(new ColumnSelectListener(5));
		minuteWheel.setOnItemSelectedListener(new ColumnSelectListener(6));

		// These defaults are the values a brand-new reminder is saved with if the user confirms
		// without turning any wheel.
		selectedPeriod = period_arr[0];
		selectedMonthValue = 1;
		selectedDayValue = 1;
		selectedHour = 0;
		selectedMinute = 0;
		selectedWeekdayIndex = 0;
		String selectedWeekday = Constants.weekday_arr[0];
		if (notification != null) {
			// The period indexes 0 to 3 follow the same day, week, month and year order as the
			// cases in ColumnSelectListener.
			if (notification.period == 0) {
				monthWheel.setVisibility(View.GONE);
				dayWheel.setVisibility(View.GONE);
				weekdayWheel.setVisibility(View.GONE);
			} else if (notification.period == 1) {
				monthWheel.setVisibility(View.GONE);
				dayWheel.setVisibility(View.GONE);
				weekdayWheel.setVisibility(View.VISIBLE);
				String[] weekday_arr = Constants.weekday_arr;
				weekdayWheel.setAdapter(new StringWheelAdapter(weekday_arr));
			} else if (notification.period == 2) {
				monthWheel.setVisibility(View.GONE);
				dayWheel.setVisibility(View.VISIBLE);
				weekdayWheel.setVisibility(View.GONE);
				dayWheel.setAdapter(new RangeWheelAdapter(1,31));
			} else if (notification.period == 3) {
				monthWheel.setVisibility(View.VISIBLE);
				dayWheel.setVisibility(View.VISIBLE);
				weekdayWheel.setVisibility(View.GONE);
				monthWheel.setAdapter(new RangeWheelAdapter(1,12));
				dayWheel.setAdapter(new RangeWheelAdapter(1,31));
			}
			// Day, weekday and month are stored 1-based, so one is subtracted to get a wheel
			// position; hour and minute are 0-based and used as they are.
			periodWheel.setCurrentItem(notification.period);
			hourWheel.setCurrentItem(notification.hour);
			minuteWheel.setCurrentItem(notification.minute);
			if (notification.day > 0) {
				dayWheel.setCurrentItem(notification.day - 1);
			}
			if (notification.weekday > 0) {
				weekdayWheel.setCurrentItem(notification.weekday - 1);
			}
			if (notification.month > 0) {
				monthWheel.setCurrentItem(notification.month - 1);
			}
			// Firing the listeners by hand copies the wheel positions into the selected* fields.
			// Period goes first and lays out the columns again; month goes last, and its listener
			// replaces the day wheel's adapter with one sized by ComMethod.getMonth_bs.
			periodWheel.onItemSelected();
			hourWheel.onItemSelected();
			minuteWheel.onItemSelected();
			dayWheel.onItemSelected();
			weekdayWheel.onItemSelected();
			monthWheel.onItemSelected();
		}
	}

	/**
	 * Updates the item row by rowid with its color, its auto-record flag and, when c_2.isNullOrEmpty allows
	 * them, the name and target. It then reads the row back into a fresh Item, uploads it for a
	 * logged-in user, broadcasts it with action_item_update, shows "已保存！" and finishes after 1000
	 * ms.
	 */
	private void saveItem(String name, String target_time) {
		paramMap = new HashMap<>();
		paramMap.put("rowid", item.rowid);
		paramMap.put("bgcolor", item.bgcolor);
		if (!c_2.isNullOrEmpty(name)) paramMap.put("name", name);
		if (!c_2.isNullOrEmpty(target_time)) paramMap.put("target_time", target_time);
		// name is never null here, because onClick builds it from getText().toString(); renaming
		// an item also sets its tag_id to 0.
		if (!name.equals(item.name)) {
			paramMap.put("tag_id", 0);
		}
		// pt_on comes from the item object, so the auto-record switch state saved here is whatever
		// that object holds when the save button is pressed.
		paramMap.put("pt_on", item.pt_on);
		DBSqliteManager manager = DBSqliteManager.getCurrentSqlite(this);
		manager.update(SQLiteData.ItemData(), paramMap, "rowid");

		paramMap = new HashMap<>();
		paramMap.put("rowid", item.rowid);
		// The row is read back so that the broadcast carries the database values, including the
		// columns this screen does not edit.
		List<Map<String, Object>> dataList = manager.getData(paramMap, SQLiteData.ItemData(), "rowid", null, null);
		if (dataList.size() > 0) {
			// A new Item is built, so any column not copied below takes the Item default rather
			// than keeping the old value.
			item = new Item();
			paramMap = dataList.get(0);
			item.rowid = dataList.get(0).get("rowid")==null?"0":dataList.get(0).get("rowid").toString();
			item.item_id = dataList.get(0).get("item_id")==null?"0":dataList.get(0).get("item_id").toString();
			item.item_pid = dataList.get(0).get("item_pid")==null?"0":dataList.get(0).get("item_pid").toString();
			item.uid = dataList.get(0).get("uid")==null?"0":dataList.get(0).get("uid").toString();
			item.tag_id = dataList.get(0).get("tag_id")==null?"0":dataList.get(0).get("tag_id").toString();
			item.name = dataList.get(0).get("name")==null?"":dataList.get(0).get("name").toString();
			item.properties = dataList.get(0).get("properties")==null?"":dataList.get(0).get("properties").toString();
			item.bgcolor = dataList.get(0).get("bgcolor")==null?"":dataList.get(0).get("bgcolor").toString();
			item.sort = dataList.get(0).get("sort")==null?"0":dataList.get(0).get("sort").toString();
			item.target_time = dataList.get(0).get("target_time")==null?"0":dataList.get(0).get("target_time").toString();
			item.preset_time = dataList.get(0).get("preset_time")==null?"0":dataList.get(0).get("preset_time").toString();
			item.update_time = dataList.get(0).get("update_time")==null?"0":dataList.get(0).get("update_time").toString();
			// pt_type and pt_on go through Double.parseDouble and a cast, so a stored "1.0"
			// becomes 1; share_type and share_unread use Integer.parseInt and need plain integer
			// text.
			item.pt_type = dataList.get(0).get("pt_type")==null?0:(int)Double.parseDouble(dataList.get(0).get("pt_type").toString());
			item.pt_on = dataList.get(0).get("pt_on")==null?0: (int) Double.parseDouble(dataList.get(0).get("pt_on").toString());
			item.share_type = dataList.get(0).get("share_type")==null?0:Integer.parseInt(dataList.get(0).get("share_type").toString());
			item.share_unread = dataList.get(0).get("share_unread")==null?0:Integer.parseInt(dataList.get(0).get("share_unread").toString());
			if (currentUser != null && currentUser.logined()) {
				UploadData uploadData = UploadData.getCurrentUpload(this);
				uploadData.UploadItemData(item.rowid, item.item_id);
			}
			Intent intent = new Intent("action_item_update");
			intent.putExtra("data", item);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		ComMethod.setAlert_time(this,"已保存！", R.color.action_blue, 800, true);
		// The 1000 ms delay lets the saved alert show before the activity closes.
		new Handler(Looper.myLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}

	/**
	 * Keeps the save button in step with dirty: when dirty it is highlighted and sends taps to
	 * onClick; when clean it is gray with no listener, so taps do nothing.
	 */
	final void updateSaveButton(){
		if (dirty) {
			saveButton.setTextColor(ContextCompat.getColor(this, R.color.action_blue));
			saveButton.setOnClickListener(this);
		} else {
			saveButton.setTextColor(ContextCompat.getColor(this, R.color.colorGray1));
			saveButton.setOnClickListener(null);
		}
	}

	/**
	 * Works out the first firing time and the repeat arguments for the chosen period, then calls
	 * CalendarUtils.addCalendarEventRemind with type 1 for daily, 2 for weekly, 3 for monthly and
	 * 4 for yearly, with this activity as the callback. The period is matched by string equality
	 * against Constants.period_arr, and the screen is marked dirty before anything else is done.
	 */
	private void scheduleCalendarReminder() {
		dirty = true;
		updateSaveButton();
		// 如果无选项，则默认按天
		if (c_2.isNullOrEmpty(selectedPeriod)) selectedPeriod = Constants.period_arr[0];
		// 默认参数
		Calendar calendar = Calendar.getInstance();
		// These fields describe today and serve as the reference for deciding whether the chosen
		// date has already passed.
		selectedYear = calendar.get(Calendar.YEAR);
		selectedMonth = calendar.get(Calendar.MONTH) + 1;
		selectedDay = calendar.get(Calendar.DATE);
		selectedWeekday = calendar.get(Calendar.DAY_OF_WEEK);
		// 编辑已有提醒时沿用其标识
		String eventSyncId = "";
		// Passing an existing identifier lets CalendarUtils work on that event, and onSuccess then
		// updates the matching row instead of inserting a new one.
		if (editIndex > -1 && notifications != null && notifications.size() > 0) {
			eventSyncId = notifications.get(editIndex).identifier;
		}
		// insert
		String[] period_arr = Constants.period_arr;
		// A daily reminder starts today at the chosen time and needs only the hour and minute
		// slots.
		if (selectedPeriod.equals(period_arr[0])) {
			reminderTimeMillis = CalendarUtils.remindTimeCalculator(selectedYear, selectedMonth, selectedDay
					, selectedHour, selectedMinute);
			reminderArgs[0] = 0;
			reminderArgs[1] = 0;
			reminderArgs[2] = 0;
			reminderArgs[3] = selectedHour;
			reminderArgs[4] = selectedMinute;
			CalendarUtils.addCalendarEventRemind(this, item.name
					, "", reminderTimeMillis
					, 0, 0
					, 1, reminderArgs, this, eventSyncId);
		} else if (selectedPeriod.equals(period_arr[1])) {
			reminderArgs[0] = 0;
			reminderArgs[1] = 0;
			// The weekday slot carries the 0-based wheel index.
			reminderArgs[2] = selectedWeekdayIndex;
			reminderArgs[3] = selectedHour;
			reminderArgs[4] = selectedMinute;
			// 如果周循环的第一次设置在今天以后,不是周一
			if ((selectedWeekday-1) > selectedWeekdayIndex) {
				// If today is Thursday, DAY_OF_WEEK is 5, so selectedWeekday-1 is 4. Picking index
				// 1 makes 4 > 1, so ComMethod.getBeginTime is called with mode 2 and the
				// difference 3. Picking index 4 or later uses that weekday's date in this week at
				// the chosen time.
				reminderTimeMillis = ComMethod.getBeginTime(2, (selectedWeekday-1-selectedWeekdayIndex), selectedHour, selectedMinute , 0);
			} else {
				calendar.add(Calendar.DATE, selectedWeekdayIndex - (selectedWeekday-1));
				reminderTimeMillis = CalendarUtils.remindTimeCalculator(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)
						, selectedHour
						, selectedMinute);
			}
			CalendarUtils.addCalendarEventRemind(ItemSettingActivity.this, item.name
					, "", reminderTimeMillis
					, 0, 0
					, 2, reminderArgs, ItemSettingActivity.this, eventSyncId);
		} else if (selectedPeriod.equals(period_arr[2])) {
			reminderArgs[0] = 0;
			// The day slot carries the chosen day of the month, from 1 to 31.
			reminderArgs[1] = selectedDayValue;
			reminderArgs[2] = 0;
			reminderArgs[3] = selectedHour;
			reminderArgs[4] = selectedMinute;
			// 如果月循环的第一次设置在今天以后,不是选定的日期
			if (selectedDay > selectedDayValue) {
				// If today is the 20th and the 5th is chosen, 20 > 5, so getBeginTime is called
				// with mode 3 and offset 15. Choosing the 25th instead uses this year and month
				// with day 25.
				reminderTimeMillis = ComMethod.getBeginTime(3, selectedDay - selectedDayValue, selectedHour, selectedMinute, 0);
			} else {
				reminderTimeMillis = CalendarUtils.remindTimeCalculator(selectedYear, selectedMonth, selectedDayValue
						, selectedHour
						, selectedMinute);
			}
			CalendarUtils.addCalendarEventRemind(ItemSettingActivity.this, item.name
					, "", reminderTimeMillis
					, 0, 0
					, 3, reminderArgs, ItemSettingActivity.this, eventSyncId);
		} else if (selectedPeriod.equals(period_arr[3])) {
			// The month slot carries the chosen month, from 1 to 12.
			reminderArgs[0] = selectedMonthValue;
			for (int x = 1; x < selectedMonthValue; x++) {
				ComMethod.getMonth_bs(x);
			}
			reminderArgs[1] = selectedDayValue;
			reminderArgs[2] = 0;
			reminderArgs[3] = selectedHour;
			reminderArgs[4] = selectedMinute;
			// 如果年循环的第一次设置在今天以后,不是选定的日期
			if (selectedMonth > selectedMonthValue || (selectedMonth == selectedMonthValue && selectedDay > selectedDayValue)) {
				// On June 10 with March 5 chosen, 6 > 3, so getBeginTime is called with mode 4,
				// month offset 12-6+3 = 9 and day offset 5-10 = -5. Choosing June 20 instead fails
				// both tests and uses the calculator with month 6 and day 20.
				reminderTimeMillis = ComMethod.getBeginTime(4, 12 - selectedMonth + selectedMonthValue, selectedHour, selectedMinute, selectedDayValue - selectedDay);
			} else {
				reminderTimeMillis = CalendarUtils.remindTimeCalculator(selectedYear, selectedMonthValue, selectedDayValue
						, selectedHour
						, selectedMinute);
			}
			CalendarUtils.addCalendarEventRemind(ItemSettingActivity.this, item.name
					, "", reminderTimeMillis
					, 0, 0
					, 4, reminderArgs, ItemSettingActivity.this, eventSyncId);
		}
	}

	/**
	 * Called by CalendarUtils with the event identifier. If c_2.isNullOrEmpty flags the identifier, it shows
	 * an alert and stops. Otherwise it updates the row that has this identifier, or inserts a new
	 * one, using the current selections; then it dismisses the popup and reloads the list.
	 */
	@Override
	public void onSuccess(String identifier) {
		if (c_2.isNullOrEmpty(identifier)) {
			ComMethod.setAlert(ItemSettingActivity.this,"提醒未设置成功",R.color.colorRed);
			return;
		}
		boolean hasData = false;
		Map<String, Object> queryMap = new HashMap<>();
		queryMap.put("identifier", identifier);
		DBSqliteManager manager = DBSqliteManager.getCurrentSqlite(this);
		List<Map<String, Object>> existingRows = manager.getData(queryMap, SQLiteData.ItemNotificationData(), "identifier", null, null);
		// Any existing row with the same identifier means this is an edit, so update is used
		// instead of insert and the reminder is not listed twice.
		if (existingRows != null && existingRows.size() > 0) {
			hasData = true;
		}
		paramMap = new HashMap<>();
		paramMap.put("item_rowid", item.rowid);
		paramMap.put("identifier", identifier);
		int periodIndex = 0;
		String[] period_arr = Constants.period_arr;
		// The period index is found by matching the chosen name against period_arr. With no match
		// the "period" key is left out of the row and the index stays 0, so the fields below are
		// stored as for a daily reminder.
		for (int pi=0;pi<period_arr.length;pi++) {
			if (c_2.isNullOrEmpty(selectedPeriod)) break;
			if (period_arr[pi].equals(selectedPeriod)) {
				periodIndex = pi;
				paramMap.put("period", periodIndex);
				break;
			}
		}
		// Fields that the period does not use are stored as placeholders: month 0 unless yearly,
		// weekday -1 unless weekly, day 0 unless monthly or yearly. Weekly stores index+1, so
		// index 2 is saved as 3.
		paramMap.put("month", periodIndex==3?selectedMonthValue:0);
		paramMap.put("weekday", periodIndex==1?(selectedWeekdayIndex+1):-1);
		paramMap.put("day", (periodIndex==2||periodIndex==3)?selectedDayValue:0);
		paramMap.put("hour", selectedHour);
		paramMap.put("minute", selectedMinute);
		paramMap.put("sound", "");
		// 已有数据，则更新原数据
		if (hasData) {
			manager.update(SQLiteData.ItemNotificationData(), paramMap, "identifier");
		} else {
			manager.insert(paramMap, SQLiteData.ItemNotificationData());
		}
		if (reminderPopup != null && reminderPopup.isShowing()) {
			reminderPopup.dismiss();
		}
		reloadNotifications();
	}

	@Override
	public void onFailed(final CalendarUtils.onCalendarRemindListener.Status status) {

	}

	/**
	 * Actions flagged by c_2.isNullOrEmpty are ignored, and only action_quit_item_edit does anything: it
	 * closes the screen.
	 */
	@Override
	public void onBroadcastReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (c_2.isNullOrEmpty(action)) return;
		switch (action) {
			case "action_quit_item_edit":
				finish();
				break;
		}
	}
	
	/**
	 * Handles clicks from the title bar, the list footer and every popup button, all of which are
	 * registered with this one listener, by switching on the view id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_button:
				// With unsaved changes, InteractiveActivity is started with type "quit_edit" and
				// act 16 instead of closing; with none, the screen closes straight away.
				if (dirty) {
					Intent intent = new Intent(this, InteractiveActivity.class);
					intent.putExtra("type", "quit_edit");
					intent.putExtra("act", 16);
					startActivity(intent);
				} else {
					finish();
				}
				break;
			case R.id.right_button:
				final String name = nameEdit.getText().toString();
				// targetMinutes stays 0 until target_ok confirms a value, so an unconfirmed target
				// keeps the stored item.target_time; after 45 is confirmed, "45" is sent instead.
				String target_time = targetMinutes==0?item.target_time:String.valueOf(targetMinutes);
				if (c_2.isNullOrEmpty(name)) {
					ComMethod.setAlert(ItemSettingActivity.this,"编辑事项名！",R.color.colorRed);
					break;
				}
				// A target that does not parse to a positive number stops the save with an alert.
				if (target_time == null || Integer.parseInt(target_time)<=0) {
					ComMethod.setAlert(ItemSettingActivity.this,"设置目标时长！",R.color.colorRed);
					break;
				}
				// When online, the name is sent under the key "content" to the content_filter API,
				// and the save happens only if the reply's code is 0. Code 20011 shows the
				// sensitive-word alert; any other code, an empty or unparseable reply, or a failed
				// request does nothing. When offline, the save runs without the check.
				if (ComMethod.isNetworkConnected(this)) {
					okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
					builder.add("content",name);
					okhttp3.FormBody body = builder.build();
					okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
					requestBuilder.post(body);
					requestBuilder.url(Api.getURLForApi("content_filter"));
					okhttp3.Request request = requestBuilder.build();
					okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
					final String final_target_time = target_time;
					ResultCallback callback = new ResultCallback<String>() {
						@Override
						public void onReqFailed(String errorMsg) {
							ComMethod.setAlert(ItemSettingActivity.this, "保存失败，请稍后重试", R.color.colorRed);
						}

						@Override
						public void onReqSuccess(String result) {
							if (c_2.isNullOrEmpty(result)) return;
							JSONResult jsonResult = JSONCommonResult.fromJsonString(result);
							if (jsonResult == null)
								return ;
							if (jsonResult.code == (0)) {
								saveItem(name, final_target_time);
							} else if (jsonResult.code == 20011) { // 事项名含有敏感词
								ComMethod.setAlert(ItemSettingActivity.this, "您的事项名含有敏感词！", R.color.colorRed);
							}
						}
					};
					call.enqueue(new HttpResponseCallback(callback));
				} else {
					saveItem(name, target_time);
				}
				break;
			// Opens a centered popup whose wheel lists 5-minute steps up to the preset time, which
			// falls back to 120 when it is missing or not positive. A choice that was confirmed
			// earlier but not yet saved is shown in place of the stored target.
			case R.id.target_edit:
				View targetView = getLayoutInflater().inflate(R.layout.popup_target, null, false);
				targetPopup = new PopupWindow(targetView);
				targetPopup.setWidth(OneTimerApplication.screenWidth-c_2.dpToPx(this, 32.f));
				targetPopup.setHeight(c_2.dpToPx(this, 300.f));
				targetPopup.setFocusable(true);
				targetPopup.setOnDismissListener(new ItemSettingDismissListener(this));
				int targetTime = item.target_time==null?0:Integer.parseInt(item.target_time);
				int presetTime = item.preset_time==null?120:Integer.parseInt(item.preset_time);
				if (targetMinutes > 0) targetTime = targetMinutes;
				if (presetTime <= 0) presetTime = 120;
				targetOkButton = targetView.findViewById(R.id.target_ok);
				targetOkButton.setOnClickListener(this);
				presetText = targetView.findViewById(R.id.preset_text);
				presetHintText = targetView.findViewById(R.id.preset_hint_text);
				presetHintText.setVisibility(View.GONE);
				presetText.setVisibility(View.GONE);
				targetWheel = targetView.findViewById(R.id.target_wheel);
				targetWheel.setCyclic(false);
				// The wheel holds 5, 10, 15, …, so the position is target/5 - 1; a target of 30
				// gives position 5.
				int index = ((targetTime/5)-1);
				targetWheel.setCurrentItem(index);
				if (presetTime > 0) {
					// Integer division drops any remainder: a preset of 120 gives 24 choices from
					// 5 to 120, and a preset of 92 gives 18 choices from 5 to 90.
					int lens = presetTime / 5;
					targetValues = new int[lens];
					for (int i=0;i<lens;i++) {
						targetValues[i] = 5*(i+1);
					}
					targetWheel.setAdapter(new IntArrayWheelAdapter(targetValues));
				}
				if (targetPopup != null && !targetPopup.isShowing()) {
					targetPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
					ComMethod.backgroundAlpha(0.2f, getWindow());
				}
				break;
			// The screen is marked dirty before the chosen value is read, and the value is kept in
			// targetMinutes until save.
			case R.id.target_ok:
				dirty = true;
				updateSaveButton();
				targetMinutes = targetValues[targetWheel.getCurrentItem()];
				if (targetMinutes == 0) {
					ComMethod.setAlert(this, "目标时长要大于0！", R.color.colorRed);
					break;
				}
				String target_text = c_2.formatMinutes(targetMinutes);
				targetEdit.setText(target_text);
				if (targetPopup != null && targetPopup.isShowing()) {
					targetPopup.dismiss();
				}
				break;
			// Opens a bottom popup with five grids that together show indexes 0 to 27 of
			// Constants.default_bgcolor_arr. Swatch taps only change selectedColor; nothing is
			// applied until color_ok.
			case R.id.color_text:
				View colorPopupView = getLayoutInflater().inflate(R.layout.popup_color, null, false);
				colorPopup = new PopupWindow(colorPopupView);
				colorPopup.setWidth(OneTimerApplication.screenWidth);
				colorPopup.setHeight(c_2.dpToPx(this, 330.f));
				colorPopup.setFocusable(true);
				colorPopup.setOnDismissListener(new ItemSettingColorDismissListener(this));
				colorOkButton = colorPopupView.findViewById(R.id.color_ok);
				colorOkButton.setOnClickListener(this);
				colorGrid1 = colorPopupView.findViewById(R.id.color_grid1);
				colorGrid2 = colorPopupView.findViewById(R.id.color_grid2);
				colorGrid3 = colorPopupView.findViewById(R.id.color_grid3);
				colorGrid4 = colorPopupView.findViewById(R.id.color_grid4);
				colorGrid5 = colorPopupView.findViewById(R.id.color_grid5);
				colorAdapter1 = new ColorGridAdapter(ItemSettingActivity.this, 1);
				colorGrid1.setAdapter(colorAdapter1);
				colorAdapter2 = new ColorGridAdapter(ItemSettingActivity.this, 2);
				colorGrid2.setAdapter(colorAdapter2);
				colorAdapter3 = new ColorGridAdapter(ItemSettingActivity.this, 3);
				colorGrid3.setAdapter(colorAdapter3);
				colorAdapter4 = new ColorGridAdapter(ItemSettingActivity.this, 4);
				colorGrid4.setAdapter(colorAdapter4);
				colorAdapter5 = new ColorGridAdapter(ItemSettingActivity.this, 5);
				colorGrid5.setAdapter(colorAdapter5);
				if (colorPopup != null && !colorPopup.isShowing()) {
					colorPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
					ComMethod.backgroundAlpha(0.2f, getWindow());
				}
				break;
			// Copies the chosen color onto the item and the swatch; it is written to the database
			// only when the item is saved.
			case R.id.color_ok:
				dirty = true;
				updateSaveButton();
				if (!c_2.isNullOrEmpty(selectedColor)) {
					item.bgcolor = selectedColor;
					colorBackground = (GradientDrawable)colorView.getBackground();
					colorBackground.setColor(Color.parseColor(item.bgcolor));
				}
				if (colorPopup != null && colorPopup.isShowing()) {
					colorPopup.dismiss();
				}
				break;
			// When ComMethod.CheckVersion and both CheckPerssion calls return true, calendar
			// read/write access is requested with code 1 and scheduling continues in
			// onRequestPermissionsResult; every other path schedules straight away.
			case R.id.period_ok:
				if (ComMethod.CheckVersion()) {
					if (ComMethod.CheckPerssion(Manifest.permission.READ_CALENDAR, this) && ComMethod.CheckPerssion(Manifest.permission.WRITE_CALENDAR, this)) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);
					} else {
						scheduleCalendarReminder();
					}
				} else {
					scheduleCalendarReminder();
				}
				break;
			// Passing null opens the popup for a new reminder, with the default selections.
			case R.id.period_edit:
				showReminderPopup(null);
				if (reminderPopup != null && !reminderPopup.isShowing()) {
					reminderPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
					ComMethod.backgroundAlpha(0.2f, getWindow());
				}
				break;
		}
	}

	/**
	 * Backs the target wheel with the values in an int array, and shows each one through c_2.formatMinutes,
	 * the same call used for the target field's text. A null array gives an empty wheel.
	 */
	private class IntArrayWheelAdapter implements WheelAdapter {
		private int[] values;
		public IntArrayWheelAdapter(int[] values) {
			this.values = values;
		}
		@Override
		public Object getItem(int index) {
			return c_2.formatMinutes(values[index]);
		}

		@Override
		public int getItemsCount() {
			return values == null ? 0 : values.length;
		}

		@Override
		public int indexOf(Object o) {
			return 0;
		}
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

	}

	/**
	 * The mode picks a slice of Constants.default_bgcolor_arr: odd modes show 6 swatches and even
	 * modes 5, starting at offsets 0, 6, 11, 17 and 22, so the five grids together cover indexes 0
	 * to 27 with no overlap.
	 */
	private class ColorGridAdapter extends BaseAdapter implements View.OnClickListener {
		private int mode;
		private Context context;
		/**
		 * This is scratch space overwritten on each getView call; a swatch keeps its own index in
		 * its tag.
		 */
		private int colorIndex;

		public ColorGridAdapter(Context context, int mode) {
			this.context = context;
			this.mode = mode;
		}
		@Override
		public int getCount() {
			return (mode % 2 > 0 ? 6 : 5);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the cell's holder through the view tag, paints the swatch with its color and
		 * shows the check mark only on the swatch whose color string equals selectedColor exactly.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ColorViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.cell_color, parent, false);
				viewHolder = new ColorViewHolder();
				viewHolder.swatchView = convertView.findViewById(R.id.swatch_view);
				viewHolder.selectedMark = convertView.findViewById(R.id.selected_mark);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ColorViewHolder)convertView.getTag();
			}
			if (mode == 1) {
				colorIndex = position;
			} else if (mode == 2) {
				colorIndex = position + 6;
			} else if (mode == 3) {
				colorIndex = position + 11;
			} else if (mode == 4) {
				colorIndex = position + 17;
			} else if (mode == 5) {
				colorIndex = position + 22;
			}
			GradientDrawable background = (GradientDrawable)viewHolder.swatchView.getBackground().mutate();
			background.setColor(Color.parseColor(Constants.default_bgcolor_arr[colorIndex]));
			if (!c_2.isNullOrEmpty(selectedColor) && selectedColor.equals(Constants.default_bgcolor_arr[colorIndex])) {
				viewHolder.selectedMark.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectedMark.setVisibility(View.GONE);
			}
			viewHolder.swatchView.setOnClickListener(this);
			// The tag holds the color's index in the whole array, not its position in this grid,
			// so onClick can look up the color directly.
			viewHolder.swatchView.setTag(colorIndex);
			return convertView;
		}

		/**
		 * Records the tapped color and refreshes all five grids, so the mark shows on just the
		 * tapped swatch. It does not mark the screen dirty; only color_ok does that.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.swatch_view:
					int index = (int)v.getTag();
					selectedColor = Constants.default_bgcolor_arr[index];
					colorAdapter1.notifyDataSetChanged();
					colorAdapter2.notifyDataSetChanged();
					colorAdapter3.notifyDataSetChanged();
					colorAdapter4.notifyDataSetChanged();
					colorAdapter5.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
		private class ColorViewHolder {
			private View swatchView;
			private View selectedMark;
		}
	}

	/**
	 * Shows the whole numbers from minValue to maxValue, both included; for example (1,31) gives
	 * 31 items and item 0 is 1. An index outside the range gives 0.
	 */
	private class RangeWheelAdapter implements WheelAdapter {
		private int minValue;
		private int maxValue;

		public RangeWheelAdapter(int minValue, int maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public Object getItem(int index) {
			if (index>=0&&index<getItemsCount()) {
				return minValue+index;
			}
			return 0;
		}

		@Override
		public int getItemsCount() {
			return maxValue-minValue+1;
		}

		@Override
		public int indexOf(Object o) {
			int index = -1;
			try {
				// A value that is not an Integer ends up in the catch block, which returns -1.
				index = (int)o-minValue;
			} catch (Exception err) {
			}
			return index;
		}
	}
	/**
	 * Shows a fixed array of strings: an index outside the array gives "", and indexOf returns -1
	 * when no element equals the value.
	 */
	private class StringWheelAdapter implements WheelAdapter {
		private String[] items;

		public StringWheelAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public Object getItem(int index) {
			if (index>=0&&index<items.length) {
				return items[index];
			}
			return "";
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public int indexOf(Object o) {
			return Arrays.asList(items).indexOf(o);
		}
	}
	/**
	 * One instance per wheel; the column number set in showReminderPopup decides which selected*
	 * field a new wheel position updates.
	 */
	private class ColumnSelectListener implements OnItemSelectedListener {
		private int column;

		public ColumnSelectListener(int column) {
			this.column = column;
		}

		@Override
		public void onItemSelected(int index) {
			switch (column) {
				case 1:
					// This string is what scheduleCalendarReminder and onSuccess later match
					// against period_arr.
					selectedPeriod = Constants.period_arr[index];
					if (index == 0) { // 天
						monthWheel.setVisibility(View.GONE);
						dayWheel.setVisibility(View.GONE);
						weekdayWheel.setVisibility(View.GONE);
					} else if (index == 1) { // 周
						monthWheel.setVisibility(View.GONE);
						dayWheel.setVisibility(View.GONE);
						weekdayWheel.setVisibility(View.VISIBLE);
						String[] weekday_arr = Constants.weekday_arr;
						weekdayWheel.setAdapter(new StringWheelAdapter(weekday_arr));
					} else if (index == 2) { // 月
						monthWheel.setVisibility(View.GONE);
						dayWheel.setVisibility(View.VISIBLE);
						weekdayWheel.setVisibility(View.GONE);
						dayWheel.setAdapter(new RangeWheelAdapter(1,31));
					} else if (index == 3) { // 年
						monthWheel.setVisibility(View.VISIBLE);
						dayWheel.setVisibility(View.VISIBLE);
						weekdayWheel.setVisibility(View.GONE);
						monthWheel.setAdapter(new RangeWheelAdapter(1,12));
						dayWheel.setAdapter(new RangeWheelAdapter(1,31));
					}
					break;
				case 2:
					selectedMonthValue = index+1;
					// Picking month index 1 sets the value to 2, and the day wheel is rebuilt to
					// run from 1 to ComMethod.getMonth_bs(2).
					dayWheel.setAdapter(new RangeWheelAdapter(1,ComMethod.getMonth_bs(selectedMonthValue)));
					break;
				case 3:
					// The day value is the wheel index plus one, because the day wheel starts at
					// 1.
					selectedDayValue = index+1;
					break;
				case 4:
					String selectedValue = Constants.weekday_arr[index];
					// This index stays 0-based here; onSuccess adds one before storing it.
					selectedWeekdayIndex = index;
					break;
				case 5:
					selectedHour = index+zeroIndex;
					break;
				case 6:
					selectedMinute = index+zeroIndex;
					break;
				default:
					break;
			}
		}
	}
}
