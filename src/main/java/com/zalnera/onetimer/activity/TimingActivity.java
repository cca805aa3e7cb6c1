/*
 * Shows a full-screen timer for an Item and lets the user record voice clips against it. onCreate
 * reads the target from the item and the start time from the intent, then starts a one-second
 * TimingTickTask and three animated BezierView waves. Tapping the record button or the status text
 * toggles an AudioRecorder. While recording, a second Timer posts TimingTickRunnable once a
 * second, and every finished clip with a positive duration becomes a RecordData row. Local
 * broadcasts can stop the timer, quit (saving any clip in progress) or clear the item's records
 * and start a new recording. All timers, the receiver, the waves and the recorder are released in
 * onDestroy.
 */
package com.zalnera.onetimer.activity;

import static com.heytap.mcssdk.f.c_2.formatClock;
import static com.heytap.mcssdk.f.c_2.toUnixSeconds;
import static com.heytap.mcssdk.f.c_2.isNullOrEmpty;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppUtils2;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.views.AudioRecorder;
import com.zalnera.onetimer.views.BezierView;
import com.zalnera.onetimer.views.VoiceUpDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimingActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener {
	private ConstraintLayout rootLayout;
	private TextView nameView;
	TextView timeView;
	TextView hintView;
	private TextView statusView;
	private TextView reRecordView;
	Button recordButton;
	private Item item;
    /* The start time of the timer */
	private long startTime;
    /**
     * Target length in seconds, derived in onCreate from the item's target_time in minutes.
     */
    private int targetSeconds;
    /* Current time */
	long nowTime;
    /* End time of the timer */
    long endTime;
    /* Elapsed time of the timer */
	long elapsed;
    private Timer timer;
	private TimerTask timerTask;
	private Intent intent;
	private static LocalBroadcastManager localBroadcastManager;
	private OTBroadcastReceiver receiver;
	private ImageView recordIcon;
	private VoiceUpDownView voiceViewOne;
	private VoiceUpDownView voiceViewTwo;
	private AudioRecorder recorder;
	private long recordDuration = 0;
	private boolean recording = false;
	private boolean permissionGranted = false;
	private BezierView waveFirst;
	private BezierView waveSecond;
	private BezierView waveThird;
	private TimerTask recordTask;
	private Timer recordTimer;
    private List<String> recordPaths = new ArrayList<>();
	private String recordName;
    private Map<String, Object> queryParams;
    /**
     * Stored recording time for this item, read from the database by row id; it starts at 0 and is
     * reset to 0 when the records are cleared.
     */
    long savedRecordTime = 0;

	public TimingActivity() {

	}

	// Refreshes the current and elapsed time, then updates the views on the UI thread
	static void updateElapsed(TimingActivity activity) {
		// nowTime is updated as a side effect inside the same expression, so nowTime and elapsed
		// always come from one clock reading.
		activity.elapsed = (activity.nowTime = toUnixSeconds(System.currentTimeMillis())) - activity.startTime;
		// The view refresh runs on the UI thread because this is called from the Timer's
		// background thread.
		activity.runOnUiThread(new TimingElapsedRunnable(activity));
	}

	// Cancels the timing timer
	static void stopTimer(TimingActivity activity) {
		// The task and the timer are cancelled separately; cancelling only the task would leave
		// the Timer thread alive.
		if (null != activity.timerTask) {
			activity.timerTask.cancel();
		}
		if (null != activity.timer) {
			activity.timer.cancel();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timing);
		item = getIntent().getParcelableExtra("data");
        // target_time must parse as an integer. For example, "25" gives 25 × 60 = 1500 seconds,
        // while a missing, empty or non-positive value falls back to 1800 seconds (30 minutes).
        if (null != item && !isNullOrEmpty(item.target_time) && Integer.parseInt(item.target_time) > 0) {
         	targetSeconds = Integer.parseInt(item.target_time) * 60;
		} else {
        	targetSeconds = 1800;
		}
		startTime = getIntent().getLongExtra("start_time", System.currentTimeMillis());
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		receiver = new OTBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
        // Stop timing
		filter.addAction("action_stop_fullscreen_timing");
		filter.addAction("action_rerecord_audio");
		filter.addAction("action_quit_fullscreen");
		localBroadcastManager.registerReceiver(receiver, filter);
		rootLayout = findViewById(R.id.entry_cons_layout);
		rootLayout.setOnClickListener(this);
		nameView = findViewById(R.id.entry_full_screen_name_view);
		// The code reads item fields from here on without a null check, so the "data" extra must
		// be present.
		nameView.setText(item.name);
		nameView.getPaint().setFakeBoldText(true);
		hintView = findViewById(R.id.entry_full_screen_hint_view);
		statusView = findViewById(R.id.entry_full_screen_status_view);
		reRecordView = findViewById(R.id.entry_full_screen_re_record_view);
		statusView.setOnClickListener(this);
		reRecordView.setOnClickListener(this);
	    recordButton = findViewById(R.id.entry_full_screen_record_button);
		recordButton.setOnClickListener(this);
		recordIcon = findViewById(R.id.entry_full_screen_record_icon);
		LinearLayout voiceLayout = findViewById(R.id.entry_full_screen_voice_surface);
		voiceViewOne = findViewById(R.id.voiceOne);
		voiceViewOne.setType(1);
		voiceViewTwo = findViewById(R.id.voiceTwo);
		voiceViewTwo.setType(2);
		waveFirst = findViewById(R.id.wave_first);
		// The three waves get different parameters and durations (6000, 8000 and 10000) so their
		// motion stays out of step; the animations are paused and resumed in onPause and onResume.
		waveFirst.setPHeight(160, 100, 10, false, 6000);
		waveFirst.startAnimation();
		waveSecond = findViewById(R.id.wave_second);
		waveSecond.setPHeight(180, 100, 10, true, 8000);
		waveSecond.startAnimation();
		waveThird = findViewById(R.id.wave_third);
		waveThird.setPHeight(200, 140, 70, false, 10000);
		waveThird.startAnimation();
		// Background color
		if (!isNullOrEmpty(item.bgcolor)) {
			// bgcolor must be a string Color.parseColor accepts, such as "#RRGGBB"; an empty value
			// uses the idle colour resource.
			rootLayout.setBackgroundColor(Color.parseColor(item.bgcolor));
		} else {
			rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.timer_idle_bg));
		}
        timeView = findViewById(R.id.entry_full_screen_time_view);
		if (!isNullOrEmpty(item.rowid)) {
            savedRecordTime = DBSqliteManager.getCurrentSqlite(this).getRecordTime(item.rowid);
		    timeView.setText(formatClock(Long.valueOf(savedRecordTime)));
        }

        endTime = startTime + targetSeconds;
        timer = new Timer();
        timerTask = new TimingTickTask(this);
        // First tick runs immediately, then once every 1000 ms on the Timer's own thread.
        timer.schedule(timerTask, 0, 1000);
		// The handler is passed to the recorder; its messages drive the level bars handled in
		// handleMessage below.
		recorder = new AudioRecorder(handler);

		queryParams = new HashMap<>();
        queryParams.put("item_rowid", item.rowid);
        queryParams.put("note_rowid", 0);
        // Records with note_rowid 0 belong to the item itself rather than to a note; the re-record
        // option is shown only when at least one such record exists.
        List<Map<String, Object>> recordDatas = DBSqliteManager.getCurrentSqlite(this).getData(queryParams, SQLiteData.RecordData(), "item_rowid", "note_rowid", null);

        if (null != recordDatas && recordDatas.size() > 0) {
            reRecordView.setVisibility(View.VISIBLE);
        } else {
            reRecordView.setVisibility(View.GONE);
        }
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.entry_cons_layout:
				// While recording, a tap on the background opens InteractiveActivity to confirm
				// stopping (act 15) rather than closing at once.
				if (recording) {
					intent = new Intent(this, InteractiveActivity.class);
					intent.putExtra("type", "stop_timing");
					intent.putExtra("act", 15);
					startActivity(intent);
				} else {
					finish();
				}
				break;
			case R.id.entry_full_screen_record_button:
			case R.id.entry_full_screen_status_view: {
				if (recording) {
					recording = false;
					statusView.setText(getString(R.string.record_finished));
					recordIcon.setImageResource(R.drawable.icon_record_idle);
					// stopRecoding returns the clip duration, which saveRecord uses to decide
					// whether a row is written.
					recordDuration = recorder.stopRecoding();
					if (recordTask != null) {
						recordTask.cancel();
					}
					if (null != recordTimer) {
						recordTimer.cancel();
					}
					Message message = new Message();
					message.what = 0;
					message.arg1 = 1;
					// Sends a level of 0 (what) flagged with arg1 = 1, which resets both level
					// views to silence.
					handler.sendMessage(message);
					saveRecord();
					reRecordView.setVisibility(View.VISIBLE);
				} else {
					if (ComMethod.CheckVersion()) {
						if (ComMethod.CheckPerssion(Manifest.permission.RECORD_AUDIO, TimingActivity.this)) {
							// The three permissions are requested together under request code 4.
							// permissionGranted becomes true only in onRequestPermissionsResult,
							// so recording starts on a later tap after the grant.
							ActivityCompat.requestPermissions(TimingActivity.this,
									new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
									4);
						} else {
							permissionGranted = true;
						}
					} else {
						permissionGranted = true;
					}
					if (permissionGranted) {
						statusView.setText(getString(R.string.recording_now));
						recordIcon.setImageResource(R.drawable.icon_recording);
						recording = true;
						recorder = new AudioRecorder(handler);
						// A fresh recorder and file name are created for every clip; the name
						// comes from ComMethod.md5Decode32 applied to the current time joined with
						// a random value.
						recordName = ComMethod.md5Decode32((System.currentTimeMillis() + ComMethod.getRandom()));
						recorder.setAudioFileName(recordName);
						recorder.startRecording(TimingActivity.this);
						reRecordView.setVisibility(View.GONE);

                        recordTimer = new Timer();
                        recordTask = new TimerTask() {
		                    @Override
		                    public void run() {
			                    runOnUiThread(new TimingTickRunnable(TimingActivity.this));
		                    }
	                    };
                        // Runs every 1000 ms after a one-second delay, so the first update comes
                        // after the first full second of recording.
                        recordTimer.schedule(recordTask, 1000, 1000);
					}
				}
				break;
			}
			case R.id.entry_full_screen_re_record_view:
				intent = new Intent(this, InteractiveActivity.class);
				intent.putExtra("type", "re_record");
				intent.putExtra("act", 14);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs when one of the registered broadcasts is received
	 */
	@Override
	public void onBroadcastReceive(Context context, Intent intent) {
		String act = intent.getAction();
		if (isNullOrEmpty(act)) {
			return;
		}
		switch (act) {
			case "action_quit_fullscreen":
				// A clip still in progress is stopped and saved before the screen closes;
				// onDestroy then runs the same stop-and-save step again.
				if (null != recorder) {
					recordDuration = recorder.stopRecoding();
					saveRecord();
				}
				finish();
				break;
			case "action_rerecord_audio": {
				// Delete all records
				queryParams = new HashMap<>();
				queryParams.put("item_rowid", item.rowid);
				queryParams.put("note_rowid", 0);
                // Each record with note_rowid 0 is deleted one by one by its rowid.
                List<Map<String, Object>> recordDatas = DBSqliteManager.getCurrentSqlite(this).getData(queryParams, SQLiteData.RecordData(), "item_rowid", "note_rowid", "");
				if (null != recordDatas && recordDatas.size() > 0) {
				    for (int i = 0; i < recordDatas.size(); i++) {
                        queryParams = new HashMap<>();
                        queryParams.put("rowid", recordDatas.get(i).get("rowid"));
						DBSqliteManager.getCurrentSqlite(this).Delete(queryParams, SQLiteData.RecordData(), "rowid");
                    }
                    savedRecordTime = 0;
					timeView.setText(formatClock(Long.valueOf(savedRecordTime)));
					// Only when records were deleted: the displayed time is reset to zero and a
					// simulated tap toggles the recorder, which starts a new clip if none was
					// running.
					recordButton.performClick();
                }
			}
			break;
			case "action_stop_fullscreen_timing":
				finish();
				break;
			default:
				break;
		}
	}

	private void saveRecord() {
		// A zero or negative duration writes no row; otherwise the row stores the item id, the
		// file name, the duration as text and the creation time in milliseconds.
		if (recordDuration > 0) {
			queryParams = new HashMap<>();
			queryParams.put("item_rowid", item.rowid);
			queryParams.put("name", recordName);
			queryParams.put("duration", AppUtils2.newBuilder("").append(recordDuration).toString());
			queryParams.put("create_time", System.currentTimeMillis());
            DBSqliteManager.getCurrentSqlite(TimingActivity.this).insert(queryParams, SQLiteData.RecordData());
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != timerTask) {
			timerTask.cancel();
		}
		if (null != timer) {
			timer.cancel();
		}

		if (null != recordTimer) {
			recordTimer.cancel();
		}

		// Unregisters the receiver from onCreate; the recorder is stopped last so a clip that is
		// still open is saved while the database is still reachable.
		if (receiver != null && localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(receiver);
		}
        waveFirst.stopAnimation();
        waveSecond.stopAnimation();
        waveThird.stopAnimation();

		// Stop recorder and save the new duration.
		if (null != recorder) {
			recordDuration = recorder.stopRecoding();
			saveRecord();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at once and consumes the event, skipping the stop confirmation that a
		// background tap shows.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
	protected void onResume() {
		super.onResume();
		// The navigation bar is hidden again on every resume, because it can return while the
		// activity is in the background.
		ImmersionBar.with(this)
				.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
				.init();//Hide the navigation bar
        waveFirst.resumeAnimation();
        waveSecond.resumeAnimation();
        waveThird.resumeAnimation();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// All three results must be granted, in the order they were requested in onClick.
		if (requestCode == 4 && (grantResults.length > 0)
				&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)
				&& (grantResults[1] == PackageManager.PERMISSION_GRANTED)
				&& (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
			permissionGranted = true;
		}
	}

	public static final int defaultType = 0;
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages with arg1 == 1 are handled; what carries the level, capped at 20, so a
			// level of 35 is drawn as 20.
			if (msg.arg1 == 1) {
				int maxValue = msg.what;
				if (maxValue > 20)
					maxValue = 20;
				voiceViewOne.sendCnt(maxValue);
				voiceViewTwo.sendCnt(maxValue);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
        waveFirst.pauseAnimation();
        waveSecond.pauseAnimation();
        waveThird.pauseAnimation();
    }
}
