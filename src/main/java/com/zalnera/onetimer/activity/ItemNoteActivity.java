/*
 * Shows one item's finished records and keeps them in step with the server, with SQLite as the
 * store between the two. onCreate fills noteList from SQLite, then uploadNotes sends every record
 * without a positive nid; once the answers are in, loadNotesFromServer merges the server's records
 * into SQLite and calls loadNotes again. Local broadcasts from the timing and editing screens
 * trigger the same reload-and-upload cycle. Timing state lives in needReload, timingTimer and the
 * main-thread handler, so starting and stopping go through startTimingItem, showTiming and
 * stopTimingTimers. NoteListAdapter builds the rows, and a per-row listener opens the record, its
 * place or its recording.
 */
package com.zalnera.onetimer.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.model.ItemNote;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.MapAddress;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.TimingItem;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.onetimer.views.SensorManagerHelper;
import com.zalnera.onetimer.views.TextProgressBar;
import com.zalnera.pulltoRefresh.PullToRefreshListView;

import app.util.AppUtils2;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The records (notes) of one item: the finished timings from SQLite, uploaded through note_upload
 * (with their traces) and refreshed from item_notes when signed in; a record opens in
 * ItemNoteEditActivity, its place on the map screens, its recording plays in the row. The item is
 * timed from here by the timer button or a shake, through NowDoingActivity's
 * action_start_note_timing / action_stop_note_timing.
 */
public class ItemNoteActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener {
    Item item;
    /**
     * The item's rowid parsed once in onCreate and compared with the current timing's rowid to
     * decide whether this screen shows a running timing.
     */
    int itemRowid;
    User currentUser;
    TimingItem timingItem;
    /**
     * Rebuilt on each loadNotes call, so the adapter and refreshNoteInfo always work on the latest
     * SQLite read; newest start_time comes first.
     */
    List<ItemNote> noteList = new ArrayList<>();
    /** The records being uploaded; photoCount counts the answered ones. */
    List<ItemNote> searchedNotes = new ArrayList<>();
    int photoCount;
    ItemNote currentNote;
    /**
     * Query map reused by loadNotes; it holds only item_rowid, which getData uses as the match
     * column.
     */
    HashMap<String, Object> dataMap;
    NoteListAdapter noteAdapter;
    PullToRefreshListView refreshListView;
    ListView listView;
    ProgressBar progressBar;
    View rootLayout;
    View headerLayout;
    TextView itemTitleText;
    TextView totalTimeText;
    View timerButton;
    ImageView bgImage;
    ImageView playIcon;
    Drawable tintedDrawable;
    TextProgressBar progressTextBar;
    Intent intent;
    /** True while this screen times the item: the next shake or tap stops it. */
    boolean needReload;
    boolean isDarkMode;
    /**
     * Start of the running timing, either taken from TimingItem when the home screen already times
     * this item or set in startTimingItem.
     */
    long timingStartSeconds;
    long nowSeconds;
    long elapsedSeconds;
    /**
     * Target length in seconds, derived from item.target_time in onCreate.
     */
    long targetDurationSeconds;
    private Timer timingTimer;
    /**
     * Main-looper handler that posts openTimingRunnable with a delay; stopTimingTimers removes
     * that post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OpenTimingRunnable openTimingRunnable;
    private ItemNoteShakeListener shakeListener;
    private SensorManagerHelper sensorHelper;
    private OTBroadcastReceiver broadcastReceiver;
    /**
     * Kept in a field so the confirm button's listener can dismiss the same popup it belongs to.
     */
    private PopupWindow hintPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_note);
        // The caller must pass the item as the "data" parcelable; without it, the next line throws
        // a NullPointerException.
        item = getIntent().getParcelableExtra("data");
        // Integer.parseInt throws NumberFormatException if rowid is not a whole number.
        itemRowid = Integer.parseInt(item.rowid);
        currentUser = User.getCurrentUser();
        timingItem = TimingItem.getCurrentTimingItem();
        // Minutes are turned into seconds, with a fallback of 30 minutes. Example: target_time
        // "45" gives 60*45 = 2700; "0" or "-5" fails the > 0 test and gives 60*30 = 1800. The ||
        // short-circuit skips parseInt when the first check already holds.
        targetDurationSeconds = 60L * (c_2.isNullOrEmpty(item.target_time) || Integer.parseInt(item.target_time) <= 0 ? 30 : Integer.parseInt(item.target_time));

        rootLayout = findViewById(R.id.item_note_root);
        progressBar = findViewById(R.id.item_note_upload_progress);
        refreshListView = findViewById(R.id.item_note_list);
        listView = refreshListView.getRefreshableView();
        // The header must be inflated before any findViewAndListen call, because that helper
        // searches headerLayout.
        headerLayout = getLayoutInflater().inflate(R.layout.header_item_note, listView, false);
        findViewAndListen(R.id.item_note_back);
        itemTitleText = headerLayout.findViewById(R.id.item_note_title);
        itemTitleText.setText(item.name);
        totalTimeText = headerLayout.findViewById(R.id.item_note_total);
        // A shared item's comments and likes (the unread dot of the home screen's row).
        findViewAndListen(R.id.item_note_messages).setVisibility(item.share_type > 0 ? View.VISIBLE : View.GONE);
        timerButton = findViewAndListen(R.id.item_note_timer);
        bgImage = headerLayout.findViewById(R.id.item_note_timer_bg);
        playIcon = headerLayout.findViewById(R.id.item_note_timer_play);
        progressTextBar = (TextProgressBar) findViewAndListen(R.id.item_note_timing);
        progressTextBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press skips the 3 s delay that startTimingItem uses and opens the
                // full-screen timer at once.
                openTimingRunnable.run();
                return true;
            }
        });
        // The header is added before setAdapter, so the header views scroll with the list as its
        // first row.
        listView.addHeaderView(headerLayout);
        // The adapter must exist before loadNotes runs at the end of onCreate, because loadNotes
        // calls notifyDataSetChanged on it.
        noteAdapter = new NoteListAdapter();
        listView.setAdapter(noteAdapter);
        listView.setOnScrollListener(new ItemNoteScrollListener(this));
        refreshListView.setOnRefreshListener(new ItemNoteRefreshListener(this));
        openTimingRunnable = new OpenTimingRunnable(this);

        shakeListener = new ItemNoteShakeListener(this);
        sensorHelper = new SensorManagerHelper(this);
        sensorHelper.setOnShakeListener(shakeListener);

        broadcastReceiver = new OTBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_save_note_endtime");
        filter.addAction("action_save_note_audio");
        filter.addAction("action_save_note");
        filter.addAction("action_note_update_map");
        // Paired with unregisterReceiver in onDestroy; the four actions are handled in
        // onBroadcastReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);

        // The item may already be timed from the home screen: the running state is shown.
        if (timingItem.getRowid() == itemRowid && timingItem.getStart_time() > 0) {
            needReload = true;
            timingStartSeconds = timingItem.getStart_time();
            showTiming();
        }
        // loadNotes must run before uploadNotes, which picks its work from noteList.
        loadNotes();
        uploadNotes();
    }

    /**
     * Looks only inside headerLayout, so only ids that belong to the header layout can be wired
     * this way.
     */
    private View findViewAndListen(int id) {
        View view = headerLayout.findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_note_back) {
            finish();
        } else if (id == R.id.item_note_timer || id == R.id.item_note_timing) {
            // The same decision as a shake: start timing this item, or stop the running one.
            shakeListener.onPause();
        } else if (id == R.id.item_note_messages) {
            startActivity(new Intent(this, SharedMessageActivity.class).putExtra("item_data", item));
        }
    }

    /** The finished records of the item from SQLite, newest first, and the item's total time. */
    void loadNotes() {
        dataMap = new HashMap<>();
        dataMap.put("item_rowid", item.rowid);
        // The extra SQL text keeps rows whose end_time is after start_time, which leaves out a
        // timing still running, and sorts them newest first.
        List<Map<String, Object>> rows = DBSqliteManager.getCurrentSqlite(this).getData(dataMap, SQLiteData.NoteData(), "item_rowid", null, " AND end_time>start_time ORDER BY start_time DESC");
        // A new list replaces the old one instead of clearing it, so a list another method already
        // holds is left unchanged.
        noteList = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            ItemNote note = new ItemNote();
            note.rowid = (String) row.get("rowid");
            note.nid = (String) row.get("nid");
            note.start_time = (String) row.get("start_time");
            note.end_time = (String) row.get("end_time");
            note.duration = (String) row.get("duration");
            note.achievement = (String) row.get("achievement");
            note.content = (String) row.get("content");
            note.audio = (String) row.get("audio");
            note.waveform_file = (String) row.get("waveform");
            note.pt_data = (String) row.get("pt_data");
            noteList.add(note);
        }
        // The header shows the item's total from getTotaltime together with the number of rows
        // just read.
        totalTimeText.setText(getString(R.string.item_note_total, c_2.formatHours(DBSqliteManager.getCurrentSqlite(this).getTotaltime(item.rowid)), noteList.size()));
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * A record counts as uploaded when nid parses to more than 0. Example: nid "203" is uploaded,
     * while "0" is not. A nid that is not numeric makes parseDouble throw.
     */
    private static boolean uploaded(ItemNote note) {
        return !c_2.isNullOrEmpty(note.nid) && Double.parseDouble(note.nid) > 0;
    }

    /**
     * Uploads each record the server does not hold yet (note_upload with its recording);
     * NoteUploadCallback stores the answer and sends the traces. The server's records are fetched
     * once every upload is answered.
     */
    void uploadNotes() {
        // Upload and server refresh both need a signed-in user and an item the server knows,
        // meaning an item_id.
        if (!currentUser.logined() || c_2.isNullOrEmpty(item.item_id)) {
            return;
        }
        // The pending set is rebuilt from the current noteList, and photoCount restarts at 0 so
        // refreshNoteInfo compares against this round only.
        searchedNotes = new ArrayList<>();
        for (ItemNote note : noteList) {
            if (!uploaded(note)) {
                searchedNotes.add(note);
            }
        }
        photoCount = 0;
        // With nothing to send, the server fetch happens at once instead of after the uploads.
        if (searchedNotes.isEmpty()) {
            loadNotesFromServer();
            return;
        }
        // The bar is reset and shown before the requests go out; hiding it is left to code outside
        // this method.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        for (ItemNote note : searchedNotes) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("user_id", currentUser.user_id);
            builder.addFormDataPart("access_token", currentUser.access_token);
            builder.addFormDataPart("item_id", item.item_id);
            // cid carries the local rowid; refreshNoteInfo receives it back to find which row the
            // answer belongs to.
            builder.addFormDataPart("cid", note.rowid);
            builder.addFormDataPart("start_time", note.start_time);
            builder.addFormDataPart("end_time", note.end_time);
            // Field names sit at even indexes and values at the next odd index, so the loop steps
            // by 2. Example: content "" with duration "1800" sends only duration, because the
            // empty value fails the check.
            String[] optional = {"content", note.content, "duration", note.duration, "achievement", note.achievement, "pt_data", note.pt_data};
            for (int i = 0; i < optional.length; i += 2) {
                if (!c_2.isNullOrEmpty(optional[i + 1])) {
                    builder.addFormDataPart(optional[i], optional[i + 1]);
                }
            }
            // The recording is attached only when its path points to an existing file, so a record
            // whose file was removed still uploads without audio.
            if (!c_2.isNullOrEmpty(note.audio) && new File(note.audio).exists()) {
                File audio = new File(note.audio);
                builder.addFormDataPart("audio", audio.getName(), RequestBody.create(audio, Constants.MEDIA_TYPE_PNG));
            }
            Request request = AppUtils2.buildApiRequest(new Request.Builder(), builder.build(), "note_upload");
            // One request goes out per record, and the answers may arrive in any order.
            OKHttpClientFactory.getAsyncHttpClient().newCall(request).enqueue(new HttpResponseCallback(new NoteUploadCallback(this, note.rowid)));
        }
    }

    /** Called by NoteUploadCallback once the server holds the record (its local row is updated). */
    void refreshNoteInfo(String nid, String cid) {
        // The answer is matched on the local rowid, and the record's nid is set in memory as well
        // as in its local row.
        for (ItemNote note : noteList) {
            if (cid.equals(note.rowid)) {
                note.nid = nid;
            }
        }
        // Once the target record has an nid, onBroadcastReceive would name it by nid, so a target
        // held as its rowid is switched. Example: targetId "17" with nid "203" becomes "203".
        if (cid.equals(noteAdapter.targetId)) {
            noteAdapter.targetId = nid;
        }
        noteAdapter.notifyDataSetChanged();
        // The server fetch waits until the last upload is answered. Example: with three records
        // sent, it runs when photoCount reaches 3.
        if (photoCount == searchedNotes.size()) {
            loadNotesFromServer();
        }
    }

    /**
     * item_notes since the newest update_time held: each record is written over the local row of
     * the same nid, or added as a new row (records made on another device or by other members).
     */
    void loadNotesFromServer() {
        if (c_2.isNullOrEmpty(item.item_id)) {
            // Ends the pull-to-refresh spinner even though nothing is fetched.
            refreshListView.onRefreshComplete();
            return;
        }
        HashMap<String, Object> query = new HashMap<>();
        query.put("item_id", item.item_id);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("user_id", currentUser.user_id);
        builder.add("access_token", currentUser.access_token);
        builder.add("item_id", item.item_id);
        // Passed as a string so only records changed after the newest local update are returned.
        builder.add("update_time", String.valueOf(DBSqliteManager.getCurrentSqlite(this).getNoteUpdateTime(query, "item_id")));
        Request request = AppUtils2.buildApiRequest(new Request.Builder(), builder.build(), "item_notes");
        OKHttpClientFactory.getAsyncHttpClient().newCall(request).enqueue(new HttpResponseCallback<>(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // The spinner is stopped before the answer is checked, so a bad or failed answer
                // does not leave it spinning.
                refreshListView.onRefreshComplete();
                JSONResult<List<ItemNote>> jsonResult = AppUtils2.fromJson(result, new ItemNoteListTypeToken(ItemNoteActivity.this).getType());
                // An empty, unparsable or non-zero-code answer leaves SQLite and the list as they
                // were.
                if (jsonResult == null || jsonResult.code != 0 || jsonResult.data == null) {
                    return;
                }
                DBSqliteManager db = DBSqliteManager.getCurrentSqlite(ItemNoteActivity.this);
                for (ItemNote note : jsonResult.data) {
                    // The map first holds only nid, so the lookup on the next line matches by nid
                    // alone; the columns added after it become the insert or update values.
                    HashMap<String, Object> row = new HashMap<>();
                    row.put("nid", note.nid);
                    List<Map<String, Object>> held = db.getData(row, SQLiteData.NoteData(), "nid", null, null);
                    row.put("start_time", note.start_time);
                    row.put("end_time", note.end_time);
                    row.put("content", note.content);
                    row.put("duration", note.duration);
                    row.put("achievement", note.achievement);
                    row.put("pt_data", note.pt_data);
                    row.put("waveform", note.waveform_file);
                    // New rows also get the item's ids, the user and the audio path. Updates leave
                    // audio out, so a row's existing audio path is kept.
                    if (held.isEmpty()) {
                        row.put("item_id", item.item_id);
                        row.put("item_rowid", item.rowid);
                        row.put("uid", currentUser.user_id);
                        row.put("audio", note.audio);
                        db.insert(row, SQLiteData.NoteData());
                    } else {
                        db.update(SQLiteData.NoteData(), row, "nid");
                    }
                }
                // Reloads from SQLite so the merged rows show.
                loadNotes();
            }

            @Override
            public void onReqFailed(String reason) {
                refreshListView.onRefreshComplete();
            }
        }));
    }

    /** Starts timing the item: NowDoingActivity times it and writes the record when it stops. */
    void startTimingItem() {
        needReload = true;
        // The start is stored here so the running display has a reference point before
        // NowDoingActivity takes over.
        timingStartSeconds = c_2.toUnixSeconds(System.currentTimeMillis());
        intent = new Intent("action_start_note_timing");
        intent.putExtra("rowid", item.rowid);
        // The item's rowid tells the receiver which item to time.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        showTiming();
        // As on the home screen, the full-screen timer opens 3 s after the start.
        handler.postDelayed(openTimingRunnable, 3000);
    }

    /** The running look: the item's colour, the progress bar in place of the timer button. */
    private void showTiming() {
        isDarkMode = true;
        // A missing bgcolor falls back to the first default colour. Color.parseColor throws
        // IllegalArgumentException on a string it cannot read.
        String color = c_2.isNullOrEmpty(item.bgcolor) ? Constants.default_bgcolor_arr[0] : item.bgcolor;
        timerButton.setVisibility(View.GONE);
        progressTextBar.setVisibility(View.VISIBLE);
        progressTextBar.setContent(Color.WHITE, "进行中", item.name, 0);
        headerLayout.setBackgroundColor(Color.parseColor(color));
        rootLayout.setBackgroundColor(Color.parseColor(color));
        ImmersionBar.with(this).statusBarColor(color).init();
        itemTitleText.setTextColor(Color.WHITE);
        totalTimeText.setTextColor(Color.WHITE);
        // A new Timer starts with each call and ticks at once, then every second. stopTimingTimers
        // cancels the one held in the field.
        timingTimer = new Timer();
        timingTimer.schedule(new ItemNoteTimerTask(this), 0, 1000);
    }

    void stopTimingTimers() {
        // Removing the post first stops a start made seconds ago from still opening the
        // full-screen timer.
        handler.removeCallbacks(openTimingRunnable);
        if (timingTimer != null) {
            timingTimer.cancel();
            // The field is cleared so a second call does nothing and showTiming can start a fresh
            // Timer.
            timingTimer = null;
        }
    }

    /** Stops the timing shown here (from any thread); the record list reloads on action_save_note_endtime. */
    static void resetAndReloadNotes(ItemNoteActivity activity) {
        // The flags are cleared first, so a later end-time broadcast or tap no longer treats this
        // item as running.
        activity.needReload = false;
        activity.isDarkMode = false;
        activity.stopTimingTimers();
        // The view changes go through runOnUiThread because this method may be reached off the
        // main thread.
        activity.runOnUiThread(new NoteStopRunnable(activity));
    }

    /** A hint above the screen; type 2 asks for the location a route needs, then requests it. */
    static void showRecordHintPopup(final ItemNoteActivity activity, final int type) {
        View view = activity.getLayoutInflater().inflate(R.layout.popup_record_hint, null);
        ((TextView) view.findViewById(R.id.record_hint_text)).setText(type == 2 ? R.string.permission_location : R.string.record_hint);
        // The fourth argument makes the popup focusable, so a touch outside it or Back dismisses
        // it.
        activity.hintPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        activity.hintPopup.setOnDismissListener(new ItemNoteHintDismissListener(activity));
        view.findViewById(R.id.record_hint_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hintPopup.dismiss();
                if (type == 2) {
                    // Request code 3 is the one onRequestPermissionsResult checks.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
                }
            }
        });
        activity.hintPopup.showAtLocation(activity.rootLayout, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is fine location in the request above. When it
        // is granted, timing starts; otherwise an alert explains the refusal.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTimingItem();
            } else {
                ComMethod.setAlert(this, getString(R.string.permission_location_common), R.color.alert_red);
            }
        }
    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_save_note_endtime".equals(action) && needReload) {
            // The timing ended on the home screen (its target reached).
            resetAndReloadNotes(this);
        }
        // A save broadcast with a rate below 100 is ignored, so only the final one reloads. A
        // missing rate counts as 0.
        if ("action_save_note".equals(action) && intent.getIntExtra("rate", 0) < 100) {
            return;
        }
        // Every other broadcast, including the end-time one, reloads from SQLite.
        loadNotes();
        if (!"action_save_note".equals(action) && !"action_note_update_map".equals(action)) {
            // The newest record becomes the target, named by nid once uploaded or by rowid until
            // then. An empty list clears the target.
            noteAdapter.targetId = noteList.isEmpty() ? "" : uploaded(noteList.get(0)) ? noteList.get(0).nid : noteList.get(0).rowid;
            // The saved or ended record is new locally, so it is sent. Save and map broadcasts
            // skip this branch.
            uploadNotes();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timers, the player, the shake sensor and the receiver are all released so none outlives
        // the screen.
        stopTimingTimers();
        noteAdapter.stopPlaying();
        sensorHelper.stop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /** The rows of the records; a row opens the record, its place or plays its recording. */
    class NoteListAdapter extends BaseAdapter {
        /** The rowid (or nid) of the record to bring into view and flash, "" for none. */
        String targetId = "";
        Dialog dialog;
        View fadeView;
        long elapsedTime;
        private MediaPlayer player;
        private Timer playTimer;

        /**
         * The row count follows noteList, so the adapter shows whatever the last loadNotes read.
         */
        @Override
        public int getCount() {
            return noteList.size();
        }

        @Override
        public Object getItem(int position) {
            return noteList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, which is why every field is set again below, including
            // visibility and the listener.
            View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_note_row, parent, false);
            ItemNote note = noteList.get(position);
            // start_time and end_time are parsed as long, and the duration shown is their
            // difference, not the stored duration column.
            long start = Long.parseLong(note.start_time), end = Long.parseLong(note.end_time);
            ((TextView) view.findViewById(R.id.note_row_time)).setText(c_2.formatTime(start, "MM月dd日 HH:mm") + " - " + c_2.formatTime(end, "HH:mm"));
            ((TextView) view.findViewById(R.id.note_row_duration)).setText(getString(R.string.note_duration_format, c_2.formatClock(end - start)));
            TextView content = view.findViewById(R.id.note_row_content);
            content.setText(note.content);
            content.setVisibility(c_2.isNullOrEmpty(note.content) ? View.GONE : View.VISIBLE);
            TextView audio = view.findViewById(R.id.note_row_audio);
            audio.setVisibility(c_2.isNullOrEmpty(note.audio) ? View.GONE : View.VISIBLE);
            audio.setText(R.string.item_note_play);
            // A fresh listener is bound on each bind, so a recycled row never acts on the note it
            // showed before.
            NoteItemClickListener listener = new NoteItemClickListener(this, note, audio);
            view.setOnClickListener(listener);
            audio.setOnClickListener(listener);
            view.findViewById(R.id.note_row_place).setOnClickListener(listener);
            // A shared item's record the server holds is talked about with the other members.
            View comments = view.findViewById(R.id.note_row_comments);
            // The comments button needs both a shared item and a positive nid, because
            // SharedItemNoteActivity is opened with that nid.
            comments.setVisibility(item.share_type > 0 && uploaded(note) ? View.VISIBLE : View.GONE);
            comments.setOnClickListener(listener);
            return view;
        }

        /** Brings the target row into view and flashes it once. */
        void scrollToPosition(final ListView list, final int position) {
            // The target is cleared before scrolling, so the flash happens once and is not
            // repeated on later calls.
            targetId = "";
            list.setSelection(position);
            // The child view is read in a post, after setSelection has laid the rows out; before
            // that, getChildAt may still return old rows.
            list.post(new Runnable() {
                @Override
                public void run() {
                    // The child index is relative to the first visible row. The lookup returns
                    // null when the row is off screen, and then there is no flash.
                    fadeView = list.getChildAt(position - list.getFirstVisiblePosition());
                    if (fadeView != null) {
                        new ItemNoteFadeOutTask(NoteListAdapter.this).run();
                    }
                }
            });
        }

        void play(NoteItemClickListener listener) {
            // Any earlier recording is stopped and released first, so at most one player plays at
            // a time.
            stopPlaying();
            player = new MediaPlayer();
            try {
                player.setDataSource(listener.note.audio);
                // prepare runs synchronously. A missing or unreadable file lands in the catch,
                // which alerts and releases the half-built player.
                player.prepare();
            } catch (Exception e) {
                ComMethod.setAlert(ItemNoteActivity.this, getString(R.string.item_note_play_failed), R.color.alert_red);
                stopPlaying();
                return;
            }
            // When playback ends, the player and the tick timer are released the same way as a
            // manual stop.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            player.start();
            elapsedTime = 0;
            playTimer = new Timer();
            // The first tick comes one second after start, then one follows every second;
            // elapsedTime restarts at 0 for each play.
            playTimer.schedule(new ItemNotePlayTimerTask(listener), 1000, 1000);
        }

        void stopPlaying() {
            // Both resources are checked for null, so calling this with nothing playing, or twice,
            // does nothing.
            if (playTimer != null) {
                playTimer.cancel();
                playTimer = null;
            }
            if (player != null) {
                player.release();
                player = null;
            }
        }

        /** The taps of one row. */
        class NoteItemClickListener implements View.OnClickListener {
            final NoteListAdapter noteListAdapter;
            final ItemNote note;
            final TextView audioText;
            /** Shows the playing time that ItemNotePlayTimerTask posts (what 1, "time" in ms). */
            final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    if (msg.what == 1) {
                        // Playing time arrives in milliseconds and is divided by 1000. The total
                        // is the note's duration in seconds, truncated, or 0 when it is missing.
                        // Example: time 65000 with duration "1800.5" passes 65 and 1800.
                        audioText.setText(c_2.formatClock(msg.getData().getLong("time") / 1000) + "/" + c_2.formatClock(c_2.isNullOrEmpty(note.duration) ? 0 : (long) Double.parseDouble(note.duration)));
                    }
                }
            };

            NoteItemClickListener(NoteListAdapter adapter, ItemNote note, TextView audioText) {
                this.noteListAdapter = adapter;
                this.note = note;
                this.audioText = audioText;
            }

            @Override
            public void onClick(View v) {
                // The view id picks the action; any tap that is not on the audio, place or
                // comments views opens the record.
                if (v.getId() == R.id.note_row_audio) {
                    noteListAdapter.play(this);
                } else if (v.getId() == R.id.note_row_place) {
                    openPlace();
                } else if (v.getId() == R.id.note_row_comments) {
                    startActivity(new Intent(ItemNoteActivity.this, SharedItemNoteActivity.class).putExtra("nid", note.nid));
                } else {
                    openNote();
                }
            }

            /** No place yet: pick one; a route: the trace; else the place on the map. */
            private void openPlace() {
                // Gson throws JsonSyntaxException on malformed pt_data; empty pt_data means no
                // place.
                MapAddress address = c_2.isNullOrEmpty(note.pt_data) ? null : new Gson().fromJson(note.pt_data, MapAddress.class);
                // Example: no pt_data opens MapClockInActivity; type 2 opens NoteTraceActivity;
                // any other type opens NoteMapAddressActivity.
                Class<?> screen = address == null ? MapClockInActivity.class : address.type == 2 ? NoteTraceActivity.class : NoteMapAddressActivity.class;
                intent = new Intent(ItemNoteActivity.this, screen);
                if (address != null && address.type == 2) {
                    intent.putExtra("data", note);
                } else if (address != null) {
                    intent.putExtra("pt_data", note.pt_data);
                    intent.putExtra("uid", currentUser.user_id);
                }
                // rowid and nid are sent on every path, so each map screen can find the record
                // locally or on the server.
                intent.putExtra("rowid", note.rowid);
                intent.putExtra("nid", note.nid);
                startActivity(intent);
            }

            /** A record the server holds is opened with its photos and settings (note_info). */
            private void openNote() {
                // Signed-out users and records without an nid open the local copy without a
                // request.
                if (!currentUser.logined() || !uploaded(note)) {
                    editNote(note);
                    return;
                }
                // The dialog is kept in the adapter's field so ItemNoteDismissDialogTask can close
                // it on success and on failure.
                dialog = ProgressDialog.show(ItemNoteActivity.this, null, getString(R.string.item_note_loading));
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("user_id", currentUser.user_id);
                builder.add("access_token", currentUser.access_token);
                builder.add("nid", note.nid);
                Request request = AppUtils2.buildApiRequest(new Request.Builder(), builder.build(), "note_info");
                OKHttpClientFactory.getAsyncHttpClient().newCall(request).enqueue(new HttpResponseCallback<>(new ResultCallback<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        new ItemNoteDismissDialogTask(noteListAdapter).run();
                        JSONResult<ItemNote> jsonResult = AppUtils2.fromJson(result, new ItemNoteType(ItemNoteActivity.this).getType());
                        if (jsonResult != null && jsonResult.code == 0 && jsonResult.data != null) {
                            // The server copy has no local rowid, so the row's rowid is copied in
                            // before editing.
                            jsonResult.data.rowid = note.rowid;
                            editNote(jsonResult.data);
                        } else {
                            // A bad answer falls back to the local copy, so the record still
                            // opens.
                            editNote(note);
                        }
                    }

                    @Override
                    public void onReqFailed(String reason) {
                        new ItemNoteDismissDialogTask(noteListAdapter).run();
                        // A failed request also opens the local copy after closing the dialog.
                        editNote(note);
                    }
                }));
            }

            private void editNote(ItemNote edited) {
                intent = new Intent(ItemNoteActivity.this, ItemNoteEditActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("data", edited);
                // A preset_time that is missing or empty passes 0; a value that is not numeric
                // makes parseInt throw.
                intent.putExtra("preset_time", c_2.isNullOrEmpty(item.preset_time) ? 0 : Integer.parseInt(item.preset_time));
                intent.putExtra("share_type", item.share_type);
                startActivity(intent);
            }
        }
    }
}
