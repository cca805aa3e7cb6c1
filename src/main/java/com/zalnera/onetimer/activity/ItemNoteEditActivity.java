/*
 * Edits one note: its text, a photo grid, the open and interact settings, a duration picked on a
 * wheel, and playback of an attached audio recording with a live waveform. onCreate reads the note
 * from the launching intent and builds a ListView. Its header holds the text and audio controls,
 * its single row hosts the photo grid, and its footer holds the settings rows. onClick then routes
 * the taps on the activity's own controls. Saving either hands a TempNoteContent to its own save
 * path, opens PublicNoteActivity, or, for a guest, writes the text into the local SQLite row.
 * Local broadcasts close the editor or reload the user, and onDestroy tears down the receiver, the
 * timers and the player.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.binaryfork.spanny.Spanny;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.gson.JsonParseException;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigItems;
import com.mylhyl.circledialog.callback.ConfigSubTitle;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.SubTitleParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.ItemNote;
import com.zalnera.onetimer.model.NotePhoto;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.TempNoteContent;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.onetimer.views.AudioWaveView;

import app.util.AppUtils2;
import com.zalnera.onetimer.R;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 编辑笔记
 */
public class ItemNoteEditActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, OTBroadcastReceiver.OnBroadcastReceiveListener {
    public static final int DEFAULT_VALUE = 0;

    private NoteHeaderAdapter noteHeaderAdapter;

    private PhotoGridAdapter photoGridAdapter;

    /**
     * Key for this note: it stays empty when no note is passed and becomes "0" when the note has
     * no nid. It keys TempNoteContent.tempNoteContent, is sent to PublicNoteActivity, and must be
     * non-empty before picked photos are accepted in onActivityResult.
     */
    private String noteId = "";
    private static LocalBroadcastManager localBroadcastManager;
    private String contentText = "";
    /**
     * Read from the "type" extra with a default of 1, so a missing extra still loads the note from
     * "data"; only a value of 0 or below skips loading and prefilling.
     */
    private int type;
    /**
     * Upper bound in minutes for the duration wheel; showTimePopup treats 0 as 120.
     */
    private int presetTime;
    /**
     * Stays 0 until a duration is confirmed on the wheel; saving sends end_time only when this is
     * positive, so an unconfirmed duration goes out as an empty string.
     */
    private long endTime = 0;
    private TextView timeText;
    /**
     * Text button in the navigation bar that saves; it is hidden while the note has neither text
     * nor photos.
     */
    TextView saveButton;
    private PopupWindow popupWindow;

    private Button backButton;

    private RelativeLayout openSettingRow;
    private RelativeLayout interactSettingRow;

    private WheelView wheelView;
    private Button confirmButton;
    /**
     * Backing list of the photo grid. When the note carries photos, onCreate points this at the
     * note's own list, so adds and removes here change that same list.
     */
    List<NotePhoto> photos = new ArrayList<>();

    private LinearLayout headerView;
    private LinearLayout footerView;

    /**
     * Set by onGlobalLayout from the visible window height; no other code here reads it.
     */
    private boolean keyboardShown = false;

    /**
     * Minute values offered by the wheel, all multiples of 5; rebuilt each time the popup opens
     * and indexed by the wheel position on confirm.
     */
    private int[] minuteOptions;
    /**
     * Last minute value confirmed on the wheel, 0 until then; when positive it replaces
     * durationMinutes as the wheel's start value.
     */
    private int selectedMinutes;
    AudioWaveView waveView;
    private TextView durationText;
    private TextView tryCountButton;
    /**
     * Count of trial uses left, copied from the user in onCreate. Each duration confirm lowers it
     * by one with no floor, and the copy on the user is updated only when signed in.
     */
    private int remainCount;
    private ListView noteList;
    /**
     * Whole minutes last shown by updateDurationText; set to 1 whenever the span is under a
     * minute, even though the label then shows seconds.
     */
    private int durationMinutes = 0;
    /**
     * Decides whether back asks for confirmation. The settings rows and the duration confirm set
     * it as soon as they are used, even if the dialog is then cancelled, and back also sets it
     * when the text differs from the note's content.
     */
    private boolean contentChanged = false;


    private ImageView playButton;

    private TextView openText;

    private TextView interactText;

    private ImageView spinnerIcon;

    private TextView syncAudioText;

    private String[] openOptions;

    private String[] interactOptions;

    private User currentUser;

    /**
     * Side of one grid cell in pixels; onCreate recomputes it from the screen width, and the row
     * height, cell height and add tile size all derive from it.
     */
    private int photoSize = 92;

    private TempNoteContent tempNote;

    /**
     * Refilled on each signed-in save with the photos that have no positive photo_id, i.e. the
     * ones not yet on the server.
     */
    private List<NotePhoto> unUploadPhotos = new ArrayList<>();

    /**
     * Server ids of photos removed in this session; photos without a positive id are dropped
     * without being recorded, since they never reached the server.
     */
    private List<String> deletedPhotoIds = new ArrayList<>();

    private SimpleExoPlayer player;

    private DataSource.Factory dataSourceFactory;

    private MediaSource mediaSource;

    private Handler playerHandler;
    /**
     * Redraws the waveform at the current play position and re-posts itself every 30 ms until
     * isPaused is set.
     */
    private Runnable progressRunnable;
    private boolean isPaused = false;
    private Animation iconAnimation;
    /**
     * Free photo slots (maxPhotoCnt minus the current count), computed when the add tile is tapped
     * and passed to the picker as "num".
     */
    private int remainingPhotoSlots;

    EditText contentEdit;
    ItemNote itemNote;
    private int shareType;
    private Intent intent;

    LinearLayout syncAudioRow;
    LinearLayout waveContainer;
    /**
     * Position handed to stopPlayback; the play tap prepares a fresh media source only while this
     * is 0.
     */
    long playPosition = 0;
    private TimerTask progressTask;
    private Timer progressTimer;
    List<Double> waveValues;

    /**
     * Sent to the temp note on save as its delete-audio flag; this class only reads it.
     */
    boolean deleteAudio = false;
    private OTBroadcastReceiver broadcastReceiver;
    /**
     * Handles messages with what == 1 that carry a millisecond position under "time". It divides
     * that position by 1000 and shows it beside the note's duration in the audio label, and it
     * ignores every other code. It is built as the activity is constructed, which happens on the
     * main thread, so it runs there and may touch views.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    long nowa = bundle.getLong("time");
                    // itemNote.duration has been forced to "0" in onCreate when it was empty, so
                    // Long.valueOf gets digits here whenever the audio row was set up.
                    timeText.setText(com.heytap.mcssdk.f.c_2.formatClock(nowa / 1000) + "/" + com.heytap.mcssdk.f.c_2.formatClock(Long.valueOf(itemNote.duration)));

                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Reused by every request in this class: the waveform fetches and the trial report.
     */
    private Request request;
    private RequestBody requestBody;

    /**
     * Opens the photo picker with request code 1 and the free slot count; the chosen photos come
     * back through Constants.tempNotePhotoList in onActivityResult.
     */
    private void choosePhoto() {
        intent = new Intent(this, ChosePhotoActivity.class);
        intent.putExtra("num", remainingPhotoSlots);
        startActivityForResult(intent, 1);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_item_note_edit);


        // Any positive type means an existing note arrives as the parcelable "data"; the note's
        // nid becomes noteId, or "0" when it has none.
        type = getIntent().getIntExtra("type", 1);
        if (type > 0) {
            itemNote = getIntent().getParcelableExtra("data");
            if (itemNote != null) {
                noteId = (itemNote.nid == null) ? "0" : itemNote.nid;
            }
        }
        presetTime = getIntent().getIntExtra("preset_time", 0);
        shareType = getIntent().getIntExtra("share_type", 0);

        // The manager is a static field, while the receiver belongs to this instance.
        // onDestroy unregisters this instance's receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The three actions added here are the ones onBroadcastReceive switches on; a broadcast
        // with any other action is never delivered to this receiver.
        broadcastReceiver = new OTBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_quit_note_edit");
        intentFilter.addAction("action_user_restart_session");
        intentFilter.addAction("action_save_note");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        backButton = findViewById(R.id.nav_backButton);
        backButton.setOnClickListener(this);

        // The icon done button is hidden so that the text button below serves as the single save
        // control.
        findViewById(R.id.nav_doneButton).setVisibility(View.GONE);

        saveButton = findViewById(R.id.nav_doneTextView);
        saveButton.setText(R.string.done_button);
        saveButton.setTextColor(ContextCompat.getColor(this, R.color.action_blue));
        saveButton.setOnClickListener(this);

        noteList = findViewById(R.id.noteInfoListView);
        // The header holds the duration label, the trial button, the text field and the audio row;
        // it scrolls with the list.
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.item_note_edit_header, null);
        durationText = headerView.findViewById(R.id.inputTimeTv);
        tryCountButton = headerView.findViewById(R.id.edit_inputTimeTv);
        tryCountButton.setOnClickListener(this);
        contentEdit = headerView.findViewById(R.id.noteContent);
        contentEdit.addTextChangedListener(new ItemNoteEditTextWatcher(this));
        timeText = headerView.findViewById(R.id.note_audio_duration);
        playButton = headerView.findViewById(R.id.note_audio_play);
        waveContainer = headerView.findViewById(R.id.note_audio_waveLL);
        RelativeLayout syncAudioLayout = headerView.findViewById(R.id.note_audioLL);
        spinnerIcon = headerView.findViewById(R.id.note_audio_loading);
        syncAudioRow = headerView.findViewById(R.id.note_audioLayout);
        syncAudioText = headerView.findViewById(R.id.syncAudioTit);
        // The audio row appears only when the note has both an audio URL and a waveform file URL;
        // without either one, no playback or waveform code is reachable.
        if (itemNote == null || com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemNote.audio) || com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemNote.waveform_file)) {
            syncAudioRow.setVisibility(View.GONE);
        } else {
            syncAudioRow.setVisibility(View.VISIBLE);
            syncAudioText.getPaint().setFakeBoldText(true);
            Spanny spanny = new Spanny();
            // The span from character 5 to 9 covers the bracketed part of the label, so only that
            // part is red and clickable. LinkMovementMethod is needed for the TextView to pass
            // touches on to the clickable span.
            spanny.append("同步录音 [删除]", new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_dark)));
            spanny.setSpan(new ItemNoteEditClickableSpan(this, R.color.delete_link_red, false, this), 5, 9, Spanny.SPAN_INCLUSIVE_INCLUSIVE);
            syncAudioText.setMovementMethod(LinkMovementMethod.getInstance());
            syncAudioText.setText(spanny);

            // Fetches the waveform file asynchronously as soon as the editor opens;
            // AudioWaveCallback receives the response.
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(itemNote.waveform_file);
            request = requestBuilder.build();

            Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
            HttpResponseCallback responseCallback = new HttpResponseCallback<>(new AudioWaveCallback(this));
            call.enqueue(responseCallback);

            // An empty duration is set to "0" so that the Long and Float conversions of it here,
            // in timeHandler and in the player listener have a number to parse.
            if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemNote.duration)) {
                itemNote.duration = "0";
            }
            // The label starts at the saved play_time over the total duration, so a note paused
            // earlier resumes its shown position.
            timeText.setText(com.heytap.mcssdk.f.c_2.formatClock(itemNote.play_time) + "/" + com.heytap.mcssdk.f.c_2.formatClock(Long.valueOf(itemNote.duration)));

            playButton.setOnClickListener(this);
        }


        // Same rule as updateSaveButtonVisibility but read from the note itself: text or at least
        // one photo shows the button.
        if (itemNote != null) {
            if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemNote.content)) {
                if (itemNote.photos == null || itemNote.photos.size() <= 0) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            } else {
                saveButton.setVisibility(View.VISIBLE);
            }

            // A post_time other than empty or "0" marks a note that has been posted before. The
            // label becomes the save string, and the save path at 759 also needs this to save
            // directly instead of opening PublicNoteActivity.
            if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemNote.post_time) && !itemNote.post_time.equals("0")) {
                saveButton.setText(R.string.save_button);
            }
        }

        // The footer carries the open and interact rows; the interact row is shown only for public
        // notes.
        footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.item_note_edit_footer, null);
        openSettingRow = footerView.findViewById(R.id.is_openRL);
        openText = footerView.findViewById(R.id.is_openTv);
        interactSettingRow = footerView.findViewById(R.id.can_interactRL);
        interactText = footerView.findViewById(R.id.can_interactTv);
        openSettingRow.setOnClickListener(this);
        interactSettingRow.setOnClickListener(this);

        currentUser = User.getCurrentUser();
        // Snapshot of the user's remaining trials; later changes come only from the duration
        // confirm in this class.
        remainCount = currentUser.remain_count;
        updateTryCountIcon();
        // Array order has to match the switches in the dialogs: index 0 is private and allowed,
        // index 1 is public and forbidden.
        openOptions = new String[]{getString(R.string.open_option_private), getString(R.string.open_option_public)};
        interactOptions = new String[]{getString(R.string.interact_allowed), getString(R.string.interact_forbidden)};

        // Header and footer are attached before setAdapter at 369, which older ListView versions
        // require.
        noteList.addHeaderView(headerView);
        noteList.addFooterView(footerView);
        noteList.setOnScrollListener(new HideKeyboardScrollListener(this));

        if (type > 0) {
            // A duration can be computed only when both timestamps are present; otherwise the
            // label shows zero minutes.
            if (itemNote != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemNote.start_time) && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemNote.end_time)) {
                updateDurationText();
            } else {
                durationText.setText("0分钟");
            }
            if (itemNote != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemNote.content)) {
                contentEdit.setText(itemNote.content);
            }
            if (itemNote != null) {
                // is_open and can_interact are numeric strings; any value above 0 counts as true.
                // A value that is not numeric makes parseDouble throw NumberFormatException.
                if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemNote.is_open) && Double.parseDouble(itemNote.is_open) > 0) {
                    openText.setText(R.string.open_public);
                    interactSettingRow.setVisibility(View.VISIBLE);
                    if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemNote.can_interact) && Double.parseDouble(itemNote.can_interact) > 0) {
                        interactText.setText(R.string.interact_allowed);
                    } else {
                        interactText.setText(R.string.interact_forbidden);
                    }
                } else {
                    openText.setText(R.string.open_private);
                    interactSettingRow.setVisibility(View.GONE);
                }
            }
            if (itemNote.photos != null) {
                photos = itemNote.photos;
            }
        }

        // Three cells fill the screen width after 40dp of padding. For example, if 40dp comes to
        // 120px on a 1080px wide screen, each cell is (1080 − 120) / 3 = 320px.
        photoSize = (OneTimerApplication.screenWidth - com.heytap.mcssdk.f.c_2.dpToPx(this, 40)) / 3;
        noteHeaderAdapter = new NoteHeaderAdapter();
        noteList.setAdapter(noteHeaderAdapter);
    }

    /**
     * ListView adapter with exactly one row, the photo grid; header and footer sit around it.
     * getCount refreshes the row count of the grid whenever the list asks for its size.
     */
    private class NoteHeaderAdapter extends BaseAdapter {
        private Context context = ItemNoteEditActivity.this;
        private int photoRows;

        /**
         * The add tile takes a cell of its own, so the grid needs a second row once photos reach
         * half of maxPhotoCnt. If maxPhotoCnt were 6, 2 photos plus the tile fill 3 cells in one
         * row, while 3 photos plus the tile need 4 cells and so 2 rows.
         */
        public void updatePhotoRows() {
            if (photos != null && photos.size() > 0) {
                if (photos.size() >= Constants.maxPhotoCnt / 2) {
                    photoRows = 2;
                } else {
                    photoRows = 1;
                }

            } else {
                photoRows = 1;
            }

        }

        @Override
        public int getCount() {
            // Recomputes photoRows on each size query, so notifyDataSetChanged on this adapter is
            // enough to resize the grid.
            updatePhotoRows();
            return 1;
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
         * Each call builds a new 3-column GridLayoutManager, which replaces the horizontal manager
         * set by the holder, and a new PhotoGridAdapter. Row height is rows × (cell + 4dp),
         * matching the height each photo item is given in onBindViewHolder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoteHeaderAdapter.PhotoListHolder viewHolder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(R.layout.note_edit_photo_list, parent, false);
                viewHolder = new NoteHeaderAdapter.PhotoListHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NoteHeaderAdapter.PhotoListHolder) convertView.getTag();
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.photoList.getLayoutParams();
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this.context, 3);
            ((GridLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
            layoutParams.height = photoRows * (photoSize + com.heytap.mcssdk.f.c_2.dpToPx(this.context, 4));
            viewHolder.photoList.setLayoutManager(layoutManager);
            viewHolder.photoList.setLayoutParams(layoutParams);
            // The field is reassigned on every getView, so it always refers to the grid currently
            // on screen.
            photoGridAdapter = new PhotoGridAdapter();
            viewHolder.photoList.setAdapter(photoGridAdapter);

            return convertView;
        }

        /**
         * Caches the grid's RecyclerView in the row's tag; the horizontal layout manager set here
         * is overridden by the grid manager in getView.
         */
        class PhotoListHolder {
            private RecyclerView photoList;

            public PhotoListHolder(View rootView) {
                this.photoList = rootView.findViewById(R.id.notePhotoListView);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(NoteHeaderAdapter.this.context);
                ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.HORIZONTAL);
                photoList.setLayoutManager(layoutManager);
            }
        }
    }

    /**
     * Timestamps may be in seconds (10 digits) or milliseconds (more than 10), and each mix is
     * scaled to seconds before dividing by 60, so the local variable holds minutes. With start
     * 1000 and end 1900, both in seconds, 900 / 60 = 15 shows "15分钟". When both are in
     * milliseconds and 90000 apart, 90000 / 60 / 1000 = 1.5 truncates to 1 minute.
     */
    private void updateDurationText() {
        double durationHour;
        Long et = Long.parseLong(itemNote.end_time);
        Long st = Long.parseLong(itemNote.start_time);
        long durationSecond = et - st;
        if (et.toString().length() > 10 && st.toString().length() > 10) {
            durationHour = (durationSecond / 60.0 / 1000.0);
        } else if (st.toString().length() > 10) {
            // Start is in milliseconds and end in seconds: the start is cut to seconds with
            // integer division before subtracting.
            durationHour = (et - st / 1000) / 60.0;
        } else if (et.toString().length() > 10) {
            durationHour = (et / 1000 - st) / 60.0;
        } else {
            durationHour = durationSecond / 60.0;

        }

        if (durationHour >= 1) {
            durationMinutes = (int) durationHour;
            durationText.setText(durationMinutes + "分钟");
        } else {
            // Under a minute the label shows seconds instead; for example 0.75 minutes gives
            // "45秒", while durationMinutes is held at 1.
            durationMinutes = 1;
            int min = (int) (durationHour * 60);
            durationText.setText(min + "秒");
        }
    }

    /**
     * Text or at least one photo is required to save, matching the check in the save handler; the
     * photo list is checked first.
     */
    private void updateSaveButtonVisibility() {
        if (photos != null && photos.size() > 0) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            if (contentEdit.getText() != null && contentEdit.getText().length() > 0) {
                saveButton.setVisibility(View.VISIBLE);
            } else {
                saveButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The lock icon appears only when no trials are left and the user is not VIP.
     * setCompoundDrawables draws with the drawable's own bounds, so the 13dp square has to be set
     * first or the icon does not show.
     */
    private void updateTryCountIcon() {
        if (remainCount <= 0) {
            if (currentUser.is_vip > 0) {
                tryCountButton.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable nav_up = getResources().getDrawable(R.drawable.icon_try_lock);
                nav_up.setBounds(0, 0, com.heytap.mcssdk.f.c_2.dpToPx(this, 13), com.heytap.mcssdk.f.c_2.dpToPx(this, 13));
                tryCountButton.setCompoundDrawables(null, null, nav_up, null);
            }
        } else {
            tryCountButton.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Builds the duration wheel in a focusable popup. The options are multiples of 5 up to
     * presetTime, or up to 120 when presetTime is 0, so 120 gives 24 options from 5 to 120. A
     * presetTime of 33 gives 33 / 5 = 6 options, 5 to 30, because of integer division.
     */
    private void showTimePopup(View v) {
        int minuteNumber = 120;
        View view = (getLayoutInflater()).inflate(R.layout.popup_note_duration, null, false);
        popupWindow = new PopupWindow(view);
        this.popupWindow.setWidth(OneTimerApplication.screenWidth - com.heytap.mcssdk.f.c_2.dpToPx(this, 32));
        this.popupWindow.setHeight(com.heytap.mcssdk.f.c_2.dpToPx(this, 300));
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOnDismissListener(new ItemNoteEditDismissListener(this));

        int currentMinutes = durationMinutes;
        int maxMinutes = presetTime;
        if (maxMinutes == 0) {
            maxMinutes = 120;
        }

        // A confirmed choice from earlier in this session takes precedence over the duration
        // computed from the note.
        if (selectedMinutes > 0) {
            currentMinutes = selectedMinutes;
        }

        if (maxMinutes > 0) {
            minuteNumber = maxMinutes;
        }

        // Only a multiple of 5 maps to a wheel position: 15 minutes gives index 15 / 5 − 1 = 2,
        // the third option. Any other value starts the wheel at the first option.
        int minuteIndex = 0;
        if (currentMinutes % 5 == 0) {
            minuteIndex = currentMinutes / 5 - 1;
        }

        wheelView = view.findViewById(R.id.targetTimeWheelView);
        wheelView.setCyclic(false);
        this.wheelView.setCurrentItem(minuteIndex);
        int counter;
        if (minuteNumber > 0) {
            counter = minuteNumber / 5;
            minuteOptions = new int[counter];
            for (int index = 0; index < counter; ++index) {
                minuteOptions[index] = (index + 1) * 5;
            }
            wheelView.setAdapter(new ItemNoteEditActivity.WheelNumberAdapter(this.minuteOptions));
        }

        this.confirmButton = view.findViewById(R.id.duration_ok);
        this.confirmButton.setOnClickListener(this);

        if (this.popupWindow != null && !this.popupWindow.isShowing()) {
            // 17 is Gravity.CENTER. The window behind is dimmed to 0.2 alpha while the popup
            // shows, and the dismiss listener is set above.
            this.popupWindow.showAtLocation(v, 17, 0, 0);
            ComMethod.backgroundAlpha(0.2F, this.getWindow());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Marks the note changed before the dialog even opens, so cancelling still makes back
            // ask for confirmation. Choice 0 stores "1" and allows interaction, choice 1 stores
            // "0" and forbids it.
            case R.id.can_interactRL: {
                this.contentChanged = true;
                (new CircleDialog.Builder()).setTitle(this.getString(R.string.interact_dialog_title)).configTitle(new ConfigTitle() {
                    public void onConfig(TitleParams params) {
                        params.textColor = ItemNoteEditActivity.this.getResources().getColor(R.color.dialog_title_gray);
                        params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemNoteEditActivity.this, 14);
                    }
                }).setSubTitle("").configSubTitle(new ConfigSubTitle() {
                    public void onConfig(SubTitleParams params) {
                        params.height = 1;
                        params.backgroundColor = ItemNoteEditActivity.this.getResources().getColor(R.color.dialog_divider);
                    }
                }).setItems(this.interactOptions, new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch ((int) id) {
                            case 0:
                                ItemNoteEditActivity.this.itemNote.can_interact = "1";
                                ItemNoteEditActivity.this.interactText.setText(R.string.interact_allowed);
                                break;
                            case 1:
                                ItemNoteEditActivity.this.itemNote.can_interact = "0";
                                ItemNoteEditActivity.this.interactText.setText(R.string.interact_forbidden);
                        }

                    }
                }).configItems(new ConfigItems() {
                    public void onConfig(ItemsParams params) {
                        params.textColor = ItemNoteEditActivity.this.getResources().getColor(R.color.action_blue);
                        params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemNoteEditActivity.this, 18);
                    }
                }).setNegative(this.getString(R.string.dialog_cancel), null).configNegative(new ConfigButton() {
                    public void onConfig(ButtonParams params) {
                        params.textColor = ItemNoteEditActivity.this.getResources().getColor(R.color.action_blue);
                        params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemNoteEditActivity.this, 18);
                    }
                }).show(this.getSupportFragmentManager());
                break;
            }
            // Converts the chosen minutes to an end time in the same unit as start_time. For
            // example, wheel item 2 gives 15 minutes, or 900 s. A 13-digit start in milliseconds
            // gets 900 × 1000 added, a 10-digit start in seconds gets 900. The label is then
            // recomputed from the new end_time.
            case R.id.duration_ok: {
                this.contentChanged = true;
                this.selectedMinutes = this.minuteOptions[this.wheelView.getCurrentItem()];
                long d_act = this.selectedMinutes * 60;
                this.endTime = Long.parseLong(this.itemNote.start_time) + d_act * (itemNote.start_time.length() > 10 ? 1000 : 1);
                itemNote.end_time = String.valueOf(this.endTime);

                this.updateDurationText();
                if (this.popupWindow != null && this.popupWindow.isShowing()) {
                    this.popupWindow.dismiss();
                }

                // Each confirm uses up one trial, VIP or not. A signed-in user's count is updated
                // locally and reported to the "user_try" endpoint, whose reply is ignored. The new
                // count is then broadcast to other screens as action_try_count_limited.
                --this.remainCount;
                if (currentUser != null && currentUser.logined()) {
                    currentUser.setRemain_count(this.remainCount);

                    FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    formBodyBuilder.add("user_id", currentUser.user_id);
                    formBodyBuilder.add("access_token", currentUser.access_token);

                    requestBody = formBodyBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    request = AppUtils2.buildApiRequest(requestBuilder, requestBody, "user_try");

                    Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                    HttpResponseCallback responseCallback = new HttpResponseCallback<>(new ResultCallback<String>() {
                        @Override
                        public void onReqSuccess(String data) {

                        }

                        @Override
                        public void onReqFailed(String errorMsg) {

                        }

                    });
                    call.enqueue(responseCallback);
                }

                intent = new Intent();
                intent.setAction("action_try_count_limited");
                intent.putExtra("remain_count", remainCount);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                this.updateTryCountIcon();
                break;
            }
            // With trials left the wheel opens, and whenever the remaining count is a multiple of
            // 5 (10, 5, …) a hint screen is also shown. With none left, a guest goes to login, a
            // VIP still gets the wheel, and anyone else goes to the purchase screen.
            case R.id.edit_inputTimeTv: {
                if (this.remainCount > 0) {
                    this.showTimePopup(v);
                    if (remainCount % 5 == 0) {
                        intent = new Intent(this, HintCountActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                } else {
                    if (!currentUser.logined()) {
                        intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        if (currentUser.getIs_vip() > 0) {
                            this.showTimePopup(v);
                        } else {
                            intent = new Intent(this, InteractiveActivity.class);
                            intent.putExtra("type", "buyvip");
                            intent.putExtra("act", 2);
                            startActivity(intent);
                        }
                    }
                }
                break;
            }
            // Either choice resets can_interact to "0", so a note made public starts with
            // interaction forbidden until the interact row is used. Choosing private also hides
            // that row.
            case R.id.is_openRL: {
                this.contentChanged = true;
                (new CircleDialog.Builder()).setTitle(this.getString(R.string.open_dialog_title)).configTitle(new ConfigTitle() {
                    public void onConfig(TitleParams params) {
                        params.textColor = ItemNoteEditActivity.this.getResources().getColor(R.color.dialog_title_gray);
                        params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemNoteEditActivity.this, 14);
                    }
                }).setSubTitle("").configSubTitle(new ConfigSubTitle() {
                    public void onConfig(SubTitleParams params) {
                        params.height = 1;
                        params.backgroundColor = ItemNoteEditActivity.this.getResources().getColor(R.color.dialog_divider);
                    }
                }).setItems(this.openOptions, new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch ((int) id) {
                            case 0:
                                ItemNoteEditActivity.this.interactSettingRow.setVisibility(View.GONE);
                                ItemNoteEditActivity.this.itemNote.is_open = "0";
                                itemNote.can_interact = "0";
                                ItemNoteEditActivity.this.openText.setText(R.string.open_private);
                                break;
                            case 1:
                                ItemNoteEditActivity.this.interactSettingRow.setVisibility(View.VISIBLE);
                                ItemNoteEditActivity.this.itemNote.is_open = "1";
                                itemNote.can_interact = "0";
                                ItemNoteEditActivity.this.openText.setText(R.string.open_public);
                        }

                    }
                }).configItems(new ConfigItems() {
                    public void onConfig(ItemsParams params) {
                        params.textColor = ItemNoteEditActivity.this.getResources().getColor(R.color.action_blue);
                        params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemNoteEditActivity.this, 18);
                    }
                }).setNegative(this.getString(R.string.dialog_cancel), null).configNegative(new ConfigButton() {
                    public void onConfig(ButtonParams params) {
                        params.textColor = ItemNoteEditActivity.this.getResources().getColor(R.color.action_blue);
                        params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemNoteEditActivity.this, 18);
                    }
                }).show(this.getSupportFragmentManager());
                break;
            }
            // Compares the edited text with the note's stored content: a change, or one side null
            // and the other not, counts as an edit. With any edit, InteractiveActivity is opened
            // to confirm leaving, and this editor stays open until it finishes or receives
            // action_quit_note_edit. With no edit it closes at once.
            case R.id.nav_backButton:
                this.contentText = this.contentEdit.getText().toString();

                if (itemNote.content == null || contentText == null) {
                    if (itemNote.content != null || contentText != null) {
                        contentChanged = true;
                    }
                } else if (!itemNote.content.equals(contentText)) {
                    contentChanged = true;
                }

                if (this.contentChanged) {
                    intent = new Intent(this, InteractiveActivity.class);
                    intent.putExtra("type", "quit_edit");
                    intent.putExtra("act", 17);
                    startActivity(intent);

                } else {
                    this.finish();
                }
                break;
            case R.id.nav_doneTextView: {
                this.contentText = this.contentEdit.getText().toString();
                // More than 500 characters are refused before anything is stored, and so is a note
                // with neither text nor photos.
                if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(this.contentText) && this.contentText.length() > 500) {
                    ComMethod.setAlert(this, "文字内容不能超过500字！", R.color.alert_red);
                } else {
                    if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(this.contentText) && (this.photos == null || this.photos.size() <= 0)) {
                        ComMethod.setAlert(this, "输入文字内容或上传图片！", R.color.alert_red);
                    } else {
                        // The note keeps the edited text; a guest's is stored in its local row,
                        // and the save ends as a signed-in one does (action_save_note at 100 closes
                        // this editor and reloads the records).
                        this.itemNote.content = this.contentText;

                        if (currentUser != null && currentUser.logined()) {
                            // The temp note goes into the shared map under noteId before its
                            // fields are set; because the map holds the same object, the values
                            // set below are visible through it.
                            tempNote = new TempNoteContent();
                            TempNoteContent.tempNoteContent.put(noteId,tempNote);
                            tempNote.setNid(noteId);
                            // end_time is sent only when a duration was confirmed in this session;
                            // otherwise an empty string goes out.
                            tempNote.setEnd_time(endTime > 0 ? itemNote.end_time : "");
                            tempNote.setContent(contentText);
                            tempNote.setIs_open(itemNote.is_open);
                            tempNote.setCan_interact(itemNote.can_interact);
                            this.unUploadPhotos.clear();
                            // Queues only photos whose photo_id is null or parses to 0 or less.
                            // With ids "12", null and "0", the second and third are queued and
                            // "12", already on the server, is skipped. A non-numeric id makes
                            // parseDouble throw.
                            for (int i = 0; i < this.photos.size(); i++) {
                                NotePhoto notePhoto = (NotePhoto) this.photos.get(i);
                                double pid = 0;
                                if (photos.get(i).photo_id != null) {
                                    pid = Double.parseDouble(photos.get(i).photo_id);
                                }

                                if (pid > 0) {
                                    continue;
                                }
                                unUploadPhotos.add(notePhoto);
                            }
                            tempNote.setUnUploadphotos(unUploadPhotos);
                            tempNote.setDelPhotos(this.deletedPhotoIds);
                            tempNote.setDelAudio(this.deleteAudio);

                            // Saves directly only when the user has a nickname and the note was
                            // posted before. Otherwise PublicNoteActivity runs with request code
                            // 2, and an OK result from it finishes this editor in
                            // onActivityResult.
                            if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.getNickname()) && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemNote.post_time) && !itemNote.post_time.equals("0")) {
                                tempNote.saveNote();
                            } else {
                                intent = new Intent(this, PublicNoteActivity.class);
                                intent.putExtra("nid", noteId);
                                intent.putExtra("share_type", shareType);
                                this.startActivityForResult(intent, 2);
                            }
                        } else {
                            // A guest's text is written into the local row matched by rowid.
                            Map<String, Object> row = new HashMap<>();
                            row.put("rowid", itemNote.rowid);
                            row.put("content", contentText);
                            DBSqliteManager.getCurrentSqlite(this).update(SQLiteData.NoteData(), row, "rowid");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_save_note").putExtra("rate", 100));
                        }
                    }
                }
                break;
            }
            // The player and its listener are built once on the first tap and reused; the listener
            // drives the spinner, the waveform redraw and the progress timer.
            case R.id.note_audio_play:
                if (this.player == null) {
                    dataSourceFactory = new DefaultDataSourceFactory(this, this.getString(R.string.player_user_agent));
                    TrackSelector trackSelector = new DefaultTrackSelector(this);
                    player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();

                    player.addListener(new Player.Listener() {
                        @Override
                        public void onTimelineChanged(Timeline timeline, int reason) {

                        }

                        @Override
                        public void onTracksChanged(Tracks tracks) {

                        }

                        @Override
                        public void onLoadingChanged(boolean isLoading) {

                        }

                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                            switch (playbackState) {
                                // At the end of playback the timer and redraw loop stop, the label
                                // returns to zero over the duration, and the waveform is redrawn
                                // with no progress.
                                case Player.STATE_ENDED:
                                    spinnerIcon.setVisibility(View.GONE);
                                    if (iconAnimation != null) {
                                        iconAnimation.cancel();
                                    }
                                    stopPlayback(0);
                                    if (progressRunnable != null) {
                                        playerHandler.removeCallbacks(progressRunnable);
                                    }
                                    playButton.setImageResource(R.drawable.icon_audio_play);
                                    timeText.setText(com.heytap.mcssdk.f.c_2.formatClock(0L) + "/" + com.heytap.mcssdk.f.c_2.formatClock(Long.valueOf(itemNote.duration)));
                                    player.setPlayWhenReady(false);
                                    waveContainer.removeAllViews();
                                    waveView = new AudioWaveView(ItemNoteEditActivity.this);
                                    waveView.addData(itemNote.waveform_arr, 0f);
                                    waveContainer.addView(waveView);
                                    break;
                                // Cancels any earlier timer first; when playback is running, a
                                // fresh timer task is created and scheduled every second after a
                                // one-second delay. A new redraw loop then draws the waveform at
                                // position / (duration × 1000): 15000 ms into a "60" second clip
                                // gives 0.25.
                                case Player.STATE_READY:
                                    spinnerIcon.setVisibility(View.GONE);
                                    if (iconAnimation != null) {
                                        iconAnimation.cancel();
                                    }
                                    stopPlayback(playPosition);

                                    if (playWhenReady) {
                                        startProgressTimer();
                                        // stopPlayback just nulled the timer and task, so
                                        // startProgressTimer builds new ones; a cancelled
                                        // java.util.Timer cannot be scheduled again.
                                        if (progressTask != null && progressTimer != null) {
                                            progressTimer.schedule(progressTask, 1000, 1000);
                                        }
                                    }

                                    if (playerHandler == null) {
                                        playerHandler = new Handler();
                                    }
                                    progressRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            waveContainer.removeAllViews();
                                            waveView = new AudioWaveView(ItemNoteEditActivity.this);
                                            waveView.addData(itemNote.waveform_arr, player.getCurrentPosition() / (Float.valueOf(itemNote.duration) * 1000));
                                            waveContainer.addView(waveView);
                                            if (!isPaused) {
                                                playerHandler.postDelayed(progressRunnable, 30);
                                            }
                                        }
                                    };
                                    playerHandler.post(progressRunnable);
                                    break;
                                // While buffering, the waveform file is fetched again and its
                                // "left" array replaces the note's waveform; an empty body or a
                                // parse error leaves the old array as it was. The rotating spinner
                                // shows until the state changes.
                                case Player.STATE_BUFFERING:
                                    if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemNote.audio) && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(itemNote.waveform_file)) {
                                        Request.Builder requestBuilder = new Request.Builder();
                                        requestBuilder.url(itemNote.waveform_file);
                                        request = requestBuilder.build();

                                        Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                                        HttpResponseCallback responseCallback = new HttpResponseCallback<>(new ResultCallback<String>() {
                                            @Override
                                            public void onReqSuccess(String data) {
                                                if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(data)) {
                                                    Map<String, List<Double>> map;
                                                    try {
                                                        map = AppUtils2.fromJson(data, new StringObjectMapTypeToken(this).getType());
                                                    } catch (JsonParseException e) {
                                                        return;
                                                    }
                                                    itemNote.waveform_arr = map.get("left");
                                                }
                                            }

                                            @Override
                                            public void onReqFailed(String errorMsg) {

                                            }
                                        });

                                        call.enqueue(responseCallback);
                                    }

                                    spinnerIcon.setVisibility(View.VISIBLE);
                                    iconAnimation = AnimationUtils.loadAnimation(ItemNoteEditActivity.this, R.anim.rotate_loading);
                                    LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
                                    iconAnimation.setInterpolator(lin);
                                    spinnerIcon.startAnimation(iconAnimation);
                                    break;
                                // Any other state, such as idle, hides the spinner and shows the
                                // play icon.
                                default:
                                    spinnerIcon.setVisibility(View.GONE);
                                    if (iconAnimation != null) {
                                        iconAnimation.cancel();
                                    }
                                    playButton.setImageResource(R.drawable.icon_audio_play);
                                    break;
                            }
                        }

                        @Override
                        public void onRepeatModeChanged(int repeatMode) {

                        }

                        @Override
                        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                        }

                        @Override
                        public void onPlayerError(PlaybackException error) {

                        }

                        @Override
                        public void onPositionDiscontinuity(int reason) {

                        }

                        @Override
                        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                        }

                        public void onSeekProcessed() {

                        }
                    });
                }

                // The tap toggles playback. When playing, it pauses: the redraw loop stops and the
                // position is saved to play_time. Otherwise it resumes, and while playPosition is
                // 0 it prepares a new source from the note's audio URL first.
                if (this.player.getPlayWhenReady()) {
                    // Setting isPaused before removing the callback also stops a redraw that is
                    // already running from posting itself again.
                    isPaused = true;
                    if (progressRunnable != null) {
                        playerHandler.removeCallbacks(progressRunnable);
                    }
                    playButton.setImageResource(R.drawable.icon_audio_play);
                    itemNote.play_time = player.getCurrentPosition();
                    player.setPlayWhenReady(false);
                } else {
                    isPaused = false;
                    playButton.setImageResource(R.drawable.icon_audio_pause);

                    if (playPosition == 0) {
                        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(itemNote.audio));
                        player.prepare(mediaSource);
                    }
                    player.setPlayWhenReady(true);

                }


                break;
        }

    }


    /**
     * Creates the timer and its task together, and only when no timer exists, so the task is never
     * handed to two timers.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
            if (progressTask == null) {
                progressTask = new ItemNoteEditTimerTask(this);
            }
        }
    }

    /**
     * Cancels and nulls both the timer and its task so the next startProgressTimer starts clean,
     * then records the given position.
     */
    private void stopPlayback(long _from) {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        playPosition = _from;
    }

    /**
     * Code 1 returns from the photo picker, which leaves its results in the shared
     * Constants.tempNotePhotoList. They are appended only when the user id and noteId are
     * non-empty, then the shared list is cleared so the next pick does not add them again. Code 2
     * means publishing succeeded, and the editor closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (Constants.tempNotePhotoList != null && Constants.tempNotePhotoList.size() > 0 && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.getUser_id()) && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(noteId)) {
                for (int i = 0; i < Constants.tempNotePhotoList.size(); ++i) {
                    NotePhoto note = Constants.tempNotePhotoList.get(i);
                    this.photos.add(note);
                }

                Constants.tempNotePhotoList.clear();
                noteHeaderAdapter.updatePhotoRows();
                noteHeaderAdapter.notifyDataSetChanged();
            }

            // Runs for every OK picker result, even when no photos were taken, so the button
            // matches the current list.
            this.updateSaveButtonVisibility();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            finish();
        }

    }

    /**
     * Feeds the wheel the minute values built in showTimePopup; each item is the formatted minute
     * count. indexOf returns 0 for any object.
     */
    private class WheelNumberAdapter implements WheelAdapter {
        private int[] numbers;

        public WheelNumberAdapter(int[] numbers) {
            this.numbers = numbers;
        }

        @Override
        public Object getItem(int index) {
            return com.heytap.mcssdk.f.c_2.formatMinutes(this.numbers[index]);
        }

        @Override
        public int getItemsCount() {
            return this.numbers == null ? 0 : this.numbers.length;
        }

        @Override
        public int indexOf(Object o) {
            return 0;
        }
    }

    /**
     * A finished save or a confirmed quit closes this editor. A restarted session reloads the user
     * and refreshes the trial icon for the new VIP status.
     */
    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(action)) {
            switch (action) {
                case "action_save_note":
                case "action_quit_note_edit":
                    finish();
                    break;
                case "action_user_restart_session":
                    currentUser = User.getCurrentUser();
                    updateTryCountIcon();
                    break;
            }
        }
    }

    /**
     * Treats the soft keyboard as open when the visible frame ends more than a fifth of the screen
     * height above the bottom. On a 2000px screen with the frame bottom at 1200, 800 > 400 counts
     * as open.
     */
    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = ((WindowManager)  getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        int heightDifference = screenHeight - (r.bottom);

        boolean wasOpened = keyboardShown;

        if (Math.abs(heightDifference) > (screenHeight / 5)) {
            keyboardShown = true;
            if (ComMethod.hasNavigationBarFun(this)) {
                int heigh = ComMethod.getVirtualBarHeigh(this);
            }
        } else {
            keyboardShown = false;
        }
    }

    /**
     * Grid of the note's photos followed by one add tile, capped at maxPhotoCnt cells; when the
     * list is full the tile disappears and every cell is a photo.
     */
    private class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private Context context = ItemNoteEditActivity.this;

        PhotoGridAdapter() {
        }

        @Override
        public int getItemCount() {
            // If maxPhotoCnt were 6, 4 photos give 5 cells with the tile and 6 photos give 6 cells
            // without it; a null list still shows the tile alone.
            int count = 1;
            if (ItemNoteEditActivity.this.photos != null) {
                count = ItemNoteEditActivity.this.photos.size() >= Constants.maxPhotoCnt ? Constants.maxPhotoCnt : (1 + ItemNoteEditActivity.this.photos.size());
            }

            return count;
        }

        @Override
        public int getItemViewType(int position) {

            // Type 1, the add tile, is used only for the last cell and only while the list is
            // below the cap; every other cell is type 0, a photo.
            if (ItemNoteEditActivity.this.photos != null && ItemNoteEditActivity.this.photos.size() >= Constants.maxPhotoCnt) {
                return 0;
            } else {
                if (position == this.getItemCount() - 1) {
                    return 1;
                }
                return 0;
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 0) {
                LayoutInflater layoutInflater = LayoutInflater.from(this.context);
                View view = layoutInflater.inflate(R.layout.note_edit_photo_item, parent, false);
                viewHolder = ItemNoteEditActivity.this.new PhotoHolder(view);
            } else {
                LayoutInflater layoutInflater = LayoutInflater.from(this.context);
                View view = layoutInflater.inflate(R.layout.note_edit_photo_add, parent, false);
                viewHolder = ItemNoteEditActivity.this.new AddPhotoHolder(view);
            }

            return viewHolder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.notePhoto_add: {
                    if (ItemNoteEditActivity.this.photos != null && ItemNoteEditActivity.this.photos.size() >= Constants.maxPhotoCnt) {
                        ComMethod.setAlert(ItemNoteEditActivity.this, "最多可添加六张图片！", R.color.alert_red);
                    } else {
                        // When both CheckPerssion results are true, both storage permissions are
                        // requested with code 2, and a grant in onRequestPermissionsResult opens
                        // the picker. Otherwise the picker opens at once.
                        remainingPhotoSlots = Constants.maxPhotoCnt - photos.size();
                        if (ComMethod.CheckVersion()) {
                            String[] permissions;
                            if (ComMethod.CheckPerssion("android.permission.WRITE_EXTERNAL_STORAGE", ItemNoteEditActivity.this) && ComMethod.CheckPerssion("android.permission.READ_EXTERNAL_STORAGE", ItemNoteEditActivity.this)) {
                                permissions = new String[2];
                                permissions[0] = "android.permission.READ_EXTERNAL_STORAGE";
                                permissions[1] = "android.permission.WRITE_EXTERNAL_STORAGE";
                                ActivityCompat.requestPermissions(ItemNoteEditActivity.this, permissions, 2);
                            } else {
                                choosePhoto();
                            }
                        } else {
                            choosePhoto();
                        }
                    }
                    break;
                }
                case R.id.notePhoto_del: {
                    // The tag is the adapter position stored at bind time. A photo with a positive
                    // server id is recorded for deletion before it leaves the list; then the grid
                    // and the save button are refreshed.
                    int index = (Integer) v.getTag();
                    if (index > -1) {
                        if (photos.get(index).photo_id != null && Double.parseDouble(photos.get(index).photo_id) > 0) {
                            deletedPhotoIds.add(photos.get(index).photo_id);
                        }
                        ItemNoteEditActivity.this.photos.remove(index);
                        this.notifyDataSetChanged();
                        ItemNoteEditActivity.this.updateSaveButtonVisibility();
                    }
                    break;
                }
                default:
                    break;

            }


        }

        /**
         * The first two columns get a 4dp right margin and the third none, so three cells and two
         * gaps fill the row. Each photo item is the cell side plus 4dp high, matching the row
         * height set in getView, and the add tile is 1dp smaller than a cell on each side.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PhotoHolder) {
                PhotoHolder photoHolder = (PhotoHolder) holder;
                NotePhoto photo = ItemNoteEditActivity.this.photos.get(position);
                RecyclerView.LayoutParams linearParams = (RecyclerView.LayoutParams) photoHolder.itemLayout.getLayoutParams();
                if (position % 3 < 2) {
                    linearParams.setMargins(0, 0, com.heytap.mcssdk.f.c_2.dpToPx(this.context, 4), com.heytap.mcssdk.f.c_2.dpToPx(this.context, 4));
                } else {
                    linearParams.setMargins(0, 0, 0, com.heytap.mcssdk.f.c_2.dpToPx(this.context, 4));
                }
                linearParams.height = photoSize + com.heytap.mcssdk.f.c_2.dpToPx(this.context, 4);
                photoHolder.itemLayout.setLayoutParams(linearParams);

                if (photo.thumb.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(photo.thumb, photoHolder.photoImage);
                } else {
                    ImageLoader.getInstance().displayImage(photo.thumb, photoHolder.photoImage);
                }


                photoHolder.deleteButton.setOnClickListener(this);
                // The position is stored as the tag so the delete handler knows which photo to
                // remove.
                photoHolder.deleteButton.setTag(position);
            } else {
                if (holder instanceof AddPhotoHolder) {
                    AddPhotoHolder photoHolder = (AddPhotoHolder) holder;
                    photoHolder.addButton.setOnClickListener(this);
                    RecyclerView.LayoutParams linearParams = (RecyclerView.LayoutParams) photoHolder.addButton.getLayoutParams();
                    linearParams.width = photoSize - com.heytap.mcssdk.f.c_2.dpToPx(this.context, 1);
                    linearParams.height = photoSize - com.heytap.mcssdk.f.c_2.dpToPx(this.context, 1);
                    photoHolder.addButton.setLayoutParams(linearParams);
                }
            }

        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder {
        private ImageView photoImage;
        private View deleteButton;
        private ConstraintLayout itemLayout;

        public PhotoHolder(@NonNull View itemView) {
            super(itemView);
            this.photoImage = itemView.findViewById(R.id.notePhoto);
            this.deleteButton = itemView.findViewById(R.id.notePhoto_del);
            this.itemLayout = itemView.findViewById(R.id.notePhotoLayout);
        }
    }

    private class AddPhotoHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout addButton;

        public AddPhotoHolder(@NonNull View itemView) {
            super(itemView);
            this.addButton = itemView.findViewById(R.id.notePhoto_add);
        }
    }

    /**
     * Only code 2, the storage request from the add tile, is handled; only the first result is
     * checked, and a denial shows an alert instead of the picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ComMethod.setAlert(this, "请在设置中打开半时的SD卡读写权限！", R.color.alert_red);
                } else {
                    choosePhoto();
                }
                break;
        }
    }

    /**
     * Takes down everything that could outlive the activity. It stops the progress timer, removes
     * the redraw loop, and drops queued label messages so no view is touched after destruction.
     * Last, it releases the player and clears the field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if both fields are still set at this point.
        contentEdit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (broadcastReceiver != null && localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        stopPlayback(0);
        if (playerHandler != null && progressRunnable != null) {
            playerHandler.removeCallbacks(progressRunnable);
        }
        timeHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
