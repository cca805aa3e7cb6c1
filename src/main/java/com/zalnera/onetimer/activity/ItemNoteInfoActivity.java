/*
 * Shows one shared note from the world feed and lets the viewer like it, report it, hide it, share
 * a screenshot of it, message its author, play its audio and view or change its map location.
 * onCreate binds the views, registers for two local broadcasts and asks the server for the note.
 * The click handler onClick sends each action to its own request, dialog or activity. The POI
 * popup is built once and reused for two jobs: searching places when it gets no address, and
 * showing one place when it gets the note's pt_data. Location changes are saved locally and on the
 * server, then announced by a local broadcast that this screen also receives and uses to redraw
 * its address line. Audio playback goes through one lazily built ExoPlayer, with a Timer and a
 * Handler loop that keep the progress text and waveform up to date.
 */
package com.zalnera.onetimer.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.binaryfork.spanny.Spanny;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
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
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigItems;
import com.mylhyl.circledialog.callback.ConfigSubTitle;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.SubTitleParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.MapAddress;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.TabEntity;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.model.WorldNote;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.onetimer.utils.BitmapSaver;
import com.zalnera.onetimer.views.AudioWaveView;
import com.zalnera.onetimer.views.MyRecyclerView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both the click listener for every button, including those inside the POI popup, and
 * the broadcast callback used by OTBroadcastReceiver. Most fields are package-private or are
 * reached through static helpers that take the activity, so the listener and helper classes
 * declared elsewhere can read and write this screen's state directly.
 */
public class ItemNoteInfoActivity extends BaseActivity implements View.OnClickListener,
        OTBroadcastReceiver.OnBroadcastReceiveListener{

    private LinearLayout topBar;
    private Button backButton;
    private Button rightButton;
    TextView editButton;
    private TextView shareButton;
    TextView deleteButton;
    private ScrollView scrollView;
    TextView tagButton;
    TextView moreButton;
    TextView tagNameText;
    TextView dateText;
    TextView commentCountText;
    private TextView shareCountText;
    private TextView likeButton;
    private MyRecyclerView commentList;
    private TextView addressButton;
    ImageView avatarImage;
    TextView chatButton;
    TextView progressText;
    private ImageView playIcon;
    private Button playButton;
    LinearLayout waveContainer;
    RelativeLayout audioLayout;
    private TextView hintText;
    LinearLayout commentLayout;
    Group group;
    private  ConstraintLayout contentLayout;
    // 分享标题
    private TextView titleText;

    private View divider;

    // 分享用的截图
    private Bitmap shareBitmap;
    /**
     * When true, updateTitle hides the content layout and shows the branded title, so the
     * screenshot taken for sharing shows the title strip instead of the normal header. The share
     * button sets it, and picking a share option or cancelling the share dialog clears it.
     */
    private boolean shareMode;
    /**
     * Labels for the share dialog. Their order has to match the switch on the clicked index in
     * onClick: 0 saves the picture, 1 and 2 call BitmapSaver.startBackgroundTask with targets 0 and 1.
     */
    private String[] menuItems;
    // 权限标识
    private boolean permissionGranted = false;

    private Spanny titleSpanny;
    // 传过来的数据
    private String noteId;
    /**
     * The note on display. Like, share, chat, report, address and playback handlers all read its
     * fields, so it must be set before the user can reach any of them.
     */
    WorldNote note;
    /**
     * nid of the note whose location popup was last opened from the address button. The
     * create-location and delete-location handlers use it as the key for both the local database
     * update and the note_add_point request.
     */
    String noteNid;

    // 音频播放
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;
    // 每次播放的起点
    long playPosition = 0L;
    /**
     * Set when the user pauses. The waveform runnable checks it after each redraw and stops
     * re-posting itself once it is true.
     */
    private boolean paused = false;
    /**
     * The Timer and its task are created together in startProgressTimer and cancelled and nulled
     * together in resetPlayback. A cancelled Timer cannot schedule again, and a TimerTask cannot
     * be scheduled twice, so both have to be rebuilt for every new playback.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Handler and runnable that redraw the waveform every 10 ms while audio plays. Both are
     * created in the STATE_READY branch, so whenever progressRunnable is non-null, progressHandler
     * is non-null too.
     */
    private Handler progressHandler;
    private Runnable progressRunnable;

    /**
     * The most recently built request and its body. Every network action overwrites them before
     * sending, so they only hold the last call made and carry no state from one action to the
     * next.
     */
    okhttp3.RequestBody request;
    okhttp3.Request httpRequest;
    /**
     * Reused for every outgoing navigation and broadcast intent, including from network callbacks,
     * so each use builds a new Intent before setting extras.
     */
    Intent intent;
    LinearLayout createPoiFooter;
    private TextView createPoiText;
    private TextView noResultText;
    /**
     * 监听事件
     */
    private Player.Listener playerListener;

    User currentUser;

    Drawable likeIcon;

    PopupWindow poiPopup;
    PopupWindow likePopup;
    ImageView likeAnimImage;

    /**
     * Waveform samples passed to AudioWaveView. Each redraw builds a new view from this list plus
     * the current playback fraction.
     */
    List<Double> waveData;
    AudioWaveView waveView;

    // POI 相关
    private TextView poiTitleText;
    private ListView poiListView;
    private ImageView poiCloseButton;
    private RelativeLayout poiSearchBar;
    EditText searchInput;
    TextView searchHintText;
    private CommonTabLayout poiTabLayout;
    /**
     * Tab order fixes the meaning of searchType: index 0 (国内) runs poi_search and index 1 (境外)
     * runs poi_abroad_search.
     */
    private String[] tabTitles = {"国内", "境外"};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Chooses the branch in loadPoiSearch and gates the city-code lookup in showLocationPopup,
     * which only runs for 0. showLocationPopup resets it to 0 each time it opens in search mode.
     */
    int searchType = 0;
    /**
     * Backing list for PoiAdapter. A successful search with data replaces the whole reference
     * instead of filling it, so notifyDataSetChanged must follow each replacement, because the
     * adapter reads this field on every call.
     */
    List<AbroadPoi> poiList = new ArrayList<>();
    /**
     * The keyword of the latest search. The create-location footer uses it as both its label and
     * the name of the new place, so it has to match what the user typed when they tapped the
     * footer.
     */
    private String searchKeyword = "";
    private LinearLayout searchLayout;
    private LinearLayout addressLayout;
    private TextView addressNameText;
    private TextView addressDetailText;
    private TextView locateButton;
    private ImageView deleteLocationButton;
    private TextView amapButton;
    private TextView baiduMapButton;

    private Location lastLocation;
    private LocationManager locationManager;
    /**
     * Device coordinates from the last known location. They are sent with domestic searches and
     * used by PoiAdapter as the origin for each row's distance; they stay 0.0 until a location is
     * found.
     */
    private double latitude;
    private double longitude;
    /**
     * Coordinates of the place shown in detail mode, copied as strings from pt_data. The two
     * map-app buttons put them straight into their URIs.
     */
    private String latitudeStr;
    private String longitudeStr;

    PoiAdapter poiAdapter;

    /**
     * Held per instance, so each screen's onDestroy unregisters the receiver that it registered.
     */
    private LocalBroadcastManager localBroadcastManager;
    private OTBroadcastReceiver broadcastReceiver;

    /**
     * JSON of the location being saved, or an empty string when a location is removed. The network
     * callback sends it in the update broadcast after the request succeeds, so it has to stay
     * unchanged until then.
     */
    String mapPtData = "";
    /**
     * Starts from the app-wide Constants.cityCode. A successful poi_regeo lookup overwrites it and
     * also writes the new value back to Constants and to preferences.
     */
    private String cityCode = Constants.cityCode;

    /**
     * Handles what == 1 messages that carry a "time" long in milliseconds, and shows elapsed over
     * total time in progressText. Because it is built with no Looper, it is bound to the thread
     * that creates the activity.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                // Elapsed time is divided by 1000 before formatting while note.duration is passed
                // as it is, so both values reach formatClock in seconds. For example, a time of 65000
                // becomes 65 and is shown against the note's duration.
                progressText.setText(com.heytap.mcssdk.f.c_2.formatClock(Long.valueOf(bundle.getLong("time") / 1000L)) + "/"
                        + com.heytap.mcssdk.f.c_2.formatClock(Long.valueOf(note.duration)));
            }
        }
    };

    /**
     * Only request code 0 is handled. It comes from the delete button's startActivityForResult,
     * and RESULT_OK there starts the hide request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 0:
                if(resultCode == RESULT_OK){
                    // Nothing is sent unless there is a user and the user id passes the isNullOrEmpty check.
                    if(currentUser != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.getUser_id())){
                        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
                        builder.add("user_id", currentUser.getUser_id());
                        builder.add("access_token", currentUser.getAccess_token());
                        builder.add("nid", note.nid);
                        // is_open is set to "0" on the note_edit call, so this hides the note
                        // instead of deleting a record.
                        builder.add("is_open", "0");
                        request = builder.build();
                        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                        requestBuilder.url(Api.getURLForApi("note_edit"));
                        requestBuilder.post(request);
                        httpRequest = requestBuilder.build();

                        okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(httpRequest);
                        HttpResponseCallback responseCallback =
                                new HttpResponseCallback<>(new ResultCallback(){
                                    @Override
                                    public void onReqFailed(Object result) {
                                        // A failed request is not handled: the screen stays open
                                        // and nothing is shown.
                                    }
                                    @Override
                                    public void onReqSuccess(Object result) {
                                        String json = (String)result;
                                        if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(json)){
                                            JSONResult returnData = JSONCommonResult.fromJsonString(json);
                                            if(returnData != null){
                                                // 隐藏成功
                                                if(returnData.code == 0){
                                                    // Before closing, other screens are told through
                                                    // action_world_note_del with this nid, so any list
                                                    // still showing the note can drop it.
                                                    intent = new Intent();
                                                    intent.setAction("action_world_note_del");
                                                    intent.putExtra("nid", note.nid);
                                                    LocalBroadcastManager.getInstance(ItemNoteInfoActivity.this).sendBroadcast(intent);

                                                    finish();
                                                }
                                            }
                                        }
                                    }
                                });
                        call.enqueue(responseCallback);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before any findViewById call below, or every lookup
        // returns null.
        setContentView(R.layout.activity_item_note_info);

        // nid of the note to load. It is used for the note_info request and for the share link
        // built from Api.API_SHARE_NOTE.
        noteId = this.getIntent().getStringExtra("nid");
        localBroadcastManager = LocalBroadcastManager.getInstance(ItemNoteInfoActivity.this); // 获取实例
        broadcastReceiver = new OTBroadcastReceiver(ItemNoteInfoActivity.this);

        // Only these two actions reach onBroadcastReceive. Adding another action there also needs
        // an addAction here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_feedback_note");
        intentFilter.addAction("action_note_update_map");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        backButton = findViewById(R.id.btn_back);
        rightButton = findViewById(R.id.btn_right);
        // The generic right button of the top bar is hidden; edit, share and delete have their own
        // buttons.
        rightButton.setVisibility(View.GONE);
        editButton = findViewById(R.id.btn_edit);
        shareButton = findViewById(R.id.btn_share);
        deleteButton = findViewById(R.id.btn_delete);
        topBar = findViewById(R.id.top_bar);
        topBar.setBackgroundColor(ContextCompat.getColor(ItemNoteInfoActivity.this, R.color.day_bg));

        currentUser = User.getCurrentUser();
        // In onClick the edit button starts the report flow (report_reason), even though its label
        // is text_edit.
        editButton.setVisibility(View.VISIBLE);
        editButton.setText(R.string.text_edit);
        // Constants.share decides at creation whether sharing is available at all: 1 shows the
        // button, any other value hides it and clears its text.
        if(Constants.share == 1){
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setText(R.string.text_share);
        }
        else{
            shareButton.setVisibility(View.GONE);
            shareButton.setText("");
        }
        editButton.setTextColor(ContextCompat.getColor(ItemNoteInfoActivity.this, R.color.theme));
        shareButton.setTextColor(ContextCompat.getColor(ItemNoteInfoActivity.this, R.color.theme));
        deleteButton.setTextColor(ContextCompat.getColor(ItemNoteInfoActivity.this, R.color.theme));
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        scrollView = findViewById(R.id.scrollView);
        tagButton = findViewById(R.id.btn_tag);
        tagButton.getPaint().setFakeBoldText(true);
        moreButton = findViewById(R.id.btn_more);
        tagNameText = findViewById(R.id.txt_tag);
        tagNameText.getPaint().setFakeBoldText(true);
        dateText = findViewById(R.id.txt_date);
        commentCountText = findViewById(R.id.txt_comment_count);
        shareCountText = findViewById(R.id.txt_share_count);
        likeButton = findViewById(R.id.txt_like);
        commentList = findViewById(R.id.comment_list);
        commentLayout = findViewById(R.id.ll_bottom_comment);
        addressButton = findViewById(R.id.btn_address);
        avatarImage = findViewById(R.id.img_avatar);
        chatButton = findViewById(R.id.txt_chat);
        progressText = findViewById(R.id.txt_progress);
        playIcon = findViewById(R.id.img_play);
        playButton = findViewById(R.id.btn_play);
        waveContainer = findViewById(R.id.id_wave_container);
        audioLayout = findViewById(R.id.audio_layout);
        hintText = findViewById(R.id.txt_hint);

        group = findViewById(R.id.group);

        contentLayout = findViewById(R.id.layout_content);
        titleText = findViewById(R.id.txt_title);
        divider = findViewById(R.id.divider1);
        divider.setBackgroundColor(ContextCompat.getColor(ItemNoteInfoActivity.this, R.color.day_bg));

        // The comment and share counters are hidden on this screen, while the like control stays
        // visible.
        commentCountText.setVisibility(View.GONE);
        shareCountText.setVisibility(View.GONE);
        likeButton.setVisibility(View.VISIBLE);
        chatButton.setText(R.string.text_chat);

        hintText.setVisibility(View.GONE);
        commentLayout.setVisibility(View.VISIBLE);
        commentList.setVisibility(View.GONE);

        tagButton.setOnClickListener(this);
        tagNameText.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // setCompoundDrawables does not size the drawable by itself, so bounds are set first. Both
        // sides come from dpToPx(…, 22.0F), the same sizing that updateLikeView uses later.
        likeIcon = getResources().getDrawable( R.drawable.like);
        likeIcon.setBounds( 0, 0,  com.heytap.mcssdk.f.c_2.dpToPx(ItemNoteInfoActivity.this, 22.0F),  com.heytap.mcssdk.f.c_2.dpToPx(ItemNoteInfoActivity.this, 22.0F));
        chatButton.setCompoundDrawables( likeIcon, null, null, null);

        // The note is requested only for a logged-in user whose id and the passed nid both pass
        // the isNullOrEmpty check. Otherwise no request is made and note is never loaded.
        if(currentUser.logined() && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.getUser_id())
                && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(noteId)){
            okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
            builder.add("nid", noteId);
            builder.add("user_id", currentUser.getUser_id());
            builder.add("access_token", currentUser.getAccess_token());
            request = builder.build();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(Api.getURLForApi("note_info"));
            requestBuilder.post(request);
            httpRequest = requestBuilder.build();

            okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(httpRequest);
            // ItemNoteInfoCallback gets the activity itself, so the handling of the note_info
            // response can write to this screen's fields.
            HttpResponseCallback responseCallback =
                    new HttpResponseCallback<>(new ItemNoteInfoCallback(
                            ItemNoteInfoActivity.this));
            call.enqueue(responseCallback);
        }

        // 选项名称
        getString(R.string.text_share);
        getString(R.string.text_edit);
        // The three labels must keep this order, because the share dialog's click handler chooses
        // its action by index.
        menuItems = new String[]{getString(R.string.text_save_photo), getString(R.string.text_share_wx), getString(R.string.text_share_wb)};
    }

    /**
     * Static and given the activity, so it can be called from outside the instance. The text is
     * like_count followed by like_action when the count is above zero, and is empty otherwise.
     */
    static void updateLikeView(ItemNoteInfoActivity activity){
        if(activity.note.like_count > 0){
            activity.likeButton.setText(activity.note.like_count + activity.note.like_action);
        }
        else{
            activity.likeButton.setText("");
        }
        // Starts from the outline star and switches to the filled star only when like_flag is
        // positive. Bounds are set again because a new Drawable is fetched each time.
        activity.likeIcon = activity.getResources().getDrawable( R.drawable.star);
        // 已点赞时显示实心图标
        if(activity.note.like_flag > 0){
            activity.likeIcon = activity.getResources().getDrawable( R.drawable.star_fill);
        }
        activity.likeIcon.setBounds( 0, 0,  com.heytap.mcssdk.f.c_2.dpToPx(activity, 22.0F),  com.heytap.mcssdk.f.c_2.dpToPx(activity, 22.0F));
        activity.likeButton.setCompoundDrawables( activity.likeIcon, null, null, null);
    }

    /**
     * Toggles between the normal content header and a one-line title made of the app name in the
     * theme color, a separator, and the world label in secondary text color, so the shared
     * screenshot carries the brand.
     */
    final void updateTitle(){
        if(!shareMode){
            contentLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }
        else{
            contentLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);

            titleSpanny = new Spanny();

            titleSpanny.append(getString(R.string.app_name), new ForegroundColorSpan(ContextCompat.getColor(ItemNoteInfoActivity.this, R.color.theme)));
            titleSpanny.append("  •  ", new ForegroundColorSpan(ContextCompat.getColor(ItemNoteInfoActivity.this, R.color.night_text_2)));
            titleSpanny.append(getString(R.string.world), new ForegroundColorSpan(ContextCompat.getColor(ItemNoteInfoActivity.this,  R.color.night_text_2)));

            titleText.setText(titleSpanny);
        }
    }
    /**
     * Reads note.pt_data as a MapAddress and builds the label as city, then " · ", then name,
     * skipping either part that fails the isNullOrEmpty check. For example, city A and name B give "A · B",
     * and city A alone gives "A · ".
     */
    final void showAddress(){
        if(note.pt_data != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(note.pt_data)){
            Type resultType = new TypeToken<MapAddress>() {
            }.getType();
            MapAddress amapPoi = new Gson().fromJson(note.pt_data, resultType);
            String address = "";
            if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(amapPoi.city)){
                address = new StringBuilder(address).append(amapPoi.city).append(" · ").toString();
            }
            if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(amapPoi.name)){
                address = new StringBuilder(address).append(amapPoi.name).toString();
            }
            // The button becomes visible whenever pt_data is present. Its icon, text, color and
            // click listener are set only when the parsed type is above zero, so a place of type 0
            // shows the button without refreshing its content.
            addressButton.setVisibility(View.VISIBLE);
            if(amapPoi.type > 0){
                Drawable leftDrawable = getResources().getDrawable(R.drawable.location);
                leftDrawable.setBounds(0, 0,  com.heytap.mcssdk.f.c_2.dpToPx(ItemNoteInfoActivity.this, 18.0F),  com.heytap.mcssdk.f.c_2.dpToPx(ItemNoteInfoActivity.this, 18.0F));
                addressButton.setCompoundDrawables( leftDrawable, null, null, null);
                addressButton.setText(address);
                addressButton.setTextColor(ContextCompat.getColor(ItemNoteInfoActivity.this, R.color.theme));

                addressButton.setOnClickListener(this);
            }
        }
        else{
            // With no pt_data the button is hidden and its tag is cleared, which is the state left
            // behind after the delete-location broadcast.
            addressButton.setVisibility(View.GONE);
            addressButton.setTag(null);
        }
    }

    /**
     * 创建点赞动画弹窗
     */
    static void createLikePopup(ItemNoteInfoActivity activity){
        final View likePopupView = activity.getLayoutInflater().inflate(R.layout.like_anim_pop, null, false);
        activity.likePopup = new PopupWindow(likePopupView);
        activity.likePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        activity.likePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        activity.likeAnimImage =  likePopupView.findViewById(R.id.img_like);
    }
    /**
     * 点赞动画
     */
    static void playLikeAnimation(ItemNoteInfoActivity activity){
        //  1、透明度动画
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);

        alphaAnimation.setRepeatMode(Animation.REVERSE);

        animationSet.addAnimation(alphaAnimation);

        //  2、缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.2f, 0.5f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);

        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setStartOffset(0);
        // decelerate_interpolator makes the growth slow down toward 1.2, so the image settles
        // instead of stopping sharply.
        scaleAnimation.setInterpolator(activity, android.R.anim.decelerate_interpolator);

        animationSet.addAnimation(scaleAnimation);

        // The animated view belongs to likePopup, so createLikePopup has to have run before this
        // call, or likeAnimImage is null.
        activity.likeAnimImage.startAnimation(animationSet);

        Handler handler = new Handler();
        handler.postDelayed(new FadeOutRunnable(activity), 400);
        new Handler().postDelayed(new NoteInfoDialogDismissRunnable(activity), 600);
    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(action)) {
            return;
        }
        switch (action) {
            case "action_feedback_note":
                ComMethod.setAlert(this, "举报成功！", R.color.theme);
                break;
            // This screen sends this action itself after a successful create-location or
            // delete-location request. Receiving it here is what writes the new pt_data into note
            // and redraws the address button.
            case "action_note_update_map":
                String ptData = intent.getStringExtra("pt_data");
                note.pt_data = ptData;
                showAddress();

                break;
            default:
                break;
        }
    }
    /**
     * POI 搜索结果加载
     */
    final void loadPoiSearch(){

        if(currentUser != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.user_id)){
            searchKeyword = (searchInput.getText() == null ? "" : searchInput.getText().toString());
            if(searchType == 0){
                okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();
                // The domestic search uses the e.y builder with e.y.h, while every other request
                // in this file uses e.s. The two tabs therefore send their parameters through
                // different builders.
                builder.setType(okhttp3.MultipartBody.FORM);
                builder.addFormDataPart("user_id", currentUser.getUser_id());
                builder.addFormDataPart("access_token", currentUser.getAccess_token());
                builder.addFormDataPart("keyword", searchKeyword);
                builder.addFormDataPart("region", cityCode);
                // Device coordinates are added only in the branch guarded by isNullOrEmpty(searchKeyword), so
                // a keyword search is bounded by region alone while the other branch also sends
                // lat and lng.
                if(com.heytap.mcssdk.f.c_2.isNullOrEmpty(searchKeyword)){
                    builder.addFormDataPart("lat", "" + latitude);
                    builder.addFormDataPart("lng", "" + longitude);
                }

                request = builder.build();
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(Api.getURLForApi("poi_search"));
                requestBuilder.post(request);
                httpRequest = requestBuilder.build();
                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(httpRequest);
                HttpResponseCallback responseCallback =
                        new HttpResponseCallback<>(new ResultCallback(){
                            @Override
                            public void onReqFailed(Object result) {
                            }
                            @Override
                            public void onReqSuccess(Object result) {
                                String json = (String)result;
                                if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(json)){
                                    Type type = new TypeToken<JSONResult<List<AbroadPoi>>>() {
                                    }.getType();
                                    JSONResult returnData = new Gson().fromJson(json, type);

                                    if(returnData != null){
                                        // 获取成功
                                        if(returnData.code == 0){
                                            if(returnData.data != null){
                                                // A successful response with data replaces poiList;
                                                // when data is null the previous list stays. The
                                                // scroll back to the top runs only when the new list
                                                // has rows.
                                                poiList = (List<AbroadPoi>) returnData.data;
                                                if(poiList.size() > 0){
                                                    poiListView.smoothScrollToPosition(0);
                                                }
                                            }

                                            // The create-location footer is hidden when there are
                                            // more than 8 results or when the keyword fails the isNullOrEmpty
                                            // check. For example, 9 results hide it, while 3
                                            // results for "cafe" show it as 创建地点"cafe".
                                            if((poiList != null && poiList.size() > 8) || com.heytap.mcssdk.f.c_2.isNullOrEmpty(searchKeyword)){
                                                createPoiFooter.setVisibility(View.GONE);
                                            }
                                            else{
                                                createPoiFooter.setVisibility(View.VISIBLE);
                                                createPoiText.setText(new StringBuilder("创建地点\"").append(searchKeyword).append("\"").toString());
                                                // The no-result text shows only when the list is
                                                // empty and cityCode also fails the isNullOrEmpty check. With a
                                                // known city code it stays hidden even when no rows
                                                // came back.
                                                if((poiList != null && poiList.size() != 0) || !com.heytap.mcssdk.f.c_2.isNullOrEmpty(cityCode)){
                                                    noResultText.setVisibility(View.GONE);
                                                } else{
                                                    noResultText.setVisibility(View.VISIBLE);
                                                }

                                            }
                                        }
                                        else{
                                            createPoiFooter.setVisibility(View.GONE);
                                        }
                                    }

                                    poiAdapter.notifyDataSetChanged();
                                }
                                else{
                                    // When the body fails the isNullOrEmpty check, the footer and the
                                    // no-result text are both shown, and the adapter is not
                                    // notified.
                                    createPoiFooter.setVisibility(View.VISIBLE);
                                    noResultText.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                call.enqueue(responseCallback);
            }
            else if(searchType == 1){
                // The abroad tab never shows the no-result text, so it is hidden before the
                // request goes out.
                noResultText.setVisibility(View.GONE);

                okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
                builder.add("user_id", currentUser.user_id);
                builder.add("access_token", currentUser.access_token);
                builder.add("keyword", searchKeyword);

                request = builder.build();
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(Api.getURLForApi("poi_abroad_search"));
                requestBuilder.post(request);
                httpRequest = requestBuilder.build();

                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(httpRequest);
                HttpResponseCallback responseCallback =
                        new HttpResponseCallback<>(new ResultCallback() {
                            @Override
                            public void onReqFailed(Object result) {
                            }
                            @Override
                            public void onReqSuccess(Object result) {
                                String json = (String)result;
                                if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(json)){
                                    Type type = new TypeToken<JSONResult<List<AbroadPoi>>>() {
                                    }.getType();
                                    JSONResult returnData = new Gson().fromJson(json, type);

                                    if(returnData != null){
                                        // 获取成功
                                        if(returnData.code == 0){
                                            if(returnData.data != null){
                                                poiList = (List<AbroadPoi>) returnData.data;
                                                if(poiList.size() > 0){
                                                    poiListView.smoothScrollToPosition(0);
                                                }
                                            }

                                            if((poiList != null && poiList.size() > 8) || com.heytap.mcssdk.f.c_2.isNullOrEmpty(searchKeyword)){
                                                createPoiFooter.setVisibility(View.GONE);
                                            }
                                            else{
                                                createPoiFooter.setVisibility(View.VISIBLE);
                                                createPoiText.setText(new StringBuilder("创建地点\"").append(searchKeyword).append("\"").toString());
                                            }
                                        }
                                        else if(returnData.code == 5){
                                            Toast.makeText(ItemNoteInfoActivity.this, getString(R.string.noon_count_error), Toast.LENGTH_SHORT).show();
                                            createPoiFooter.setVisibility(View.GONE);
                                        }
                                        else if(returnData.code == 20000){
                                            Toast.makeText(ItemNoteInfoActivity.this, getString(R.string.abroad_create_error), Toast.LENGTH_SHORT).show();
                                            createPoiFooter.setVisibility(View.GONE);
                                        }
                                    }

                                    poiAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                call.enqueue(responseCallback);
            }
        }
    }

    /**
     * poi 检索，获取地址列表
     */
    private void showLocationPopup(String address, View view){
        if (ContextCompat.checkSelfPermission(ItemNoteInfoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            ContextCompat.checkSelfPermission(ItemNoteInfoActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // Only enabled providers are considered. GPS is preferred when it has a last known fix;
        // otherwise the network provider's last fix is used, which may also be null. Earlier
        // values stay in lastLocation when neither gives one.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        String locationProvider = providers.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : null;
        String networkProvider = providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : null;
        if(locationProvider != null && locationManager.getLastKnownLocation(locationProvider) != null){
            lastLocation = locationManager.getLastKnownLocation(locationProvider);
        }
        else if(networkProvider != null){
            lastLocation = locationManager.getLastKnownLocation(networkProvider);
        }

        // The popup and all its child views are built only the first time. Later calls reuse them
        // and only clear the search text, so the listeners and tabs set up here last for the life
        // of the activity.
        if(poiPopup == null){
            final View poiPopupView = getLayoutInflater().inflate(R.layout.poi_box, null, false);
            poiPopup = new PopupWindow(poiPopupView);
            poiPopup.setWidth(OneTimerApplication.screenWidth);
            // Height is nine tenths of the screen height using integer arithmetic; a 2000 px
            // screen gives 1800 px.
            poiPopup.setHeight(OneTimerApplication.screenHeight * 9 / 10);
            // A non-null background together with setFocusable(true) lets the back key and taps
            // outside the popup dismiss it, which in turn runs NoteInfoPopupDismissListener.
            poiPopup.setBackgroundDrawable(getDrawable(R.drawable.transparent));
            poiPopup.setFocusable(true);
            poiPopup.setClippingEnabled(false);
            poiPopup.setOnDismissListener(new NoteInfoPopupDismissListener(ItemNoteInfoActivity.this));

            poiTitleText = poiPopupView.findViewById(R.id.txt_poi_title);
            poiListView = poiPopupView.findViewById(R.id.poi_listview);
            poiCloseButton = poiPopupView.findViewById(R.id.btn_close);
            poiSearchBar = poiPopupView.findViewById(R.id.layout_search_bar);
            searchInput = poiPopupView.findViewById(R.id.edt_search);
            searchHintText = poiPopupView.findViewById(R.id.txt_search_hint);
            poiTabLayout = poiPopupView.findViewById(R.id.tabLayout);
            searchLayout = poiPopupView.findViewById(R.id.layout_search);
            addressLayout = poiPopupView.findViewById(R.id.layout_item_address);
            addressNameText = poiPopupView.findViewById(R.id.txt_address_name);
            addressDetailText = poiPopupView.findViewById(R.id.txt_address_detail);
            locateButton = poiPopupView.findViewById(R.id.btn_locate);
            deleteLocationButton = poiPopupView.findViewById(R.id.btn_delete_location);
            amapButton = poiPopupView.findViewById(R.id.btn_amap);
            baiduMapButton = poiPopupView.findViewById(R.id.btn_baidu_map);

            // 添加地点tip
            createPoiFooter = (LinearLayout)getLayoutInflater().inflate(R.layout.create_poi_footer, null);
            createPoiText = createPoiFooter.findViewById(R.id.btn_create_title);
            noResultText = createPoiFooter.findViewById(R.id.txt_no_result);

            poiCloseButton.setOnClickListener(this);
            poiSearchBar.setVisibility(View.GONE);
            createPoiText.setOnClickListener(this);

            poiAdapter = new PoiAdapter();

            poiListView.setAdapter(poiAdapter);
            // The footer is added as a list footer and afterwards shown or hidden; search mode
            // adds it back after detail mode removes it, so the search results never rebuild it.
            poiListView.addFooterView(createPoiFooter);

            createPoiFooter.setVisibility(View.GONE);

            // 创建tab
            tabEntities.clear();
            // One tab is made for each entry of tabTitles, so tab index and searchType stay
            // matched: 0 for domestic and 1 for abroad.
            for (int i = 0; i < tabTitles.length; i++) {
                tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
            }
            poiTabLayout.setTabData(tabEntities);
        }
        else{
            // 重置搜索内容
            searchInput.setText("");
        }
        if(com.heytap.mcssdk.f.c_2.isNullOrEmpty(address)){
            searchLayout.setVisibility(View.VISIBLE);
            poiListView.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            deleteLocationButton.setVisibility(View.GONE);

            poiTitleText.setOnClickListener(this);
            poiTabLayout.setVisibility(View.VISIBLE);
            if(poiListView.getFooterViewsCount() == 0){
                poiListView.addFooterView(createPoiFooter);
            }

            createPoiFooter.setVisibility(View.GONE);
            // Search mode always reopens on the domestic tab with an empty list. The adapter is
            // notified before the new search so rows from the last search are not shown meanwhile.
            searchType = 0;
            poiTabLayout.setCurrentTab(searchType);
            searchHintText.setVisibility(View.GONE);

            if(poiList != null){
                poiList.clear();
            }
            poiAdapter.notifyDataSetChanged();

            loadPoiSearch();
            // The tab, key and item listeners are attached again on every search-mode opening.
            // Each call replaces the previous listener, so they do not pile up.
            poiTabLayout.setOnTabSelectListener(new ItemNoteTabSelectListener(ItemNoteInfoActivity.this));
            searchInput.setOnKeyListener(new ItemNoteInfoKeyListener(ItemNoteInfoActivity.this));

            poiListView.setOnItemClickListener(new PoiItemClickListener(ItemNoteInfoActivity.this));
        }
        else{
            searchLayout.setVisibility(View.GONE);
            poiListView.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            // Detail mode takes the create footer out of the list so it cannot show under the
            // place details.
            poiListView.removeFooterView(createPoiFooter);

            // Locate and delete are offered only when the current user's id equals the note's uid,
            // so other viewers get a read-only view of the place.
            if(currentUser != null && note.nid != null && currentUser.user_id.equals(note.uid)){
                locateButton.setVisibility(View.VISIBLE);
                deleteLocationButton.setVisibility(View.VISIBLE);
            }
            else{
                locateButton.setVisibility(View.GONE);
                deleteLocationButton.setVisibility(View.GONE);
            }
            MapAddress data = new Gson().fromJson(address, new TypeToken<MapAddress>() {
            }.getType());
            addressNameText.setText(data.name);
            // The detail line joins province, city, district and address with no separator,
            // skipping each part that fails the isNullOrEmpty check. For example, parts P, C and D with no
            // address give "PCD".
            Spanny spanny = new Spanny();
            if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(data.province)){
                spanny.append(data.province);
            }
            if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(data.city)){
                spanny.append(data.city);
            }
            if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(data.district)){
                spanny.append(data.district);
            }
            if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(data.address)){
                spanny.append(data.address);
            }

            addressDetailText.setText(spanny);

            // Stored for the map-app buttons, which read these strings when tapped. They stay as
            // they were until another detail-mode opening replaces them.
            latitudeStr = data.lat;
            longitudeStr = data.lng;

            amapButton.setOnClickListener(this);
            baiduMapButton.setOnClickListener(this);
            deleteLocationButton.setOnClickListener(this);
            locateButton.setOnClickListener(this);
        }
        // The background is dimmed to 0.5 alpha only when the popup is actually shown now, so
        // reopening it while visible does not dim the window twice.
        if(poiPopup != null && ! poiPopup.isShowing() ){
            poiPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            // 设置背景半透明
            ComMethod.backgroundAlpha(0.5f, getWindow());
        }
        // 有位置时先查询城市编码，再加载 POI
        if(lastLocation != null){
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            if(searchType == 0 && currentUser != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.user_id)){
                okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
                builder.add("user_id", currentUser.user_id);
                builder.add("access_token", currentUser.access_token);
                builder.add("lat", "" + latitude);
                builder.add("lng", "" + longitude);
                request = builder.build();

                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(Api.getURLForApi("poi_regeo"));
                requestBuilder.post(request);
                httpRequest = requestBuilder.build();
                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(httpRequest);
                HttpResponseCallback responseCallback =
                        new HttpResponseCallback<>(new ResultCallback() {
                            @Override
                            public void onReqFailed(Object result) {
                                loadPoiSearch();
                            }
                            @Override
                            public void onReqSuccess(Object result) {
                                String json = (String)result;
                                if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(json)){
                                    Type type = new TypeToken<JSONResult<Map<String, String>>>() {
                                    }.getType();

                                    JSONResult returnData = new Gson().fromJson(json, type);
                                    if (returnData != null) {
                                        // 查找成功
                                        if(returnData.code == 0){
                                            if(returnData.data != null){
                                                Map map = (Map) returnData.data;
                                                // A missing citycode becomes an empty string. Only a
                                                // value that passes the isNullOrEmpty check is kept, both in
                                                // Constants and in the userInfo preferences, so a
                                                // later Constants.cityCode read and a restart both
                                                // see it.
                                                cityCode = map.get("citycode") == null ? "" : map.get("citycode").toString();
                                                if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(cityCode)){
                                                    Constants.cityCode = cityCode;
                                                    SharedPreferences.Editor editor = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                                                    editor.putString("citycode", cityCode);
                                                    editor.apply();
                                                }
                                            }
                                        }
                                    }
                                }

                                loadPoiSearch();
                            }
                        });
                call.enqueue(responseCallback);
            }
        }
        else{
            loadPoiSearch();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if( requestCode == 2 && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
            permissionGranted = true;
        }
        else if(requestCode == 3){
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    showLocationPopup(null, addressButton);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(player != null){
            player.stop();
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
        if(progressRunnable != null){
            // progressHandler is always non-null here, because the STATE_READY branch creates it
            // before it assigns progressRunnable.
            progressHandler.removeCallbacks(progressRunnable);
        }
        resetPlayback(ItemNoteInfoActivity.this, 0L);

        if(broadcastReceiver != null && localBroadcastManager != null){
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Non-static inner class that reads the activity's poiList, latitude and longitude directly. A
     * change to those fields shows up only after notifyDataSetChanged.
     */
    class PoiAdapter extends BaseAdapter {
        private Context context;
        private class ViewHolder{
            private TextView nameText;
            private TextView addressText;
            public ViewHolder(View view){
                nameText = view.findViewById(R.id.txt_name);
                addressText = view.findViewById(R.id.txt_address);
                TextView countText = view.findViewById(R.id.txt_count);
            }

        }
        PoiAdapter(){
            context = ItemNoteInfoActivity.this;
        }
        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list can be drawn before any search has
            // returned.
            return poiList == null ? 0 : poiList.size();
        }
        @Override
        public Object getItem(int position) {
            // Rows are not looked up through getItem; PoiItemClickListener gets the activity
            // instead, and the row id is simply the position.
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard view recycling: a row is inflated and given a ViewHolder only when the
            // ListView has no view to reuse. Recycled rows get their holder back from the tag.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_poi_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }

            AbroadPoi singlePoi = poiList.get(position);

            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.night_text));
            holder.addressText.setTextColor(ContextCompat.getColor(context, R.color.night_text_2));

            holder.nameText.setText(singlePoi.name);

            // ComMethod.distance takes longitude before latitude for both points, the device first
            // and the place second. Below 1 the result is written in meters, otherwise in
            // kilometers.
            double poiDistance = ComMethod.distance(longitude, latitude, singlePoi.location.get("lng"), singlePoi.location.get("lat"));
            String distanceText = "";
            if(poiDistance < 1){
                // The "#.0" pattern keeps one decimal and no leading zero. For example 0.25
                // becomes "250.0m", 1.234 becomes "1.2km", and 0.0005 becomes ".5m".
                distanceText = new DecimalFormat("#.0").format(poiDistance * 1000) + "m";
            }
            else{
                distanceText = new DecimalFormat("#.0").format(poiDistance) + "km";
            }
            // After formatting, the distance text is never empty, so the row normally reads
            // distance, then " | ", then the address, for example "1.2km | some street".
            if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(distanceText)){
                distanceText = new StringBuilder().append(distanceText).append(" | ").append(singlePoi.address).toString();
            }
            else{
                distanceText = singlePoi.address;
            }
            holder.addressText.setText(distanceText);

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Holds the JSON for a newly created place. Only the create-location case assigns it.
        String mapDataJson = "";
        switch(v.getId()){
            // 返回事件处理
            case R.id.btn_back:
                finish();
                break;
            // 标签标题
            case R.id.txt_tag:
                // Opens the tag's own screen, keyed only by tag_name.
                intent = new Intent(ItemNoteInfoActivity.this, ItemActivity.class);
                intent.putExtra("tag_name", note.tag_name);
                startActivity(intent);
                break;
            // 用户日记
            case R.id.btn_tag:
                // Opens the author's notes, passing nickname, uid and gender from the note.
                intent = new Intent(ItemNoteInfoActivity.this, UserNoteActivity.class);
                intent.putExtra("nickname", note.nickname);
                intent.putExtra("uid", note.uid);
                intent.putExtra("gender", note.gender);
                startActivity(intent);
                break;
            case R.id.btn_amap:
                try {
                    // Builds a viewMap URI for the amap scheme from the detail-mode coordinates.
                    // When no installed app handles it, startActivity throws
                    // ActivityNotFoundException, which is caught here and turned into a toast.
                    StringBuffer stringBuffer  = new StringBuffer("androidamap://viewMap?sourceApplication=")
                            .append("OneTimer")
                            .append("&lat=").append(latitudeStr)
                            .append("&lon=").append(longitudeStr).append("&dev=").append(1);
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(ItemNoteInfoActivity.this, getString(R.string.goto_amap), Toast.LENGTH_SHORT).show();
                }
                break;
            // 查看百度地图
            case R.id.btn_baidu_map:
                try {
                    // Builds a geocoder URI in the baidumap scheme with latitude then longitude.
                    // As with the other map button, a missing app ends in the catch and a toast.
                    StringBuffer stringBuffer  = new StringBuffer("baidumap://map/geocoder?location=")
                            .append(latitudeStr)
                            .append(",").append(longitudeStr).append("&src=andr.baidu.openAPIdemo");
                    intent = new Intent();
                    intent.setData(Uri.parse(stringBuffer.toString()));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(ItemNoteInfoActivity.this, getString(R.string.goto_baidu_map), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_address:
                // noteNid is set before the popup opens, so the create and delete handlers later
                // act on this note even after the popup has closed.
                if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(note.pt_data)){
                    noteNid = note.nid;
                    String uid = note.uid;
                    if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(note.pt_data)){
                        showLocationPopup(note.pt_data, v);
                    }
                }
                break;
            // 分享
            case R.id.btn_share:
                // 隐藏不需要分享的部分
                shareMode = true;
                updateTitle();

                CircleDialog.Builder compat = new CircleDialog.Builder();
                compat.setTitle(getString(R.string.confirm_share))
                        .configTitle(
                                new ConfigTitle() {
                                    @Override
                                    public void onConfig(TitleParams params) {
                                        //标题颜色等
                                        params.textColor = getResources().getColor(R.color.night_text_2);
                                        params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemNoteInfoActivity.this, 14.0F);
                                    }
                                }).setSubTitle("")
                        .configSubTitle(
                        new ConfigSubTitle() {
                            @Override
                            public void onConfig(SubTitleParams params) {
                                //子标题颜色等
                                params.height = 1;
                                params.backgroundColor = getResources().getColor(R.color.line_color);
                            }
                        }).setItems(menuItems, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The screenshot covers the whole scroll view, including content off
                        // screen, with rounded corners sized by dpToPx(…, 5.0F) and a screen_shot
                        // background color.
                        shareBitmap = ComMethod.convertViewToBitmapRadiu(scrollView, R.color.screen_shot, ItemNoteInfoActivity.this, com.heytap.mcssdk.f.c_2.dpToPx(ItemNoteInfoActivity.this, 5.0F));
                        shareMode = false;
                        updateTitle();
                        // 获取日期和封面图
                        String front = "";
                        String title;
                        // The share title is the start date written as yyyy年MM月dd日 followed by
                        // full_day_text filled with hoursBetween(end, start). start_time and end_time are
                        // decimal long strings, and the title stays empty when either one is
                        // missing.
                        if(note != null && note.start_time != null && note.end_time != null){
                            title = new StringBuilder(com.heytap.mcssdk.f.c_2.formatTime(Long.parseLong(note.start_time), "yyyy年MM月dd日"))
                                    .append(String.format(getResources().getString(R.string.full_day_text),
                                            com.heytap.mcssdk.f.c_2.hoursBetween(Long.valueOf(Long.parseLong(note.end_time)),
                                                    Long.valueOf(Long.parseLong(note.start_time)))))
                                    .toString();
                        }
                        else{
                            title = "";
                        }
                        // The first photo's thumb is the link preview image; with no photos it
                        // stays an empty string.
                        if(note != null && note.photos != null && note.photos.size() > 0){
                            front = note.photos.get(0).thumb;
                        }

                        // The switch uses the row id, which here follows the row order of
                        // menuItems.
                        switch((int) id){
                            case 0: // 保存到相册
                                if (shareBitmap != null) {
                                    String saveFolder = Constants.StoragePath;
                                    String saveFileName = System.currentTimeMillis() + ".jpg";
                                    // The folder and file name are joined directly, so
                                    // Constants.StoragePath has to end with a path separator. The
                                    // timestamp name keeps each save from overwriting the last.
                                    String filePath = saveFolder + saveFileName;

                                    if (ComMethod.CheckVersion()) {
                                        // In the branch that calls requestPermissions,
                                        // permissionGranted is left as it was, so the save below
                                        // goes ahead there only if an earlier result for code 2
                                        // already set it.
                                        if (ComMethod.CheckPerssion(Manifest.permission.WRITE_EXTERNAL_STORAGE, ItemNoteInfoActivity.this)
                                                && ComMethod.CheckPerssion(Manifest.permission.READ_EXTERNAL_STORAGE, ItemNoteInfoActivity.this)) {
                                            //申请WRITE_EXTERNAL_STORAGE权限
                                            ActivityCompat.requestPermissions(ItemNoteInfoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    2);

                                        } else {
                                            permissionGranted = true;
                                        }
                                    } else {
                                        permissionGranted = true;
                                    }

                                    if (permissionGranted) {
                                        // 保存图片至本地
                                        BitmapSaver.saveBitmap(filePath, shareBitmap, ItemNoteInfoActivity.this);

                                        // 发送广播更新文件列表
                                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri uri = Uri.fromFile(new File(filePath));
                                        scanIntent.setData(uri);
                                        sendBroadcast(scanIntent);

                                        ComMethod.setAlert(ItemNoteInfoActivity.this, "已保存到相册！", R.color.theme);
                                    }
                                }
                                break;
                            case 1:
                                // Both share targets get the same link, Api.API_SHARE_NOTE plus
                                // noteId, with tag_name as heading, the dated title and the cover
                                // thumb. Only the first argument, 0 or 1, differs.
                                BitmapSaver.startBackgroundTask(0, ItemNoteInfoActivity.this,
                                        Api.API_SHARE_NOTE + noteId, note.tag_name, title, front);
                                break;
                            case 2:
                                BitmapSaver.startBackgroundTask(1, ItemNoteInfoActivity.this,
                                        Api.API_SHARE_NOTE + noteId, note.tag_name, title, front);
                                break;
                            default:
                                break;
                        }
                    }
                }).configItems(
                        new ConfigItems() {
                            @Override
                            public void onConfig(ItemsParams params) {
                                //字体等
                                params.textColor = getResources().getColor(R.color.theme);
                                params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemNoteInfoActivity.this, 18.0F);
                            }
                        })
                        .setNegative(getString(R.string.cancel), null)
                        .configNegative(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                //字体等
                                params.textColor = getResources().getColor(R.color.theme);
                                params.textSize = com.heytap.mcssdk.f.c_2.spToPx(ItemNoteInfoActivity.this, 18.0F);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the dialog turns share mode off and puts the normal
                                // header back.
                                shareMode = false;
                                updateTitle();

                            }}).show(getSupportFragmentManager());
                break;
            // 举报
            case R.id.btn_edit:
                // Starts the report flow, with act 12 and the whole note as the data extra. The
                // result is reported back through the action_feedback_note broadcast.
                intent = new Intent(ItemNoteInfoActivity.this, InteractiveActivity.class);
                intent.putExtra("type", "report_reason");
                intent.putExtra("act", 12);
                intent.putExtra("data", note);
                startActivity(intent);
                break;
            // 删除事件
            case R.id.btn_delete:
                // Starts the confirm-delete flow for result request code 0. The hide request
                // itself is sent from onActivityResult.
                intent = new Intent(ItemNoteInfoActivity.this, InteractiveActivity.class);
                intent.putExtra("type", "delete_note");
                intent.putExtra("act", 20);

                startActivityForResult(intent, 0);
                break;
            // 点赞
            case R.id.txt_like:
                if(currentUser != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.getUser_id())){
                    okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
                    builder.add("user_id", currentUser.getUser_id());
                    builder.add("access_token", currentUser.getAccess_token());
                    builder.add("nid", note.nid);

                    // The flag asks the server for the opposite of the current state: "1" to like
                    // when like_flag is 0, otherwise "0" to unlike.
                    builder.add("flag", note.like_flag == 0 ? "1" : "0");

                    request = builder.build();
                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    requestBuilder.url(Api.getURLForApi("world_note_like"));
                    requestBuilder.post(request);
                    httpRequest = requestBuilder.build();

                    okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(httpRequest);
                    HttpResponseCallback responseCallback =
                            new HttpResponseCallback<>(new ResultCallback(){
                                @Override
                                public void onReqFailed(Object result) {
                                }
                                @Override
                                public void onReqSuccess(Object result) {
                                    String json = (String)result;
                                    if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(json)){
                                        JSONResult returnData = JSONCommonResult.fromJsonString(json);
                                        if(returnData != null){
                                            // 点赞成功
                                            if(returnData.code == 0){
                                                // 如果原来是点赞的，这次就变为不点赞了
                                                note.like_flag = note.like_flag == 0 ? 1 : 0;

                                                if(note.like_flag > 0){
                                                    // 显示动画
                                                    if(likePopup == null){
                                                        createLikePopup(ItemNoteInfoActivity.this);
                                                    }
                                                    // The popup is shown over the window that holds
                                                    // backButton, centered, and only when not already
                                                    // showing, so quick repeated likes do not stack
                                                    // popups.
                                                    if(likePopup != null && !likePopup.isShowing()){
                                                        likePopup.showAtLocation(backButton, Gravity.CENTER, 0, 0);
                                                    }

                                                    playLikeAnimation(ItemNoteInfoActivity.this);
                                                }

                                                // 增减点赞数
                                                note.like_count = note.like_flag == 1 ? note.like_count + 1 : note.like_count - 1;
                                                updateLikeView(ItemNoteInfoActivity.this);
                                            }
                                        }
                                    }
                                }
                            });
                    call.enqueue(responseCallback);
                }
                break;
            // 私信
            case R.id.txt_chat:
                // A user cannot message their own note's author. Any other case, including no
                // logged-in user, opens the private chat with the note and from = 1.
                if(currentUser != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.getUser_id()) && note.uid.equals(currentUser.getUser_id())){
                    ComMethod.setAlert(ItemNoteInfoActivity.this, "不能私信自己", R.color.theme_red);
                }
                else{
                    intent = new Intent(ItemNoteInfoActivity.this, PrivateChatActivity.class);
                    intent.putExtra("data", note);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                }
                break;
            case R.id.btn_close:
            case R.id.txt_poi_title:
                if(poiPopup != null && poiPopup.isShowing()){
                    poiPopup.dismiss();
                }
                break;

            // 创建位置
            case R.id.btn_create_title:
                // A user-created place carries only the typed name, with empty address and
                // coordinates. type = 1 makes showAddress draw it with the location icon and a
                // click listener.
                MapAddress mapAddress = new MapAddress();
                mapAddress.name = searchKeyword;
                mapAddress.address = "";
                mapAddress.lat = "";
                mapAddress.lng = "";
                mapAddress.type = 1;

                mapDataJson = new Gson().toJson(mapAddress);
                mapPtData = mapDataJson;
                if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(mapPtData) && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(noteNid)){
                    HashMap<String, Object> noteMap = new HashMap<>();
                    if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(noteNid)){
                        noteMap.put("nid", noteNid);
                    }
                    noteMap.put("pt_data", mapPtData);
                    // The local notes table is updated first, keyed by nid, so the new place is
                    // stored even when the user is offline or the server call fails.
                    DBSqliteManager.getCurrentSqlite(ItemNoteInfoActivity.this).update(SQLiteData.NoteData(), noteMap, "nid");

                    // The server is called only when noteNid reads as a number greater than zero
                    // and the user is logged in. For example, "0" updates only the local row.
                    if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(noteNid) && Double.parseDouble(noteNid) > 0){
                        User user = User.getCurrentUser();
                        if(user.logined()) {
                            okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
                            builder.add("user_id", user.user_id);
                            builder.add("access_token", user.access_token);
                            builder.add("nid", noteNid);
                            final String sentPtData = mapPtData; // a later tap changes the field
                            builder.add("data", mapPtData);
                            request = builder.build();
                            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                            requestBuilder.url(Api.getURLForApi("note_add_point"));
                            requestBuilder.post(request);
                            httpRequest = requestBuilder.build();

                            okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(httpRequest);
                            HttpResponseCallback responseCallback =
                                    new HttpResponseCallback<>(new ResultCallback() {
                                        @Override
                                        public void onReqFailed(Object result) {
                                        }
                                        @Override
                                        public void onReqSuccess(Object result) {
                                            String json = (String)result;
                                            if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(json)){
                                                JSONResult returnData = JSONCommonResult.fromJsonString(json);
                                                if(returnData != null){
                                                    // 添加成功
                                                    if(returnData.code == 0){
                                                        if(poiPopup != null && poiPopup.isShowing()){
                                                            poiPopup.dismiss();
                                                        }

                                                        // The popup is closed and action_note_update_map is
                                                        // sent with this nid and pt_data. This screen
                                                        // receives it too and redraws its address button
                                                        // from the new value.
                                                        intent = new Intent();
                                                        intent.setAction("action_note_update_map");
                                                        intent.putExtra("rowid", "");
                                                        intent.putExtra("nid", noteNid);
                                                        intent.putExtra("pt_data", sentPtData);
                                                        LocalBroadcastManager.getInstance(ItemNoteInfoActivity.this).sendBroadcast(intent);
                                                    }
                                                }
                                            }
                                        }
                                    });
                            call.enqueue(responseCallback);
                        }
                    }
                }
                break;
            // 删除位置
            case R.id.btn_delete_location:
                if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(noteNid)){
                    // Removing a place saves an empty pt_data through the same local update and
                    // note_add_point call as creating one. After the broadcast, showAddress hides
                    // the address button.
                    mapPtData = "";
                    HashMap<String, Object> noteMap = new HashMap<>();
                    if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(noteNid)){
                        noteMap.put("nid", noteNid);
                    }
                    noteMap.put("pt_data", mapPtData);
                    DBSqliteManager.getCurrentSqlite(ItemNoteInfoActivity.this).update(SQLiteData.NoteData(), noteMap, "nid");

                    if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(noteNid) && Double.parseDouble(noteNid) > 0){
                        User user = User.getCurrentUser();
                        if(user.logined()) {
                            okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
                            builder.add("user_id", user.user_id);
                            builder.add("access_token", user.access_token);
                            builder.add("nid", noteNid);
                            final String sentPtData = mapPtData; // a later tap changes the field
                            builder.add("data", mapPtData);
                            request = builder.build();
                            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                            requestBuilder.url(Api.getURLForApi("note_add_point"));
                            requestBuilder.post(request);
                            httpRequest = requestBuilder.build();

                            okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(httpRequest);
                            HttpResponseCallback responseCallback =
                                    new HttpResponseCallback<>(new ResultCallback() {
                                        @Override
                                        public void onReqFailed(Object result) {
                                        }
                                        @Override
                                        public void onReqSuccess(Object result) {
                                            String json = (String)result;
                                            if(!com.heytap.mcssdk.f.c_2.isNullOrEmpty(json)){
                                                JSONResult returnData = JSONCommonResult.fromJsonString(json);
                                                if(returnData != null){
                                                    // 删除成功
                                                    if(returnData.code == 0){
                                                        if(poiPopup != null && poiPopup.isShowing()){
                                                            poiPopup.dismiss();
                                                        }

                                                        intent = new Intent();
                                                        intent.setAction("action_note_update_map");
                                                        intent.putExtra("rowid", "");
                                                        intent.putExtra("nid", noteNid);
                                                        intent.putExtra("pt_data", sentPtData);
                                                        LocalBroadcastManager.getInstance(ItemNoteInfoActivity.this).sendBroadcast(intent);
                                                    }
                                                }
                                            }
                                        }
                                    });
                            call.enqueue(responseCallback);
                        }
                    }
                }
                break;
            case R.id.btn_locate:
                // From API 23 location needs a runtime grant. The request with code 3 goes out
                // only when both fine and coarse are denied, and onRequestPermissionsResult then
                // opens the search popup.
                if (Build.VERSION.SDK_INT >= 23){
                    //动态申请权限
                    if (ContextCompat.checkSelfPermission(ItemNoteInfoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(ItemNoteInfoActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(ItemNoteInfoActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},3);
                    }
                    else{
                        showLocationPopup(null, v);
                    }
                }
                else{
                    showLocationPopup(null, v);
                }
                break;
            // 播放和暂停音频
            case R.id.btn_play:
                if(player != null && !com.heytap.mcssdk.f.c_2.isNullOrEmpty(null)){
                    String nid = note.nid;
                    throw null;
                }

                // The player, its data source factory and its listener are built once, on the
                // first tap, and reused until onDestroy releases them.
                if(player == null){
                    dataSourceFactory = new DefaultDataSourceFactory( ItemNoteInfoActivity.this, getString(R.string.applicaton_name));

                    player =  new SimpleExoPlayer.Builder(ItemNoteInfoActivity.this).setTrackSelector(new DefaultTrackSelector(ItemNoteInfoActivity.this)).build();
                    playerListener = new Player.Listener(){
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
                                case Player.STATE_BUFFERING:
                                    break;
                                // On completion the timers are cancelled and playPosition goes
                                // back to 0, so the next tap prepares the audio again from the
                                // start. The progress text and waveform are also reset to zero.
                                case Player.STATE_ENDED:
                                    resetPlayback(ItemNoteInfoActivity.this,0L);
                                    progressHandler.removeCallbacks(progressRunnable);
                                    progressText.setText(com.heytap.mcssdk.f.c_2.formatClock(Long.valueOf(0L)) + "/"
                                            + com.heytap.mcssdk.f.c_2.formatClock(Long.valueOf(note.duration)));
                                    player.setPlayWhenReady(false);

                                    waveContainer.removeAllViews();
                                    waveView = new AudioWaveView(ItemNoteInfoActivity.this);
                                    waveView.addData(waveData, 0);
                                    waveContainer.addView(waveView);
                                    break;
                                case Player.STATE_IDLE:
                                    break;
                                case Player.STATE_READY:
                                    // READY comes both after prepare and after each pause or
                                    // resume. resetPlayback cancels any running timer first, so a
                                    // new one can be started without two tasks running at once.
                                    resetPlayback(ItemNoteInfoActivity.this,playPosition);
                                    if (playWhenReady) {
                                        startProgressTimer(ItemNoteInfoActivity.this);
                                        if (progressTask != null && progressTimer != null) {
                                            // The first tick comes after 1000 ms and then one
                                            // every 1000 ms. startProgressTimer only makes a task
                                            // when it also makes the timer, so both are checked
                                            // before scheduling.
                                            progressTimer.schedule(progressTask, 1000, 1000);
                                        }
                                    }

                                    if(progressHandler == null){
                                        progressHandler = new Handler();
                                    }
                                    progressRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            waveContainer.removeAllViews();
                                            waveView = new AudioWaveView(ItemNoteInfoActivity.this);
                                            // The playback fraction is the current position in ms
                                            // divided by the duration times 1000. For example,
                                            // 15000 ms into a 60 s note redraws the waveform at
                                            // 0.25.
                                            waveView.addData(waveData, player.getCurrentPosition()/(Float.valueOf(note.duration) * 1000));
                                            waveContainer.addView(waveView);


                                            // The runnable re-posts itself every 10 ms until
                                            // paused is set. The pause path also removes it from
                                            // the handler, so any pending run is dropped.
                                            if (!paused) {
                                                progressHandler.postDelayed(progressRunnable, 10);
                                            }
                                        }
                                    };
                                    progressHandler.postDelayed(progressRunnable, 10);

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
                    };
                    player.addListener(playerListener);
                }

                // A tap while playing pauses: the runnable is stopped, the position is saved in
                // note.play_time, and break skips the start code below. A tap while not playing
                // clears paused and carries on to start playback.
                if (player.getPlayWhenReady() == true) {
                    paused = true;
                    // 保存播放位置
                    if(progressRunnable != null){
                        progressHandler.removeCallbacks(progressRunnable);
                    }
                    playIcon.setImageResource(R.drawable.pause);
                    note.play_time = player.getCurrentPosition();
                    player.setPlayWhenReady(false);
                    break;
                }
                else {
                    paused = false;
                }

                playIcon.setImageResource(R.drawable.play);
                // At playPosition 0 a new ExtractorMediaSource is built from note.audio and
                // prepared, which loads the audio from the start. playWhenReady is then set so
                // playback begins once the player reaches READY.
                if (playPosition == 0L) {
                    player.setPlayWhenReady(false);
                    playIcon.setImageResource(R.drawable.play);
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(note.audio));
                    player.prepare(mediaSource);
                }
                player.setPlayWhenReady(true);
                break;

            default:
                break;
        }
    }

    /**
     * Timer 时间重置
     * @param activity
     * @param position
     */
    static void resetPlayback(ItemNoteInfoActivity activity, long position) {
        // 关闭定时器
        if (activity.progressTimer != null) {
            activity.progressTimer.cancel();
            activity.progressTimer = null;
        }
        if (activity.progressTask != null) {
            activity.progressTask.cancel();
            activity.progressTask = null;
        }

        activity.playPosition = position;
    }

    /**
     * Timer 开始
     * @param activity
     */
    static void startProgressTimer(ItemNoteInfoActivity activity) {
        // 创建定时器
        if (activity.progressTimer == null) {
            activity.progressTimer = new Timer();

            if (activity.progressTask == null) {
                activity.progressTask = new ItemNoteInfoTimerTask(activity);
            }
        }
    }
}
