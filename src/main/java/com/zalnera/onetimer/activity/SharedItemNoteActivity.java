package com.zalnera.onetimer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.binaryfork.spanny.Spanny;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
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
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.heytap.mcssdk.f.c_2;
import com.mylhyl.circledialog.CircleDialog;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.ItemNote;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.MapAddress;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.SharedComment;
import com.zalnera.onetimer.model.TabEntity;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.views.FirstDataAudioWaveView;
import com.zalnera.onetimer.views.MyClickableSpan;
import com.zalnera.onetimer.views.MyGridLayoutManager;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SharedItemNoteActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener {
    private Button backButton;
    private Button rightButton;
    private TextView titleView;
    /**
     * Header note. The like, audio and location handlers and the player listener read its fields
     * with no null check, so it must be set before those views are used.
     */
    ItemNote note;
    ListView noteListView;
    private LinearLayout headerView;
    TextView headerTitle;
    TextView headerSubtitle;
    TextView headerTime;
    ImageView headerAvatar;
    TextView headerDesc;
    TextView playTimeText;
    ImageView playIcon;
    Button playButton;
    LinearLayout audioLayout;
    RelativeLayout audioContainer;
    private LinearLayout locationLayout;
    ImageView locationIcon;
    TextView locationText;
    FirstDataAudioWaveView waveView;
    private RelativeLayout commentLayout;
    TextView likeCountText;
    TextView commentCountText;
    private TextView likedUsersText;
    private com.zalnera.onetimer.itemlist.ItemListHelper likeUser;
    /**
     * Note id taken from the intent's "nid" extra. It keys the note_info, comment list and comment
     * post requests, and is copied into nid when the location view is tapped.
     */
    String noteId;
    /**
     * Backing list for CommentAdapter. loadComments replaces the whole list and postComment
     * appends to it. The adapter reads this outer field on every call, so a reassigned list is
     * picked up by the next notifyDataSetChanged.
     */
    List<SharedComment> comments = new ArrayList<>();
    RecyclerView mediaList;
    String cid;
    com.zalnera.onetimer.adapter.PhotoGridAdapter photoList;
    /**
     * Holds the last built request. Every network path overwrites it just before the call, so it
     * carries no state from one call to the next.
     */
    okhttp3.Request request;
    okhttp3.RequestBody requestBody;
    CommentAdapter commentAdapter;
    /**
     * Filled by loadComments from info.like_users. Only whether it is empty decides if
     * likedUsersText is shown.
     */
    List<com.zalnera.onetimer.itemlist.ItemListHelper> likeUsers = new ArrayList<>();
    PopupWindow likePopup;
    /**
     * Current user, read once in onCreate. Each request path checks it, or its logined() result,
     * before sending user_id and access_token.
     */
    User currentUser;
    View commentMask;
    /**
     * Reply target sent with every comment post as reply_cid, and replyUid below as reply_uid.
     * Both start as "" and are set by showCommentReply when the user taps a comment written by
     * someone else.
     */
    private String replyCid = "";
    private String replyUid = "";
    EditText commentInput;
    RelativeLayout commentInputLayout;
    /**
     * True while the emoji panel is chosen over the soft keyboard. toggleEmojiPanel flips it, and
     * the reply and comment-open paths read it to decide which of the two to show.
     */
    boolean emojiShown = false;
    LinearLayout emojiPanel;
    private ListView emojiListView;
    /**
     * Set in onCreate together with receiver. onDestroy uses both to unregister the receiver for
     * action_note_update_map.
     */
    private LocalBroadcastManager localBroadcastManager;
    Intent intent;
    private OTBroadcastReceiver receiver;
    ImageView emojiToggle;
    TextView sendButton;
    TextView deleteButton;
    private TextView tipText;
    EmojiGridAdapter emojiGridAdapter;
    private RecyclerView recentEmojiList;
    private TextView recentEmojiTitle;
    private RelativeLayout emojiPageView;
    private LinearLayout footerView;
    private TextView createPoiText;
    private TextView noResultText;
    /**
     * Updated only when the full emoji grid stops scrolling. emojiPage is the row index of the
     * first fully visible cell, and emojiPageHeight is that cell's height.
     */
    private int emojiPage = 0;
    private int emojiPageHeight = 0;
    private PopupWindow emojiTipPopup;
    private SwipeRecyclerView emojiPager;
    private EmojiPagerAdapter emojiPagerAdapter;
    /**
     * Comma-split entries from the list built at the end of onCreate. Each entry is split on ':'
     * and only the part before the colon is shown or inserted, while the whole entry is stored in
     * the recent list.
     */
    private String[] emojiEntries;
    /**
     * Recent entries, newest first. loadRecentEmojis caps the list at ten, and EmojiGridAdapter
     * shows at most seven of them.
     */
    private List<String> recentEmojis;
    private SharedPreferences prefs;
    /**
     * Comma-joined recent entries, kept under "emojiData" in the "emojiInfo" preferences. A tap in
     * the full grid prepends to it, and loadRecentEmojis rewrites it trimmed and without repeats.
     */
    private String recentEmojiData;
    private ImageView loadingIcon;
    /**
     * Id of the note the player last started: nid, or rowid when c_2.isNullOrEmpty rejects nid. It becomes
     * "-1" when the player goes idle. The audio button compares it with the header note to choose
     * between pause/resume and a fresh start.
     */
    String playingNoteId;
    SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;
    private Handler progressHandler;
    private Runnable progressRunnable;
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * On message what 1 it shows elapsed/total time. The "time" value is divided by 1000 before
     * c_2.formatClock and note.duration is passed unchanged, so time 15000 with duration 60 shows c_2.formatClock(15)
     * + "/" + c_2.formatClock(60).
     */
    Handler timeHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bd = msg.getData();
                    long playTime = bd.getLong("time");
                    playTimeText.setText(c_2.formatClock(Long.valueOf(playTime / 1000L)) + "/" + c_2.formatClock(Long.valueOf(note.duration)));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Position in ms handed to resetProgress when the player becomes ready for the same note. The
     * fresh-start branch of the audio button sets it to note.play_time after seeking.
     */
    long playPosition = 0L;
    /**
     * Stops the 10 ms waveform loop from reposting itself. The audio button sets it when pausing
     * and clears it when resuming or starting.
     */
    private boolean progressPaused = false;
    private Animation rotateAnimation;
    private Player.Listener playerListener;
    private LinearLayout resultLayout;
    private ListView poiListView;
    private ImageView closeIcon;
    private TextView closeButton;
    private PopupWindow poiPopup;
    private LinearLayout addressLayout;
    private TextView abroadTip;
    private CommonTabLayout poiTabLayout;
    /**
     * Two search tabs. Index 0 searches with poi_search using region and coordinates; index 1 uses
     * poi_abroad_search and shows abroadTip.
     */
    private String[] tabTitles = {"国内", "境外"};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Selected search tab. The search branch of showLocationPopup sets it back to 0, and tab
     * changes update it.
     */
    private int searchTab = 0;
    private PoiAdapter poiAdapter;
    private List<AbroadPoi> poiList = new ArrayList<>();
    private EditText searchInput;
    private String keyword = "";
    /**
     * Last MapAddress JSON written to the local note row and posted with note_add_point. The
     * success callbacks read this field when the reply arrives and put its value then into the
     * broadcast.
     */
    private String pointJson = "";
    /**
     * Starts as Constants.cityCode and is replaced by the "citycode" from the reverse-geocode
     * reply. It is sent as region on tab 0 searches.
     */
    private String cityCode = Constants.cityCode;
    /**
     * Copy of noteId taken when the location view is tapped. The place, create-place and clear
     * paths key both the local update and note_add_point by it.
     */
    private String nid;
    /**
     * Set together with longitude from the last known location in requestLocation, and 0.0 until
     * one is found. PoiAdapter measures each row's distance from this pair, and tab 0 searches
     * without a keyword send it.
     */
    private double latitude;
    List<Double> coordinates;
    private double longitude;
    private TextView addressNameText;
    private TextView addressDetailText;
    private TextView relocateButton;
    private ImageView addressIcon;
    private TextView amapButton;
    private TextView baiduButton;
    private Location lastLocation;
    private String addressLat;
    private String addressLng;
    private LocationManager locationManager;
    /**
     * Flag sent in the like request, the inverse of note.like_flag: 0 becomes 1 and any other
     * value becomes 0. The success callback reads it to decide between incrementing and
     * decrementing likeCount.
     */
    private int newLikeFlag;
    private int likeCount;
    ImageView likeIcon;

    /**
     * Inflates popup_like into a full-screen PopupWindow and keeps its like_icon for
     * playLikeAnimation. The like callback calls it only the first time a like succeeds, and
     * reuses the popup afterwards.
     */
    static void createLikePopup(SharedItemNoteActivity sharedItemNoteActivity) {
        LayoutInflater mLayoutInflater = sharedItemNoteActivity.getLayoutInflater();
        View layout = mLayoutInflater.inflate(R.layout.popup_like, null, false);
        sharedItemNoteActivity.likePopup = new PopupWindow(layout);
        sharedItemNoteActivity.likePopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        sharedItemNoteActivity.likePopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        sharedItemNoteActivity.likeIcon = (ImageView) layout.findViewById(R.id.like_icon);
    }

    /**
     * Fades likeIcon in from 0 to 1 while scaling it from 0.5 to 1.2 around its centre, both over
     * 400 ms, with a decelerating scale. createLikePopup must have run first, because likeIcon is
     * read here without a check.
     */
    static void playLikeAnimation(SharedItemNoteActivity sharedItemNoteActivity) {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0F, 1.0F);
        alphaAnimation.setDuration(400);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(alphaAnimation);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.2f, 0.5f,
                1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setStartOffset(0);
        scaleAnimation.setInterpolator(sharedItemNoteActivity, android.R.anim.decelerate_interpolator);
        animationSet.addAnimation(scaleAnimation);
        sharedItemNoteActivity.likeIcon.startAnimation(animationSet);

        // Both tasks are posted on the caller's looper: the first at 400 ms, when the animation
        // ends, and the second 200 ms later.
        new Handler(Looper.myLooper()).postDelayed(new SharedItemFadeTask(sharedItemNoteActivity), 400L);
        new Handler(Looper.myLooper()).postDelayed(new SharedItemDismissDialogTask(sharedItemNoteActivity), 600L);
    }

    /**
     * Acts on the comment at index replyid; negative values do nothing, and other values must be
     * below comments.size(). If the signed-in user wrote the comment, it shows a dialog whose only
     * item, "删除评论", goes to SharedCommentDeleteListener. For anyone else's comment it opens the
     * reply input aimed at that comment.
     */
    static void showCommentReply(SharedItemNoteActivity sharedItemNoteActivity, int replyid) {
        if (replyid > -1) {
            SharedComment comment = sharedItemNoteActivity.comments.get(replyid);
            // Ownership test: the user must be logged in, c_2.isNullOrEmpty must return false for
            // comment.uid, and that uid must equal the user's user_id.
            if (sharedItemNoteActivity.currentUser != null && sharedItemNoteActivity.currentUser.logined()
                    && !c_2.isNullOrEmpty(comment.uid) && sharedItemNoteActivity.currentUser.user_id.equals(comment.uid)) {
                new CircleDialog.Builder()
                        .setTitle(sharedItemNoteActivity.getString(R.string.icon_delete))
                        .configTitle(new SharedItemNoteTitleConfig(sharedItemNoteActivity))
                        .setSubTitle("")
                        .configSubTitle(new SharedItemSubTitleConfig(sharedItemNoteActivity))
                        .setItems(new String[] {"删除评论"}, new SharedCommentDeleteListener(sharedItemNoteActivity, comment))
                        .setItemsViewBinder(new SharedItemBinder(sharedItemNoteActivity))
                        .configItems(new SharedItemItemsConfig(sharedItemNoteActivity))
                        .setNegative(sharedItemNoteActivity.getString(R.string.common_cancel), null)
                        .configNegative(new ButtonConfigurer(sharedItemNoteActivity))
                        .show(sharedItemNoteActivity.getSupportFragmentManager());
            } else {
                // Storing the comment's cid and uid here makes the next postComment send them as
                // reply_cid and reply_uid.
                sharedItemNoteActivity.replyCid = comment.cid;
                sharedItemNoteActivity.replyUid = comment.uid;
                sharedItemNoteActivity.commentInputLayout.setVisibility(View.VISIBLE);
                sharedItemNoteActivity.commentMask.setVisibility(View.VISIBLE);

                // The dimmed status bar matches the visible mask. postComment's success callback
                // restores it to white.
                ImmersionBar.with(sharedItemNoteActivity).statusBarColor(R.color.blackTrans30).init();
                // With the emoji panel chosen, the panel is shown and the keyboard hidden.
                // Otherwise the keyboard opens, the hint reads "回复 " plus the author's name when
                // c_2.isNullOrEmpty returns false for it, and the panel is hidden. The hint changes only in
                // this keyboard branch.
                if (sharedItemNoteActivity.emojiShown) {
                    sharedItemNoteActivity.emojiPanel.setVisibility(View.VISIBLE);
                    ComMethod.hideSoftKeyBord(sharedItemNoteActivity, sharedItemNoteActivity.commentInput);
                } else {
                    ComMethod.showSoftKeyBord(sharedItemNoteActivity, sharedItemNoteActivity.commentInput);
                    if (!c_2.isNullOrEmpty(comment.user)) {
                        sharedItemNoteActivity.commentInput.setHint(new StringBuilder("回复 ").append(comment.user).toString());
                    } else {
                        sharedItemNoteActivity.commentInput.setHint(R.string.hint_comment_default);
                    }
                    sharedItemNoteActivity.emojiPanel.setVisibility(View.GONE);
                }
                // The comment-count tap posts the same SharedItemShowKeyboardTask with the same
                // 200 ms delay, so both ways of opening the input behave alike.
                new Handler(Looper.myLooper()).postDelayed(new SharedItemShowKeyboardTask(sharedItemNoteActivity), 200L);
            }
        }
    }

    /**
     * Inflates popup_emoji_tip at wrap-content size and points tipText at the popup's emojiText
     * view, replacing the view onCreate found. Both emoji adapters call it lazily on the first
     * long press.
     */
    static void createEmojiTipPopup(SharedItemNoteActivity sharedItemNoteActivity) {
        LayoutInflater mLayoutInflater = sharedItemNoteActivity.getLayoutInflater();
        View layout = mLayoutInflater.inflate(R.layout.popup_emoji_tip, null, false);
        sharedItemNoteActivity.emojiTipPopup = new PopupWindow(layout);
        sharedItemNoteActivity.emojiTipPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        sharedItemNoteActivity.emojiTipPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        sharedItemNoteActivity.tipText = (TextView) layout.findViewById(R.id.emojiText);
        sharedItemNoteActivity.emojiTipPopup.setOnDismissListener(new SharedItemNoteDismissListener(sharedItemNoteActivity));
    }

    /**
     * Rows come straight from the outer comments list. getItem returns null and ids are positions,
     * so callers index comments themselves. The comment and spanny fields are overwritten on every
     * getView and hold only the row being bound.
     */
    class CommentAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private CommentClickListener clickListener;
        private SharedComment comment;
        private Spanny spanny;

        public CommentAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return comments == null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CommentViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.cell_comment_item, viewGroup, false);
                holder = new CommentViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (CommentViewHolder) view.getTag();
            }
            comment = comments.get(i);
            // Only the first row shows the avatar. INVISIBLE rather than GONE keeps the avatar's
            // space, so later rows stay indented under it.
            if(i == 0) {
                holder.avatarView.setVisibility(View.VISIBLE);
            } else {
                holder.avatarView.setVisibility(View.INVISIBLE);
            }
            holder.userView.setText(comment.user);

            // A new listener is made on every bind and captures the comment at position i, so a
            // recycled row never keeps the previous row's target.
            clickListener = new CommentClickListener(i);
            holder.userView.setOnClickListener(clickListener);

            spanny = new Spanny();
            // When c_2.isNullOrEmpty returns false for reply_user, the text is "回复" + reply_user + "：" +
            // content. The first clickable span starts at 2, right after the two-character prefix,
            // and covers reply_user's length, so reply_user "ab" gives the range 2 to 4. Otherwise
            // only content is shown.
            if(!c_2.isNullOrEmpty(comment.reply_user)) {
                spanny.append("回复");
                spanny.append(comment.reply_user, new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)));
                spanny.append("：");
                spanny.setSpan(new MyClickableSpan(R.color.colorPrimary, false, SharedItemNoteActivity.this, i) {

                    @Override
                    public void onClick(@NonNull View v) {
                        super.onClick(v);
                        // The row position comes from the tapped view's tag and indexes comments
                        // to open the replied user's page through reply_uid.
                        int posterId = (Integer) v.getTag();
                        intent = new Intent(SharedItemNoteActivity.this, UserNoteActivity.class);
                        intent.putExtra("uid", comments.get(posterId).reply_uid);
                        startActivity(intent);
                    }
                }, 2, 2+comment.reply_user.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spanny.append(comment.content);

                // The second span runs from reply_user's length plus 2 to content length plus
                // reply_user length plus 1. A tap on it sends the row position, taken from the
                // view tag, to showCommentReply.
                spanny.setSpan(new MyClickableSpan(R.color.whiteText, false, SharedItemNoteActivity.this, i) {

                    @Override
                    public void onClick(@NonNull View v) {
                        super.onClick(v);
                        int posterId = (Integer) v.getTag();
                        showCommentReply(SharedItemNoteActivity.this, posterId);
                    }
                }, comment.reply_user.length()+2, comment.content.length()+comment.reply_user.length()+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // ClickableSpans receive taps only when the TextView has LinkMovementMethod, so
                // rows with a reply user need it set.
                holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                spanny.append(comment.content);
            }
            holder.contentView.setText(spanny);
            // create_time must be a decimal string, because Long.parseLong throws
            // NumberFormatException otherwise and the row would fail to bind. The millisecond
            // value goes to c_2.formatTime with the given pattern.
            holder.timeView.setText(c_2.formatTime(Long.valueOf(Long.parseLong(comment.create_time)), "yyyy年MM月dd日 HH:mm:ss"));
            return view;
        }

        /**
         * Holds the comment chosen at construction. Only a click on the R.id.user view acts,
         * opening UserNoteActivity for that comment's uid.
         */
        private class CommentClickListener implements View.OnClickListener {
            private SharedComment comment;
            public CommentClickListener(int position) {
                comment = comments.get(position);
            }
            @Override
            public void onClick(View view) {
                int itemId = view.getId();
                switch (itemId) {
                    case R.id.user:
                        intent = new Intent(context, UserNoteActivity.class);
                        intent.putExtra("uid", comment.uid);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Finds the four row views once per inflated row. getView stores the holder as the row's
         * tag and reads it back for recycled rows.
         */
        protected class CommentViewHolder {
            private TextView userView, timeView;
            private TextView contentView;
            private ImageView avatarView;
            public CommentViewHolder(View v) {
                avatarView = (ImageView)v.findViewById(R.id.comment_avatar);
                userView = (TextView)v.findViewById(R.id.user);
                contentView = (TextView)v.findViewById(R.id.content);
                timeView = (TextView)v.findViewById(R.id.time);
            }
        }
    }

    /**
     * Sends the input text as a comment on noteId, with the current reply target. Checks run in
     * order: if c_2.isNullOrEmpty accepts the content, the "评论不能为空！" alert is shown; if no user is logged in,
     * the "未登录！" alert is shown; otherwise the form is posted to shared_note_comment_post.
     */
    final void postComment() {
        String content = commentInput.getText().toString();
        // The emoji pager is rebound before any check, so it happens even when the post is
        // rejected.
        if(emojiPagerAdapter != null) {
            emojiPagerAdapter.notifyDataSetChanged();
        }

        if(!c_2.isNullOrEmpty(content)) {
            if (currentUser != null && currentUser.logined()) {
                okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                formBuilder.add("user_id", currentUser.user_id);
                formBuilder.add("access_token", currentUser.access_token);
                formBuilder.add("content", content);
                formBuilder.add("reply_cid", replyCid);
                formBuilder.add("reply_uid", replyUid);
                formBuilder.add("nid", noteId);
                requestBody = formBuilder.build();

                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(Api.getURLForApi("shared_note_comment_post"));
                requestBuilder.post(requestBody);
                request = requestBuilder.build();

                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                com.zalnera.onetimer.utils.HttpResponseCallback callback = new com.zalnera.onetimer.utils.HttpResponseCallback<>(new com.zalnera.onetimer.utils.ResultCallback() {
                    @Override
                    public void onReqFailed(Object result) {
                        ComMethod.setAlert(SharedItemNoteActivity.this, "评论发送失败！", R.color.appRed);
                    }

                    @Override
                    public void onReqSuccess(Object result) {
                        String jsonData = (String) result;
                        if(!c_2.isNullOrEmpty(jsonData)) {
                            JSONResult<SharedComment> comment = new Gson().fromJson(jsonData, new SharedCommentType(this).getType());

                            if (comment != null) {
                                // Code 0 with data appends the new comment, raises
                                // note.reply_count by one, shows a confirmation and refreshes the
                                // list. Codes 18 and 20011 only show red alerts, and other codes
                                // are ignored.
                                switch (comment.code) {
                                    case 0:
                                        if (comment.data != null) {
                                            comments.add(comment.data);
                                            note.reply_count = note.reply_count + 1;
                                            ComMethod.setAlert(SharedItemNoteActivity.this, "评论已发送！", R.color.colorPrimary);
                                            commentAdapter.notifyDataSetChanged();
                                            ComMethod.hideSoftKeyBord(SharedItemNoteActivity.this, noteListView);
                                        }
                                        break;
                                    case 18:
                                        ComMethod.setAlert(SharedItemNoteActivity.this, "Sorry，此人已经不在该事项中了", R.color.appRed);
                                        break;
                                    case 20011:
                                        ComMethod.setAlert(SharedItemNoteActivity.this, "您的评论含有敏感词！", R.color.appRed);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // After any successful HTTP reply, including error codes and a null parse
                        // result, the input is cleared and the mask, input layout and status bar
                        // are reset. A failed request leaves the input open, and onReqFailed only
                        // shows an alert.
                        commentInput.setText("");
                        commentMask.setVisibility(View.GONE);
                        commentInputLayout.setVisibility(View.GONE);
                        ImmersionBar.with(SharedItemNoteActivity.this).statusBarColor(R.color.white).init();
                    }
                });
                call.enqueue(callback);
            } else {
                ComMethod.setAlert(this, "未登录！", R.color.appRed);
            }
        } else {
            ComMethod.setAlert(this, "评论不能为空！", R.color.appRed);
        }
    }

    /**
     * Creates a Timer only when none exists, and a SharedItemTimerTask only together with a new
     * Timer. resetProgress cancels and nulls both, so every start gets a fresh pair, which
     * java.util.Timer needs because a cancelled timer or task cannot be scheduled again.
     */
    static void ensureProgressTimer(SharedItemNoteActivity sharedItemNoteActivity) {
        if (sharedItemNoteActivity.progressTimer == null) {
            sharedItemNoteActivity.progressTimer = new Timer();
            if (sharedItemNoteActivity.progressTask == null) {
                sharedItemNoteActivity.progressTask = new SharedItemTimerTask(sharedItemNoteActivity);
            }
        }
    }

    /**
     * Flips emojiShown and switches between the emoji panel and the soft keyboard, changing the
     * toggle icon to match.
     */
    final void toggleEmojiPanel() {
        if(emojiShown) {
            emojiShown = false;
        } else {
            emojiShown = true;
        }
        if(emojiShown) {
            emojiToggle.setImageResource(R.drawable.ic_emoji);
            ComMethod.hideSoftKeyBord(SharedItemNoteActivity.this, commentInput);
            // The panel appears 100 ms after the keyboard-hide call. Send and delete get full
            // opacity and this activity as listener only when c_2.isNullOrEmpty returns false for the input
            // text. Otherwise they are dimmed to 0.5 and their listeners removed, so taps do
            // nothing.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiPanel.setVisibility(View.VISIBLE);
                    if (!c_2.isNullOrEmpty(commentInput.getText().toString())) {
                        deleteButton.setAlpha(1.0f);
                        sendButton.setAlpha(1.0f);
                        sendButton.setOnClickListener(SharedItemNoteActivity.this);
                        deleteButton.setOnClickListener(SharedItemNoteActivity.this);
                    } else {
                        deleteButton.setAlpha(0.5f);
                        sendButton.setAlpha(0.5f);
                        sendButton.setOnClickListener(null);
                        deleteButton.setOnClickListener(null);
                    }
                }
            }, 100);
        } else {
            emojiToggle.setImageResource(R.drawable.ic_emoji_normal);
            emojiPanel.setVisibility(View.GONE);
            ComMethod.showSoftKeyBord(SharedItemNoteActivity.this, commentInput);
        }
    }

    /**
     * When logged in and noteId passes, fetches shared_comment_list. On code 0 it replaces
     * comments and rebuilds the liked-users line from info, refreshes the list, and 500 ms later
     * posts SharedCommentScrollTask. The like toggle calls it again after each success, so the
     * liked-users line follows the new state.
     */
    private void loadComments() {
        if(currentUser != null && currentUser.logined()) {
            if (!c_2.isNullOrEmpty(noteId)) {
                okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                formBuilder.add("user_id", currentUser.user_id);
                formBuilder.add("access_token", currentUser.access_token);
                formBuilder.add("nid", noteId);
                requestBody = formBuilder.build();

                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(Api.getURLForApi("shared_comment_list"));
                requestBuilder.post(requestBody);
                request = requestBuilder.build();

                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);

                com.zalnera.onetimer.utils.HttpResponseCallback callback = new com.zalnera.onetimer.utils.HttpResponseCallback<>(new com.zalnera.onetimer.utils.ResultCallback() {
                    @Override
                    public void onReqFailed(Object result) {
                    }

                    @Override
                    public void onReqSuccess(Object result) {
                        String jsonData = (String) result;
                        if(!c_2.isNullOrEmpty(jsonData)) {
                            JSONResult<List<SharedComment>> data = new Gson().fromJson(jsonData, new SharedCommentListType(this).getType());
                            // Any non-zero code leaves the current comments and liked-users line
                            // unchanged.
                            if (data != null && data.code == 0) {
                                if (data.data != null) {
                                    comments = data.data;
                                }
                                if(data.info != null) {
                                    // info must contain like_users, because its value is
                                    // dereferenced. The value is turned back into JSON with
                                    // toString and parsed again by Gson into likeUsers.
                                    String likeUserListJson = data.info.get("like_users").toString();
                                    likeUsers = new Gson().fromJson(likeUserListJson, new CommentTypeList(this).getType());
                                    if (likeUsers != null && likeUsers.size() > 0) {
                                        likedUsersText.setVisibility(View.VISIBLE);
                                        Spanny spanny = new Spanny();
                                        List<Map<String, Object>> likeUserList = new ArrayList<>();
                                        // Only separators are written: n users give n-1 "，"
                                        // characters in whiteText, so three users give "，，".
                                        for (int i = 0; i < likeUsers.size(); i++) {
                                            likeUser = likeUsers.get(i);
                                            if(i > 0) {
                                                spanny.append("，", new ForegroundColorSpan(ContextCompat.getColor(SharedItemNoteActivity.this, R.color.whiteText)));
                                            }
                                            // like users carry no display name here, so only separators are appended
                                        }
                                        if (likeUserList.size() > 0) {
                                            for (int i = 0; i < likeUserList.size(); i++) {
                                                Map<String, Object> user = likeUserList.get(i);
                                                spanny.setSpan(new SharedCommentClickableSpan(SharedItemNoteActivity.this, R.color.colorPrimary, false, SharedItemNoteActivity.this, user),
                                                        (Integer) user.get("startp"), (Integer) user.get("endp"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                            }
                                        }
                                        likedUsersText.setMovementMethod(LinkMovementMethod.getInstance());
                                        likedUsersText.setText(spanny);
                                    } else {
                                        // A null or empty like list clears and hides the line, so
                                        // a removed last like leaves no stale text.
                                        likedUsersText.setText("");
                                        likedUsersText.setVisibility(View.GONE);
                                    }
                                }
                                commentAdapter.notifyDataSetChanged();
                                // Unlike the other delayed posts, this Handler takes the current
                                // thread's looper implicitly.
                                new Handler().postDelayed(new SharedCommentScrollTask(SharedItemNoteActivity.this), 500);
                            }
                        }
                    }
                });
                call.enqueue(callback);
            }
        }
    }

    /**
     * Runs when note.pt_data is non-null and c_2.isNullOrEmpty returns false for it. pt_data is parsed as a
     * MapAddress; for type above 0 the text is city + " · " + name, each part only when present,
     * so city "X" with name "Y" gives "X · Y" and a name alone gives "Y". The icon is hidden
     * whenever pt_data is set, and the whole row is hidden otherwise.
     */
    final void refreshLocationText() {
        if (note.pt_data != null && !c_2.isNullOrEmpty(this.note.pt_data)) {
            MapAddress address = new Gson().fromJson(note.pt_data, new TypeToken<MapAddress>() {
            }.getType());
            if(address.type > 0) {
                Spanny spanny = new Spanny();
                if(!c_2.isNullOrEmpty(address.city)) {
                    spanny.append(address.city + " · ");
                }
                if(!c_2.isNullOrEmpty(address.name)) {
                    spanny.append(address.name);
                }
                locationText.setText(spanny);
            }
            locationIcon.setVisibility(View.GONE);
        } else {
            locationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the location popup on first use and reuses it afterwards. With saved pt_data it shows
     * that address and enables the map-app, clear and relocate buttons. Otherwise it shows tabbed
     * search and starts a search. Callers show the popup after this returns.
     */
    private void showLocationPopup(String pt_data) {
        if(poiPopup == null) {
            LayoutInflater mLayoutInflater = getLayoutInflater();
            View layout = mLayoutInflater.inflate(R.layout.popup_poi_search, null, false);
            poiPopup = new PopupWindow(layout);
            poiPopup.setWidth(OneTimerApplication.screenWidth);
            // The height is 90% of the screen in integer arithmetic, multiplied before dividing,
            // so a screen height of 2340 gives 2106.
            poiPopup.setHeight(OneTimerApplication.screenHeight * 9 / 10);
            poiPopup.setBackgroundDrawable(getDrawable(R.drawable.popup_bg2));
            poiPopup.setFocusable(true);
            poiPopup.setClippingEnabled(false);
            // Dismissing restores the window alpha of 1.0, because callers dim the window to 0.5
            // when they show the popup.
            poiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ComMethod.backgroundAlpha(1.0f, getWindow());
                }
            });

            closeButton = (TextView) layout.findViewById(R.id.close_button);

            poiListView = (ListView) layout.findViewById(R.id.poi_list);
            closeIcon = (ImageView) layout.findViewById(R.id.close_icon);
            RelativeLayout searchBarLayout = (RelativeLayout) layout.findViewById(R.id.search_bar);
            searchInput = (EditText) layout.findViewById(R.id.search_input);
            abroadTip = (TextView) layout.findViewById(R.id.poi_tip_line3);

            poiTabLayout = (CommonTabLayout) layout.findViewById(R.id.tabLayout);

            resultLayout = (LinearLayout) layout.findViewById(R.id.result_layout);
            addressLayout = (LinearLayout) layout.findViewById(R.id.address_layout);
            addressNameText = (TextView) layout.findViewById(R.id.address_name);
            addressDetailText = (TextView) layout.findViewById(R.id.address_detail);
            relocateButton = (TextView) layout.findViewById(R.id.relocate_button);
            addressIcon = (ImageView) layout.findViewById(R.id.address_icon);
            amapButton = (TextView) layout.findViewById(R.id.amap_button);
            baiduButton = (TextView) layout.findViewById(R.id.baidu_button);

            footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.footer_poi_list, null);
            createPoiText = (TextView) footerView.findViewById(R.id.create_poi_text);
            noResultText = (TextView) footerView.findViewById(R.id.no_result_text);

            closeIcon.setOnClickListener(this);
            createPoiText.setOnClickListener(this);

            poiAdapter = new PoiAdapter();
            poiListView.setAdapter(poiAdapter);
            poiListView.addFooterView(footerView);

            // The footer stays hidden until a search reply decides whether to offer creating a
            // place.
            footerView.setVisibility(View.GONE);
            // tabEntities is cleared before refilling. This runs only on first build, because the
            // reuse branch only clears the search text.
            tabEntities.clear();
            for(int i=0; i< tabTitles.length; i++) {
                tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
            }
            poiTabLayout.setTabData(tabEntities);
        } else {
            searchInput.setText("");
        }

        if(!c_2.isNullOrEmpty(pt_data)) {
            resultLayout.setVisibility(View.GONE);
            poiListView.setVisibility(View.GONE);

            addressLayout.setVisibility(View.VISIBLE);
            addressIcon.setVisibility(View.VISIBLE);

            // The detail line joins province, city, district and address with no separators,
            // skipping each part c_2.isNullOrEmpty accepts.
            MapAddress addressMap = new Gson().fromJson(pt_data, new TypeToken<MapAddress>() {}.getType());
            addressNameText.setText(addressMap.name);
            Spanny spanny = new Spanny();
            if(!c_2.isNullOrEmpty(addressMap.province)) {
                spanny.append(addressMap.province);
            }
            if(!c_2.isNullOrEmpty(addressMap.city)) {
                spanny.append(addressMap.city);
            }
            if(!c_2.isNullOrEmpty(addressMap.district)) {
                spanny.append(addressMap.district);
            }
            if(!c_2.isNullOrEmpty(addressMap.address)) {
                spanny.append(addressMap.address);
            }
            addressDetailText.setText(spanny);

            // Kept for the two external map intents, which put these strings into their URIs
            // unchanged.
            addressLat = addressMap.lat;
            addressLng = addressMap.lng;

            amapButton.setOnClickListener(this);
            baiduButton.setOnClickListener(this);
            addressIcon.setOnClickListener(this);
            relocateButton.setOnClickListener(this);
        } else {
            resultLayout.setVisibility(View.VISIBLE);
            poiListView.setVisibility(View.VISIBLE);

            addressLayout.setVisibility(View.GONE);
            addressIcon.setVisibility(View.GONE);

            closeButton.setOnClickListener(this);

            poiTabLayout.setVisibility(View.VISIBLE);

            footerView.setVisibility(View.GONE);
            // Every open in search mode returns to tab 0, hides the tip, clears old results and
            // searches at once. The listeners set below replace those from earlier opens.
            searchTab = 0;
            poiTabLayout.setCurrentTab(searchTab);
            abroadTip.setVisibility(View.GONE);

            if(poiList != null) {
                poiList.clear();
            }
            poiAdapter.notifyDataSetChanged();
            loadPoiList();
            poiTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {
                    // A tab switch clears results and search text and toggles abroadTip. No search
                    // starts until the user presses Enter.
                    searchTab = position;
                    poiList.clear();
                    searchInput.setText("");
                    footerView.setVisibility(View.GONE);
                    poiAdapter.notifyDataSetChanged();
                    if (position == 1) {
                        abroadTip.setVisibility(View.VISIBLE);
                    } else {
                        abroadTip.setVisibility(View.GONE);
                        if (poiList != null)
                            poiList.clear();
                    }
                }

                @Override
                public void onTabReselect(int position) {

                }
            });

            searchInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Acts only on key down, so one press runs one search. Returning false lets
                    // the EditText handle the key as usual.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        ComMethod.hideSoftKeyBord(SharedItemNoteActivity.this, searchInput);
                        loadPoiList();
                    }
                    return false;
                }
            });


            poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id indexes poiList, since PoiAdapter uses positions as ids. The
                    // MapAddress gets type 1, the name, the address, and lat/lng as strings built
                    // from poi.location. Tab 1 rows also copy city, province and district.
                    pointJson = "";
                    AbroadPoi poi = poiList.get((int) id);
                    MapAddress mapAddress = new MapAddress();
                    mapAddress.name = poi.name;
                    mapAddress.address = poi.address;
                    mapAddress.lat = "" + poi.location.get("lat");
                    mapAddress.lng = "" + poi.location.get("lng");
                    mapAddress.type = 1;
                    if (searchTab == 1) {
                        mapAddress.city = poi.city;
                        mapAddress.province = poi.province;
                        mapAddress.district = poi.district;
                    }
                    pointJson = new Gson().toJson(mapAddress);
                    if (!c_2.isNullOrEmpty(pointJson)) {
                        // no row id is kept for shared notes, so updates go by nid
                        if (!c_2.isNullOrEmpty(null) || !c_2.isNullOrEmpty(nid)) {
                            // The key put in the map and the key column given to update both
                            // follow the same c_2.isNullOrEmpty(null) test, so they always name the same
                            // column.
                            HashMap<String, Object> map = new HashMap<>();
                            if (!c_2.isNullOrEmpty(null)){
                                map.put("rowid", null);
                            } else if (!c_2.isNullOrEmpty(nid)) {
                                map.put("nid", nid);
                            }
                            map.put("pt_data", pointJson);
                            DBSqliteManager.getCurrentSqlite(SharedItemNoteActivity.this).update(
                                    SQLiteData.NoteData(), map, c_2.isNullOrEmpty(null) ? "nid" : "rowid");

                            // The server is told only when nid is a number above 0; nid must
                            // parse, because Double.parseDouble throws NumberFormatException
                            // otherwise. The local row has already been updated before this point.
                            if(!c_2.isNullOrEmpty(nid) && Double.parseDouble(nid) > 0) {
                                final User user = User.getCurrentUser();
                                if (user.logined()) {
                                    okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                                    formBuilder.add("user_id", user.user_id);
                                    formBuilder.add("access_token", user.access_token);
                                    formBuilder.add("nid", nid);
                                    final String sentPointJson = pointJson; // a later tap changes the field
                                    formBuilder.add("data", pointJson);
                                    requestBody = formBuilder.build();

                                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                                    requestBuilder.url(Api.getURLForApi("note_add_point"));
                                    requestBuilder.post(requestBody);
                                    request = requestBuilder.build();

                                    okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);

                                    com.zalnera.onetimer.utils.HttpResponseCallback callback = new com.zalnera.onetimer.utils.HttpResponseCallback<>(new com.zalnera.onetimer.utils.ResultCallback() {
                                        @Override
                                        public void onReqFailed(Object result) {
                                        }

                                        @Override
                                        public void onReqSuccess(Object result) {
                                            String jsonData = (String) result;
                                            if (!c_2.isNullOrEmpty(jsonData)) {
                                                JSONResult res = JSONCommonResult.fromJsonString(jsonData);
                                                // On code 0 the popup closes and
                                                // action_note_update_map carries nid and pointJson.
                                                // This activity's own receiver gets it and refreshes
                                                // the header location.
                                                if (res != null && res.code == 0) {
                                                    if (poiPopup != null && poiPopup.isShowing()) {
                                                        poiPopup.dismiss();
                                                    }
                                                    intent = new Intent();
                                                    intent.setAction("action_note_update_map");
                                                    intent.putExtra("rowid", (String) null);
                                                    intent.putExtra("nid", nid);
                                                    intent.putExtra("pt_data", sentPointJson);
                                                    LocalBroadcastManager.getInstance(SharedItemNoteActivity.this).sendBroadcast(intent);
                                                }
                                            }
                                        }
                                    });
                                    call.enqueue(callback);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs only when currentUser exists and c_2.isNullOrEmpty returns false for its user_id. The keyword comes from
     * the search field. Tab 0 posts poi_search with keyword and region, adding lat/lng only when
     * c_2.isNullOrEmpty accepts the keyword. Tab 1 posts poi_abroad_search with the keyword alone.
     */
    private void loadPoiList() {
        if(currentUser != null && !c_2.isNullOrEmpty(currentUser.user_id)) {
            keyword = searchInput.getText() == null ? "" : searchInput.getText().toString();

            if(searchTab == 0) {
                okhttp3.MultipartBody.Builder formBuilder = new okhttp3.MultipartBody.Builder();
                formBuilder.setType(okhttp3.MultipartBody.FORM);
                formBuilder.addFormDataPart("user_id", currentUser.getUser_id());
                formBuilder.addFormDataPart("access_token", currentUser.getAccess_token());
                formBuilder.addFormDataPart("keyword", keyword);
                formBuilder.addFormDataPart("region", cityCode);
                if(c_2.isNullOrEmpty(keyword)) {
                    formBuilder.addFormDataPart("lat", "" + latitude);
                    formBuilder.addFormDataPart("lng", "" + longitude);
                }

                requestBody = formBuilder.build();
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(Api.getURLForApi("poi_search"));
                requestBuilder.post(requestBody);
                request = requestBuilder.build();

                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);

                com.zalnera.onetimer.utils.HttpResponseCallback callback = new com.zalnera.onetimer.utils.HttpResponseCallback<>(new com.zalnera.onetimer.utils.ResultCallback() {
                    @Override
                    public void onReqFailed(Object result) {
                    }

                    @Override
                    public void onReqSuccess(Object result) {
                        String jsonData = (String) result;
                        if (!c_2.isNullOrEmpty(jsonData)) {
                            JSONResult<List<AbroadPoi>> data = new Gson().fromJson(jsonData, new AbroadPoiListTypeToken(this).getType());

                            if (data != null) {
                                if (data.code == 0) {
                                    if (data.data != null) {
                                        // poiList is replaced only when data is present, so a
                                        // code-0 reply without data keeps the earlier results.
                                        poiList = data.data;
                                        if(poiList.size() > 0) {
                                            poiListView.smoothScrollToPosition(0);
                                        }
                                    }

                                    // The create-place footer appears when there are 8 or fewer
                                    // results, or none, and the keyword is set. For example, 3
                                    // results for "cafe" show "创建地点\"cafe\"", while 20 results
                                    // hide the footer.
                                    if ((poiList == null || poiList.size() <= 8)
                                            && !c_2.isNullOrEmpty(keyword)) {
                                        footerView.setVisibility(View.VISIBLE);
                                        createPoiText.setText(new StringBuilder("创建地点\"").append(keyword).append("\"").toString());

                                        // noResultText is hidden when there are results or c_2.isNullOrEmpty
                                        // returns false for cityCode. It shows only when both
                                        // fail.
                                        if (poiList != null && poiList.size() != 0 || !c_2.isNullOrEmpty(cityCode)) {
                                            noResultText.setVisibility(View.GONE);
                                        } else {
                                            noResultText.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        footerView.setVisibility(View.GONE);
                                    }
                                } else {
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                            poiAdapter.notifyDataSetChanged();
                        } else {
                            footerView.setVisibility(View.VISIBLE);
                            noResultText.setVisibility(View.VISIBLE);
                        }
                    }
                });
                call.enqueue(callback);
            } else if (searchTab == 1) {
                noResultText.setVisibility(View.GONE);
                okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                formBuilder.add("user_id", currentUser.user_id);
                formBuilder.add("access_token", currentUser.access_token);
                formBuilder.add("keyword", keyword);
                requestBody = formBuilder.build();

                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(Api.getURLForApi("poi_abroad_search"));
                requestBuilder.post(requestBody);
                request = requestBuilder.build();

                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);

                com.zalnera.onetimer.utils.HttpResponseCallback callback = new com.zalnera.onetimer.utils.HttpResponseCallback<>(new com.zalnera.onetimer.utils.ResultCallback() {
                    @Override
                    public void onReqFailed(Object result) {
                    }

                    @Override
                    public void onReqSuccess(Object result) {
                        String jsonData = (String) result;
                        if (!c_2.isNullOrEmpty(jsonData)) {
                            JSONResult<List<AbroadPoi>> data = new Gson().fromJson(jsonData, new SharedItemNoteAbroadPoiTypeToken(this).getType());

                            if (data != null) {
                                // Codes 5 and 20000 show their toast and hide the footer. Other
                                // non-zero codes leave the footer as it was, and the list is
                                // refreshed either way.
                                switch (data.code) {
                                    case 0:
                                        if (data.data != null) {
                                            poiList = data.data;
                                            if(poiList.size() > 0) {
                                                poiListView.smoothScrollToPosition(0);
                                            }
                                        }

                                        if ((poiList == null || poiList.size() <= 8)
                                                && !c_2.isNullOrEmpty(keyword)) {
                                            footerView.setVisibility(View.VISIBLE);
                                            createPoiText.setText(new StringBuilder("创建地点\"").append(keyword).append("\"").toString());
                                        } else {
                                            footerView.setVisibility(View.GONE);
                                        }
                                        break;
                                    case 5:
                                        Toast.makeText(SharedItemNoteActivity.this, getString(R.string.abroad_expire), Toast.LENGTH_SHORT).show();
                                        footerView.setVisibility(View.GONE);
                                        break;
                                    case 20000:
                                        Toast.makeText(SharedItemNoteActivity.this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                                        footerView.setVisibility(View.GONE);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            poiAdapter.notifyDataSetChanged();
                        } else {
                            footerView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                call.enqueue(callback);
            }
        }
    }

    /**
     * Rows come from poiList and ids are positions, which the list's item click handler uses as
     * indices into poiList.
     */
    private class PoiAdapter extends BaseAdapter {
        private Context context = SharedItemNoteActivity.this;

        public int getCount() {
            return poiList == null ? 0 : poiList.size();
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return (long)i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            PoiViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.cell_poi_list_item, viewGroup, false);
                holder = new PoiViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (PoiViewHolder) view.getTag();
            }
            AbroadPoi poi = poiList.get(i);
            holder.nameText.setTextColor(ContextCompat.getColor(this.context, R.color.whiteText));
            holder.addressText.setTextColor(ContextCompat.getColor(this.context, R.color.appGray5));

            holder.nameText.setText(poi.name);
            // Measured from the current latitude/longitude to the row's point. poi.location must
            // hold both "lat" and "lng", because doubleValue is called on each.
            double distance = ComMethod.distance(longitude, latitude, poi.location.get("lng").doubleValue(), poi.location.get("lat").doubleValue());
            String distanceStr = "";
            DecimalFormat df;
            // Values under 1.00 are multiplied by 1000 and labelled "m", others labelled "km",
            // both with "#.0". So 0.5 gives "500.0m", 2.46 gives "2.5km", and 0.0004 gives ".4m",
            // because the pattern has no required integer digit.
            if(distance < 1.00) {
                df = new DecimalFormat("#.0");
                distanceStr = df.format(distance * 1000) + "m";
            } else {
                df = new DecimalFormat("#.0");
                distanceStr = df.format(distance) + "km";
            }
            holder.addressText.setText(c_2.isNullOrEmpty(distanceStr) ? poi.address : new StringBuilder(distanceStr).append(" | ").append(poi.address).toString());

            return view;
        }
        private class PoiViewHolder {
            private TextView nameText, addressText;

            public PoiViewHolder(View view) {

                nameText = (TextView) view.findViewById(R.id.place_name_text);
                addressText = (TextView) view.findViewById(R.id.address_text);
                TextView subtitleText = (TextView) view.findViewById(R.id.subtitle_text);
            }
        }
    }

    /**
     * Full emoji grid inside the single pager page. Each cell shows the part of an entry before
     * ':' and is tagged with its position, which the click handlers use to index emojiEntries.
     */
    private class EmojiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        private Context context = SharedItemNoteActivity.this;
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            EmojiListViewHolder viewHolder = ((EmojiListViewHolder) holder);
            String[] gun = emojiEntries[position].split(":");

            viewHolder.labelView.setText(gun[0]);
            viewHolder.labelView.setTag(position);
            viewHolder.labelView.setOnClickListener(this);
            viewHolder.labelView.setOnLongClickListener(this);
            viewHolder.labelView.setOnTouchListener(this);
        }

        @Override
        public void onClick(View view) {
            int itemId = view.getId();
            switch (itemId) {
                case R.id.emoji_label:
                    int position = (int) view.getTag();
                    // A tap appends the emoji to the end of the input and moves the cursor there.
                    // It then prepends the whole entry to recentEmojiData, saves it, and reloads
                    // the recent list, which trims and removes repeats.
                    String text = commentInput.getText().toString() + emojiEntries[position].split(":")[0];
                    commentInput.setText(text);
                    commentInput.setSelection(text.length());

                    // The comma is added only when c_2.isNullOrEmpty returns false for the old data. For
                    // example, old data "a:x" and a tap on "b:y" give "b:y,a:x".
                    recentEmojiData = emojiEntries[position] + (!c_2.isNullOrEmpty(recentEmojiData) ? "," : "") + recentEmojiData;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("emojiData", recentEmojiData);
                    editor.apply();
                    loadRecentEmojis();
                    break;
                default:
                    break;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(
                    R.layout.cell_emoji_item, parent, false);
            return new EmojiListViewHolder(convertView);
        }

        @Override
        public int getItemCount() {
            return emojiEntries == null ? 0 : emojiEntries.length;
        }

        private class EmojiListViewHolder extends RecyclerView.ViewHolder {
            private TextView labelView;
            public EmojiListViewHolder(@NonNull View itemView) {
                super(itemView);
                labelView = (TextView) itemView.findViewById(R.id.emoji_label);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int itemId = view.getId();
            switch (itemId) {
                case R.id.emoji_label:
                    int position = (int) view.getTag();
                    String gun = emojiEntries[position].split(":")[0];

                    // The tip popup is created on the first long press. It is shown with offsets
                    // from c_2.dpToPx for 10 and 125, and only when not already showing.
                    if(emojiTipPopup == null) {
                        createEmojiTipPopup(SharedItemNoteActivity.this);
                    }
                    if(emojiTipPopup != null && !emojiTipPopup.isShowing()) {
                        tipText.setText(gun);
                        emojiTipPopup.showAsDropDown(view, -c_2.dpToPx(context, 10), -c_2.dpToPx(context, 128-3));
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes the long click, so no click follows and a long press does
            // not insert the emoji.
            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returns false so click and long click still run. Its only job is to dismiss the tip
            // when the finger lifts or the gesture is cancelled.
            if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if(emojiTipPopup != null && emojiTipPopup.isShowing()) {
                    emojiTipPopup.dismiss();
                }
            }
            return false;
        }
    }

    /**
     * Row of recent emoji drawn from recentEmojis. A tap here appends to the input but does not
     * reorder or save the recent list, unlike a tap in the full grid.
     */
    class EmojiGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        private Context context = SharedItemNoteActivity.this;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(
                    R.layout.cell_emoji_item, parent, false);
            return new EmojiGridViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            EmojiGridViewHolder viewHolder = ((EmojiGridViewHolder) holder);
            String[] gun = recentEmojis.get(position).split(":");

            viewHolder.labelView.setText(gun[0]);
            viewHolder.labelView.setTag(position);
            viewHolder.labelView.setOnClickListener(this);
            viewHolder.labelView.setOnLongClickListener(this);
            viewHolder.labelView.setOnTouchListener(this);
        }

        @Override
        public int getItemCount() {
            // Shows at most seven entries: ten stored entries show 7, four show 4, and a null list
            // shows none.
            return recentEmojis == null ? 0 : recentEmojis.size() > 7 ? 7 : recentEmojis.size();
        }

        @Override
        public void onClick(View view) {
            int itemId = view.getId();
            switch (itemId) {
                case R.id.emoji_label:
                    int position = (int) view.getTag();
                    String charset = commentInput.getText().toString();
                    charset += recentEmojis.get(position).split(":")[0];
                    commentInput.setText(charset);
                    commentInput.setSelection(charset.length());
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int itemId = view.getId();
            switch (itemId) {
                case R.id.emoji_label:
                    int position = (int) view.getTag();
                    String gun = recentEmojis.get(position).split(":")[0];

                    if(emojiTipPopup == null) {
                        createEmojiTipPopup(SharedItemNoteActivity.this);
                    }
                    if(emojiTipPopup != null && !emojiTipPopup.isShowing()) {
                        tipText.setText(gun);
                        emojiTipPopup.showAsDropDown(view, -c_2.dpToPx(context, 10), -c_2.dpToPx(context, 128-3));
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if(emojiTipPopup != null && emojiTipPopup.isShowing()) {
                    emojiTipPopup.dismiss();
                }
            }
            return false;
        }

        private class EmojiGridViewHolder extends RecyclerView.ViewHolder {
            private TextView labelView;
            public EmojiGridViewHolder(@NonNull View itemView) {
                super(itemView);
                labelView = (TextView) itemView.findViewById(R.id.emoji_label);
            }
        }
    }

    /**
     * Runs only when c_2.isNullOrEmpty returns false for recentEmojiData. It splits the data on commas, keeps
     * the first ten entries, removes later copies of each entry, then rejoins, saves and refreshes
     * the recent grid if it exists. Repeats are removed after the cut, so fewer than ten may
     * remain, and "a,b,a" becomes "a,b".
     */
    private void loadRecentEmojis() {
        if(!c_2.isNullOrEmpty(recentEmojiData)) {
            recentEmojis = new ArrayList<String>(Arrays.asList(recentEmojiData.split(",")));
            if(recentEmojis.size() > 10) {
                ArrayList<String> recentEmojiList2 = new ArrayList<>();
                for(int i=0; i<10; i++) {
                    recentEmojiList2.add(recentEmojis.get(i));
                }
                recentEmojis.clear();
                recentEmojis = recentEmojiList2;
            }
            if(recentEmojis != null && recentEmojis.size() > 0) {
                for (int i = 0; i < recentEmojis.size(); i++) {
                    // j counts down from the last index to i+1, so removing the entry at j never
                    // shifts an index still to be checked.
                    for (int j = recentEmojis.size(); --j > i; ) {
                        if (recentEmojis.get(i).equals(recentEmojis.get(j))) {
                            recentEmojis.remove(j);
                        }
                    }
                }
                // The joined string is rebuilt from the cleaned list, so the saved preference
                // matches what the recent row shows.
                recentEmojiData = "";
                for (int i = 0; i < recentEmojis.size(); i++) {
                    if(!c_2.isNullOrEmpty(recentEmojiData)) {
                        recentEmojiData += ",";
                    }
                    recentEmojiData += recentEmojis.get(i);
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("emojiData", recentEmojiData);
                editor.apply();
                if (emojiGridAdapter != null) {
                    emojiGridAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * One page only; getItemCount is 1. Each bind makes a new EmojiListAdapter and a 7-column
     * vertical grid for the page's RecyclerView.
     */
    private class EmojiPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private EmojiListAdapter emojiListAdapter;
        private Context context = SharedItemNoteActivity.this;
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(
                    R.layout.cell_emoji_page_item, parent, false);
            return new EmojiPageHolder(convertView);
        }

        private class EmojiPageHolder extends RecyclerView.ViewHolder {
            private RecyclerView recyclerView;
            public EmojiPageHolder(View view) {
                super(view);
                recyclerView = (RecyclerView) view.findViewById(R.id.emoji_recycler_view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            EmojiPageHolder viewHolder = (EmojiPageHolder) holder;
            LinearLayoutManager layoutManager = new MyGridLayoutManager(context, 7);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            emojiListAdapter = new EmojiListAdapter();
            viewHolder.recyclerView.setLayoutManager(layoutManager);
            viewHolder.recyclerView.setAdapter(emojiListAdapter);

            viewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // When scrolling stops, the page index is the first fully visible position
                    // divided by the column count. For example, position 15 with 7 columns gives
                    // 2. The height is taken from that cell.
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        int columnCount = layoutManager.getSpanCount();
                        int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                        emojiPage = pos/columnCount;
                        View firstView = layoutManager.findViewByPosition(pos);
                        emojiPageHeight = firstView.getHeight();
                        firstView.getTop();
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Order matters: recent emoji load before the views exist, the receiver is registered before
     * any request, the header is attached before the adapter, and loadComments runs only after
     * commentAdapter exists, because its callback refreshes it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_note);

        Intent intent = getIntent();
        noteId = intent.getStringExtra("nid");
        cid = intent.getStringExtra("cid");

        // The stored "emojiData" string is read before loadRecentEmojis,
        // which trims and saves it again.
        prefs = getSharedPreferences("emojiInfo", Context.MODE_PRIVATE);
        recentEmojiData = prefs.getString("emojiData", "");
        loadRecentEmojis();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new OTBroadcastReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        // The same action this screen broadcasts after a location save, so saved places return
        // here through onBroadcastReceive.
        intentFilter.addAction("action_note_update_map");
        localBroadcastManager.registerReceiver(receiver, intentFilter);

        backButton = (Button) findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.group_note);

        rightButton = (Button) findViewById(R.id.actionbar_edit);
        rightButton.setVisibility(View.GONE);

        noteListView = (ListView) findViewById(R.id.note_listview);
        commentMask = findViewById(R.id.comment_mask);

        LayoutInflater mLayoutInflater = getLayoutInflater();
        headerView = (LinearLayout) mLayoutInflater.inflate(R.layout.header_detail, noteListView, false);
        headerTitle = (TextView) headerView.findViewById(R.id.header_title);
        headerSubtitle = (TextView) headerView.findViewById(R.id.header_subtitle);
        headerTime = (TextView) headerView.findViewById(R.id.header_time);

        mediaList = (RecyclerView) headerView.findViewById(R.id.media_list);
        mediaList.setNestedScrollingEnabled(false);

        headerAvatar = (ImageView) headerView.findViewById(R.id.header_avatar);
        headerDesc = (TextView) headerView.findViewById(R.id.header_desc);
        headerDesc.setVisibility(View.GONE);

        playTimeText = (TextView) headerView.findViewById(R.id.play_time_text);
        playIcon = (ImageView) headerView.findViewById(R.id.play_icon);
        playButton = (Button) headerView.findViewById(R.id.audio_button);
        audioLayout = (LinearLayout) headerView.findViewById(R.id.audio_layout);
        audioContainer = (RelativeLayout) headerView.findViewById(R.id.audio_container);
        loadingIcon = (ImageView) headerView.findViewById(R.id.loading_icon);

        locationLayout = (LinearLayout) headerView.findViewById(R.id.location_layout);
        locationIcon = (ImageView) headerView.findViewById(R.id.location_icon);
        locationText = (TextView) headerView.findViewById(R.id.location_text);
        waveView = (FirstDataAudioWaveView) headerView.findViewById(R.id.wave_view);

        commentLayout = (RelativeLayout) headerView.findViewById(R.id.comment_layout);
        commentLayout.setVisibility(View.VISIBLE);
        likeCountText = (TextView) headerView.findViewById(R.id.like_count_text);
        commentCountText = (TextView) headerView.findViewById(R.id.comment_count_text);
        likedUsersText = (TextView) headerView.findViewById(R.id.liked_users);

        currentUser = User.getCurrentUser();
        // Requests note_info for noteId with shared set to "1". SharedItemNoteCallback handles the
        // reply.
        if(currentUser != null && currentUser.logined()) {
            if (!c_2.isNullOrEmpty(noteId)) {
                okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                formBuilder.add("user_id", currentUser.getUser_id());
                formBuilder.add("access_token", currentUser.getAccess_token());
                formBuilder.add("nid", noteId);
                formBuilder.add("shared", "1");
                requestBody = formBuilder.build();

                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(Api.getURLForApi("note_info"));
                requestBuilder.post(requestBody);
                request = requestBuilder.build();

                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);

                com.zalnera.onetimer.utils.HttpResponseCallback callback = new com.zalnera.onetimer.utils.HttpResponseCallback<>(new SharedItemNoteCallback(this));
                call.enqueue(callback);
            }
        }

        commentAdapter = new CommentAdapter(SharedItemNoteActivity.this);
        // The header is added before setAdapter, which ListView on older platform versions
        // requires.
        noteListView.addHeaderView(headerView);
        noteListView.setAdapter(commentAdapter);
        noteListView.setOnScrollListener(new SharedItemScrollListener(this));
        noteListView.setOnItemClickListener(new SharedItemNoteItemClickListener(this));

        commentInputLayout = (RelativeLayout) findViewById(R.id.reply_layout);
        commentInput = (EditText) findViewById(R.id.comment_input);
        commentInput.setHint(R.string.hint_comment_default);
        commentInput.setOnKeyListener(new EnterKeyListener(this));
        commentInput.setOnFocusChangeListener(new SharedNoteFocusListener(this));
        commentInput.addTextChangedListener(new SendButtonTextWatcher(this));

        emojiPanel = (LinearLayout) findViewById(R.id.emoji_panel);
        emojiListView = (ListView) findViewById(R.id.emoji_grid_view);
        emojiListView.setVisibility(View.GONE);
        emojiPager = (SwipeRecyclerView) findViewById(R.id.emoji_pager);

        emojiToggle = (ImageView) findViewById(R.id.emoji_toggle);
        emojiToggle.setOnClickListener(this);
        sendButton = (TextView) findViewById(R.id.send_text);
        deleteButton = (TextView) findViewById(R.id.del_text);
        tipText = (TextView) findViewById(R.id.emojiText);

        emojiPageView = (RelativeLayout) mLayoutInflater.inflate(R.layout.cell_emoji_page_header, emojiListView, false);
        recentEmojiTitle = (TextView) emojiPageView.findViewById(R.id.recent_emoji_title);
        recentEmojiList = (RecyclerView) emojiPageView.findViewById(R.id.recent_emoji_list);
        emojiPagerAdapter = new EmojiPagerAdapter();
        emojiPager.setLayoutManager(new LinearLayoutManager(this));
        emojiPager.addHeaderView(emojiPageView);
        emojiPager.setAdapter(emojiPagerAdapter);
        emojiPager.setNestedScrollingEnabled(false);

        // The recent row gets a 7-column grid and an adapter only when entries exist at start.
        // Otherwise emojiGridAdapter stays null, which loadRecentEmojis checks for.
        if(recentEmojis != null && recentEmojis.size() > 0) {
            recentEmojiTitle.setVisibility(View.VISIBLE);
            recentEmojiList.setVisibility(View.VISIBLE);
            emojiGridAdapter = new EmojiGridAdapter();
            LinearLayoutManager layoutManager = new GridLayoutManager(this, 7);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recentEmojiList.setLayoutManager(layoutManager);
            recentEmojiList.setAdapter(emojiGridAdapter);
        } else {
            recentEmojiTitle.setVisibility(View.GONE);
            recentEmojiList.setVisibility(View.GONE);
        }

        loadComments();

        // Comma-separated entries, each a label before ':' and a name after it. They are split
        // after the adapters are attached, and EmojiListAdapter counts a null array as zero items.
        String gunStrings = "\ud83d\ude0a:\u5fae\u7b11,\ud83d\ude00:\u54c8\u54c8,\ud83d\ude37:\u751f\u75c5,\ud83d\ude02:\u7834\u6d95\u4e3a\u7b11,\ud83d\ude1d:\u5410\u820c,\ud83d\ude33:\u8138\u7ea2,\ud83d\ude0d:\u559c\u6b22,\ud83d\ude1a:\u4eb2\u543b,\ud83d\ude18:\u7231\u4f60,\ud83d\ude17:\u4eb2\u4e00\u53e3,\ud83d\ude0e:\u5f97\u610f,\ud83d\ude1c:\u7728\u773c,\ud83d\ude2c:\u5472\u7259,\ud83d\ude21:\u6485\u5634,\ud83d\ude15:\u50b2\u6162,\u2639\ufe0f:\u4e0d\u5f00\u5fc3,\ud83d\ude13:\u51b7\u6c57,\ud83e\udd2a:\u9b3c\u8138\ud83e\udd2e:\u5455\u5410,\ud83d\ude2d:\u6d41\u6cea,\ud83d\ude31:\u6050\u60e7,\ud83d\ude1e:\u5931\u671b,\ud83d\ude14:\u5fe7\u4f24,\ud83d\ude24:\u6124\u6012,\ud83d\ude12:\u65e0\u8bed,\ud83d\ude34:\u56f0\u5026,\ud83e\udd2d:\u6342\u8138,\ud83c\udf49:\u897f\u74dc;\ud83c\udf7a:\u5564\u9152,\u2615\ufe0f:\u5496\u5561,\ud83d\udc37:\u732a\u5934,\ud83c\udf39:\u73ab\u7470,\ud83e\udd40:\u51cb\u8c22,\ud83d\udc44:\u5634\u5507,\u2764\ufe0f:\u7231\u5fc3,\ud83d\udc94:\u5fc3\u788e,\ud83c\udf82:\u751f\u65e5\u86cb\u7cd5,\ud83c\udf70:\u86cb\u7cd5,\ud83d\udca3:\u70b8\u5f39,\ud83d\udca9:\u4fbf\u4fbf,\ud83d\udc80:\u9ab7\u9ac5,\ud83c\udf1e:\u592a\u9633,\ud83c\udf19: \u6708\u4eae,\ud83d\udc4d:\u5f3a,\ud83d\udc4e:\u5f31,\u270c\ufe0f:\u80dc\u5229,\u270a:\u62f3\u5934,\ud83d\udc4c:OK,\ud83e\udd1d:\u63e1\u624b,\ud83d\udc4f:\u9f13\u638c,\ud83d\udc7b:\u9b3c\u9b42,\ud83d\ude4f:\u5408\u5341,\ud83d\udcaa:\u5f3a\u58ee,\ud83c\udfc6:\u5956\u676f,\ud83c\udf89:\u5e86\u795d,\ud83c\udf81:\u793c\u7269,\ud83e\udde7:\u7ea2\u5305";
        if(!c_2.isNullOrEmpty(gunStrings)) {
            emojiEntries = gunStrings.split(",");
        }
    }

    /**
     * Single click handler for the action bar, header, comment input, emoji panel and location
     * popup views, dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        int itemId = view.getId();
        switch (itemId) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.like_count_text: {
                // Sends the inverse of the current flag. For example, with like_flag 0 and
                // like_count 4 it sends 1, and on code 0 the count becomes 5, the liked icon is
                // shown and the popup plays. Unliking from 5 gives 4. A count of 0 shows empty
                // text, and loadComments then refreshes the liked-users line.
                newLikeFlag = note.like_flag == 0 ? 1 : 0;
                likeCount = note.like_count;
                if(currentUser != null && currentUser.logined()) {
                    okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                    formBuilder.add("user_id", currentUser.user_id);
                    formBuilder.add("access_token", currentUser.access_token);
                    formBuilder.add("like_flag", "" + newLikeFlag);
                    formBuilder.add("nid", note.nid);
                    requestBody = formBuilder.build();

                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    requestBuilder.url(Api.getURLForApi("shared_note_comment_post"));
                    requestBuilder.post(requestBody);
                    request = requestBuilder.build();

                    okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);

                    com.zalnera.onetimer.utils.HttpResponseCallback callback = new com.zalnera.onetimer.utils.HttpResponseCallback<>(new com.zalnera.onetimer.utils.ResultCallback() {
                        @Override
                        public void onReqFailed(Object result) {
                        }

                        @Override
                        public void onReqSuccess(Object result) {
                            String jsonData = (String) result;
                            if (!c_2.isNullOrEmpty(jsonData)) {
                                JSONResult data = JSONCommonResult.fromJsonString(jsonData);

                                if (data != null) {
                                    if (data.code == 0) {
                                        if (newLikeFlag == 1) {
                                            likeCount++;
                                            // The popup is built lazily and shown in the centre of
                                            // the tapped view's window before the animation
                                            // starts, because playLikeAnimation needs likeIcon.
                                            if(likePopup == null) {
                                                createLikePopup(SharedItemNoteActivity.this);
                                            }
                                            if(likePopup != null && !likePopup.isShowing()) {
                                                likePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                                            }

                                            playLikeAnimation(SharedItemNoteActivity.this);

                                            // setCompoundDrawables draws only within bounds that
                                            // are set explicitly, so both icons get bounds from
                                            // c_2.dpToPx with 25.
                                            Drawable drawable= getResources().getDrawable(R.drawable.ic_liked);
                                            drawable.setBounds(0, 0, c_2.dpToPx(SharedItemNoteActivity.this, 25), c_2.dpToPx(SharedItemNoteActivity.this, 25));
                                            likeCountText.setCompoundDrawables(drawable, null, null, null);
                                        } else {
                                            likeCount--;
                                            Drawable drawable= getResources().getDrawable(R.drawable.ic_like);
                                            drawable.setBounds(0, 0, c_2.dpToPx(SharedItemNoteActivity.this, 25), c_2.dpToPx(SharedItemNoteActivity.this, 25));
                                            likeCountText.setCompoundDrawables(drawable, null, null, null);
                                        }

                                        note.like_flag = newLikeFlag;
                                        note.like_count = likeCount;

                                        if (likeCount > 0) {
                                            likeCountText.setText(likeCount+"");
                                        } else {
                                            likeCountText.setText("");
                                        }

                                        loadComments();
                                    }
                                }
                            }
                        }
                    });
                    call.enqueue(callback);
                }
                break;
            }
            case R.id.comment_count_text:
                // Opens the input for a top-level comment. The hint goes back to the default only
                // in the keyboard branch.
                replyCid = "";
                replyUid = "";
                commentMask.setVisibility(View.VISIBLE);
                ImmersionBar.with(this).statusBarColor(R.color.blackTrans30).init();
                commentInputLayout.setVisibility(View.VISIBLE);
                if(emojiShown) {
                    emojiPanel.setVisibility(View.VISIBLE);
                    ComMethod.hideSoftKeyBord(SharedItemNoteActivity.this, commentInput);
                }
                else{
                    ComMethod.showSoftKeyBord(SharedItemNoteActivity.this, commentInput);
                    commentInput.setHint(R.string.hint_comment_default);
                    emojiPanel.setVisibility(View.GONE);
                }
                new Handler(Looper.myLooper()).postDelayed(new SharedItemShowKeyboardTask(this), 200L);
                break;
            case R.id.audio_button:
                // If the existing player last started a different note, compared by nid or by
                // rowid when c_2.isNullOrEmpty accepts nid, it is released so a new player and listener are
                // built for this note.
                if(player != null && !c_2.isNullOrEmpty(this.playingNoteId)
                        && (!c_2.isNullOrEmpty(note.nid) ? !playingNoteId.equals(note.nid) : !playingNoteId.equals(note.rowid))) {
                    player.removeListener(playerListener);
                    player.release();
                    player = null;
                }
                if (player == null) {
                    dataSourceFactory = new DefaultDataSourceFactory(this, getString(R.string.oss_userAgent));
                    player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(this)).build();
                    playerListener = new Player.Listener() {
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
                            // Idle stops the spinner and sets playingNoteId to "-1", so the next
                            // tap takes the fresh-start branch.
                            case Player.STATE_IDLE:
                                loadingIcon.setVisibility(View.GONE);
                                if (rotateAnimation != null) {
                                    rotateAnimation.cancel();
                                }
                                playingNoteId = "-1";
                                playIcon.setImageResource(R.drawable.play_sign);
                                break;
                            case Player.STATE_BUFFERING:
                                // Buffering fetches the waveform JSON only while waveform_arr is
                                // null and note.audio and note.waveform_file both pass. The "left"
                                // list becomes waveform_arr. The spinner restarts on every
                                // buffering state.
                                if (note.waveform_arr == null && !c_2.isNullOrEmpty(note.audio) && !c_2.isNullOrEmpty(note.waveform_file)) {
                                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                                    requestBuilder.url(note.waveform_file);
                                    request = requestBuilder.build();
                                    okhttp3.Call waveCall = OKHttpClientFactory.getAsyncHttpClient().newCall(request);

                                    com.zalnera.onetimer.utils.HttpResponseCallback callback = new com.zalnera.onetimer.utils.HttpResponseCallback<>(new com.zalnera.onetimer.utils.ResultCallback() {
                                        @Override
                                        public void onReqFailed(Object result) {
                                        }

                                        @Override
                                        public void onReqSuccess(Object result) {
                                            String jsonData = (String) result;
                                            if (!c_2.isNullOrEmpty(jsonData)) {
                                                Map waveformMap;
                                                try {
                                                    waveformMap = new Gson().fromJson(jsonData, new SharedItemMapTypeToken(this).getType());
                                                } catch (JsonParseException e) {
                                                    return;
                                                }
                                                note.waveform_arr = (List) waveformMap.get("left");
                                            }
                                        }
                                    });
                                    waveCall.enqueue(callback);
                                }
                                loadingIcon.setVisibility(View.VISIBLE);
                                rotateAnimation = AnimationUtils.loadAnimation(SharedItemNoteActivity.this, R.anim.rotate_anim);
                                LinearInterpolator linearInterpolator = new LinearInterpolator();
                                rotateAnimation.setInterpolator(linearInterpolator);
                                loadingIcon.startAnimation(rotateAnimation);
                                break;
                            case Player.STATE_READY:
                                loadingIcon.setVisibility(View.GONE);
                                if (rotateAnimation != null) {
                                    rotateAnimation.cancel();
                                }
                                // Ready resumes progress at playPosition for the same note, or at
                                // 0 otherwise. Only when playWhenReady is set does it schedule the
                                // timer task with a 1000 ms delay and a 1000 ms period.
                                if (!c_2.isNullOrEmpty(playingNoteId)
                                        && (!c_2.isNullOrEmpty(note.nid) ? playingNoteId.equals(note.nid) : playingNoteId.equals(note.rowid))) {
                                    resetProgress(playPosition);
                                } else {
                                    resetProgress(0);
                                }
                                if (playWhenReady) {
                                    ensureProgressTimer(SharedItemNoteActivity.this);
                                    if (progressTask != null) {
                                        if (progressTimer != null)
                                            progressTimer.schedule(progressTask, 1000L, 1000L);
                                    }
                                }
                                if (progressHandler == null)
                                    progressHandler = new Handler();
                                progressRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Progress is the position in ms over duration times 1000.
                                        // For example, 15000 / (60 × 1000) = 0.25. The runnable
                                        // reposts itself every 10 ms until progressPaused is set.
                                        float progress = player.getCurrentPosition() / (Float.valueOf(note.duration) * 1000);
                                        waveView.addData(note.waveform_arr, progress);
                                        if (!progressPaused) {
                                            progressHandler.postDelayed(progressRunnable, 10);
                                        }
                                    }
                                };
                                progressHandler.post(progressRunnable);
                                break;
                            // Ended resets progress to 0, stops the waveform loop, shows zero over
                            // the duration and clears playWhenReady. The next tap on the same note
                            // then prepares the source again.
                            case Player.STATE_ENDED:
                                loadingIcon.setVisibility(View.GONE);
                                if (rotateAnimation != null) {
                                    rotateAnimation.cancel();
                                }
                                resetProgress(0);
                                if (progressRunnable != null) {
                                    progressHandler.removeCallbacks(progressRunnable);
                                }
                                playIcon.setImageResource(R.drawable.play_sign);
                                playTimeText.setText(c_2.formatClock(Long.valueOf(0L)) + "/" + c_2.formatClock(Long.valueOf(note.duration)));
                                player.setPlayWhenReady(false);
                                waveView.addData(note.waveform_arr, 0);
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

                // Same note as last started: a playing player pauses and stores its position in
                // note.play_time, and a paused one resumes. If playback had ended, the source is
                // prepared again first.
                if (!c_2.isNullOrEmpty(playingNoteId)
                        && (!c_2.isNullOrEmpty(note.nid) ? playingNoteId.equals(note.nid) : playingNoteId.equals(note.rowid))) {
                    if (player.getPlayWhenReady()) {
                        progressPaused = true;
                        if (progressRunnable != null)
                            progressHandler.removeCallbacks(progressRunnable);
                        playIcon.setImageResource(R.drawable.play_sign);
                        note.play_time = player.getCurrentPosition();
                        player.setPlayWhenReady(false);
                    } else {
                        progressPaused = false;
                        playIcon.setImageResource(R.drawable.pause_sign);
                        if (player.getPlaybackState() == Player.STATE_ENDED) {
                            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                                    .createMediaSource(MediaItem.fromUri(note.audio));
                            player.prepare(mediaSource);
                        }
                        player.setPlayWhenReady(true);
                        playingNoteId = !c_2.isNullOrEmpty(note.nid) ? note.nid : note.rowid;
                    }
                } else {
                    // A new note or a released player: progress resets, note.audio is prepared,
                    // playback seeks to a saved play_time above 0 and stores it in playPosition
                    // for the ready branch, playback starts, and the note's id is recorded.
                    resetProgress(0);
                    progressPaused = false;
                    player.setPlayWhenReady(false);
                    playIcon.setImageResource(R.drawable.pause_sign);
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(note.audio));
                    player.prepare(mediaSource);
                    if (note.play_time > 0) {
                        player.seekTo(note.play_time);
                        playPosition = note.play_time;
                    }
                    player.setPlayWhenReady(true);
                    playingNoteId = !c_2.isNullOrEmpty(note.nid) ? note.nid : note.rowid;
                }
                break;
            case R.id.close_icon:
            case R.id.close_button:
                if(poiPopup != null && poiPopup.isShowing()) {
                    poiPopup.dismiss();
                }
                break;
            // Logged-out users go to LoginChoseActivity. A note with pt_data shows its saved
            // address. Otherwise, on M and later, both location permissions are requested with
            // code 3 when neither is granted, and onRequestPermissionsResult continues from there.
            case R.id.location_text:
            case R.id.location_icon:
                if(currentUser != null && currentUser.logined()) {
                    nid = noteId;
                    if (!c_2.isNullOrEmpty(note.pt_data)) {
                        showLocationPopup(note.pt_data);
                        if (poiPopup != null && !poiPopup.isShowing()) {
                            poiPopup.showAtLocation(backButton, Gravity.BOTTOM, 0, 0);
                            ComMethod.backgroundAlpha(0.5f, getWindow());
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build. VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
                            } else {
                                requestLocation();
                            }
                        } else {
                            requestLocation();
                        }
                    }
                } else {
                    intent = new Intent(this, LoginChoseActivity.class);
                    startActivity(intent);
                }
                break;
            // Same permission check as the location tap. It always leads to a new search rather
            // than the saved-address view.
            case R.id.relocate_button:
                if(Build.VERSION.SDK_INT >= Build. VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
                    } else {
                        requestLocation();
                    }
                } else {
                    requestLocation();
                }
                break;
            case R.id.amap_button:
                // Opens an external map app at addressLat/addressLng through its URI scheme. If no
                // app handles the intent, startActivity throws and the catch shows the
                // not-installed toast.
                try{
                    StringBuffer stringBuffer = new StringBuffer("androidamap://viewMap?sourceApplication=")
                            .append("OneTimer")
                            .append("&lat=")
                            .append(addressLat)
                            .append("&lon=")
                            .append(addressLng)
                            .append("&dev=")
                            .append(1);
                    intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringBuffer.toString()));
                    intent.addCategory("android.intent.category.DEFAULT");
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(this, getString(R.string.amap_not_installed), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.baidu_button:
                // Same pattern with the second map app's URI scheme and its own not-installed
                // toast.
                try{
                    StringBuffer stringBuffer = new StringBuffer("baidumap://map/geocoder?location=")
                            .append(addressLat)
                            .append(",")
                            .append(addressLng)
                            .append("&src=andr.baidu.openAPIdemo");
                    intent = new Intent();
                    intent.setData(android.net.Uri.parse(stringBuffer.toString()));
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(this, getString(R.string.baidu_not_installed), Toast.LENGTH_SHORT).show();
                }
                break;
            // Creates a place from the keyword alone, with empty address and coordinates and type
            // 1. It is saved through the same local-then-server path as a picked search result.
            case R.id.create_poi_text: {
                MapAddress mapAddress = new MapAddress();
                mapAddress.name = keyword;
                mapAddress.address = "";
                mapAddress.lat = "";
                mapAddress.lng = "";
                mapAddress.type = 1;

                pointJson = new Gson().toJson(mapAddress);
                if(!c_2.isNullOrEmpty(pointJson)) {
                    if (!c_2.isNullOrEmpty(null) || !c_2.isNullOrEmpty(nid)) {
                        HashMap<String, Object> map = new HashMap<>();
                        if (!c_2.isNullOrEmpty(null)) {
                            map.put("rowid", null);
                        } else if (!c_2.isNullOrEmpty(nid)) {
                            map.put("nid", nid);
                        }
                        map.put("pt_data", pointJson);
                        DBSqliteManager.getCurrentSqlite(SharedItemNoteActivity.this).update(
                                SQLiteData.NoteData(), map, c_2.isNullOrEmpty(null) ? "nid" : "rowid");

                        // nid must be numeric here too, because Double.parseDouble throws on any
                        // other text.
                        if (!c_2.isNullOrEmpty(nid) && Double.parseDouble(nid) > 0) {
                            final User user = User.getCurrentUser();
                            if (user.logined()) {
                                okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                                formBuilder.add("user_id", user.user_id);
                                formBuilder.add("access_token", user.access_token);
                                formBuilder.add("nid", nid);
                                final String sentPointJson = pointJson; // a later tap changes the field
                                formBuilder.add("data", pointJson);
                                requestBody = formBuilder.build();

                                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                                requestBuilder.url(Api.getURLForApi("note_add_point"));
                                requestBuilder.post(requestBody);
                                request = requestBuilder.build();

                                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);

                                com.zalnera.onetimer.utils.HttpResponseCallback callback = new com.zalnera.onetimer.utils.HttpResponseCallback<>(new com.zalnera.onetimer.utils.ResultCallback() {
                                    @Override
                                    public void onReqFailed(Object result) {
                                    }

                                    @Override
                                    public void onReqSuccess(Object result) {
                                        String jsonData = (String) result;
                                        if (!c_2.isNullOrEmpty(jsonData)) {
                                            JSONResult data = JSONCommonResult.fromJsonString(jsonData);

                                            if (data != null) {
                                                if (data.code == 0) {
                                                    if (poiPopup != null && poiPopup.isShowing()) {
                                                        poiPopup.dismiss();
                                                    }
                                                    intent = new Intent();
                                                    intent.setAction("action_note_update_map");
                                                    intent.putExtra("rowid", (String) null);
                                                    intent.putExtra("nid", nid);
                                                    intent.putExtra("pt_data", sentPointJson);
                                                    LocalBroadcastManager.getInstance(SharedItemNoteActivity.this).sendBroadcast(intent);
                                                }
                                            }
                                        }
                                    }
                                });
                                call.enqueue(callback);
                            }
                        }
                    }
                }
                break;
            }
            // Clears the note's point by saving pt_data as "" locally and on the server. It does
            // nothing when both the null rowid test and nid fail c_2.isNullOrEmpty. The broadcast then
            // carries the empty value to refreshLocationText.
            case R.id.address_icon: {
                if (c_2.isNullOrEmpty(null) && c_2.isNullOrEmpty(nid)) {
                    break;
                }
                // clears the note's point
                pointJson = "";
                HashMap<String, Object> map = new HashMap<>();
                if (!c_2.isNullOrEmpty(null)) {
                    map.put("rowid", null);
                } else if (!c_2.isNullOrEmpty(nid)) {
                    map.put("nid", nid);
                }
                map.put("pt_data", pointJson);
                DBSqliteManager.getCurrentSqlite(SharedItemNoteActivity.this).update(
                        SQLiteData.NoteData(), map, c_2.isNullOrEmpty(null) ? "nid" : "rowid");

                if (!c_2.isNullOrEmpty(nid) && Double.parseDouble(nid) > 0) {
                    final User user = User.getCurrentUser();
                    if (user.logined()) {
                        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                        formBuilder.add("user_id", user.user_id);
                        formBuilder.add("access_token", user.access_token);
                        formBuilder.add("nid", nid);
                        final String sentPointJson = pointJson; // a later tap changes the field
                        formBuilder.add("data", pointJson);
                        requestBody = formBuilder.build();

                        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                        requestBuilder.url(Api.getURLForApi("note_add_point"));
                        requestBuilder.post(requestBody);
                        request = requestBuilder.build();

                        okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);

                        com.zalnera.onetimer.utils.HttpResponseCallback callback = new com.zalnera.onetimer.utils.HttpResponseCallback<>(new com.zalnera.onetimer.utils.ResultCallback() {
                            @Override
                            public void onReqFailed(Object result) {
                            }

                            @Override
                            public void onReqSuccess(Object result) {
                                String jsonData = (String) result;
                                if (!c_2.isNullOrEmpty(jsonData)) {
                                    JSONResult data = JSONCommonResult.fromJsonString(jsonData);

                                    if (data != null && data.code == 0) {
                                        if (poiPopup != null && poiPopup.isShowing()) {
                                            poiPopup.dismiss();
                                        }
                                        intent = new Intent();
                                        intent.setAction("action_note_update_map");
                                        intent.putExtra("rowid", (String) null);
                                        intent.putExtra("nid", nid);
                                        intent.putExtra("pt_data", sentPointJson);
                                        LocalBroadcastManager.getInstance(SharedItemNoteActivity.this).sendBroadcast(intent);
                                    }
                                }
                            }
                        });
                        call.enqueue(callback);
                    }
                }
                break;
            }
            case R.id.emoji_toggle:
                toggleEmojiPanel();
                break;
            case R.id.send_text:
                postComment();
                break;
            // With more than one character, a synthesized DEL key down and up lets the EditText
            // delete as a real key press would at the cursor. With exactly one character the text
            // is simply cleared.
            case R.id.del_text: {
                String inputStr = commentInput.getText().toString();
                if(!c_2.isNullOrEmpty(inputStr)) {
                    if (inputStr.length() > 1) {
                        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                        commentInput.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                        commentInput.onKeyUp(KeyEvent.KEYCODE_DEL, keyEventUp);
                    } else {
                        commentInput.setText("");
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Gets the enabled providers and uses the last known GPS location when there is one, else the
     * network location. lastLocation keeps its old value when neither provider is enabled. It then
     * opens the search popup and loads places near that location.
     */
    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> providerList = locationManager.getProviders(true);
        String gpsProvider = null;
        String networkProvider = null;
        if(providerList.contains(LocationManager.GPS_PROVIDER)) {
            gpsProvider = LocationManager.GPS_PROVIDER;
        }
        if(providerList.contains(LocationManager.NETWORK_PROVIDER)) {
            networkProvider = LocationManager.NETWORK_PROVIDER;
        }

        // prefer the GPS fix, fall back to the network provider
        if(gpsProvider != null && locationManager.getLastKnownLocation(gpsProvider) != null) {
            lastLocation = locationManager.getLastKnownLocation(gpsProvider);
        } else if(networkProvider != null){
            lastLocation = locationManager.getLastKnownLocation(networkProvider);
        }

        // The popup opens before the reverse-geocode request, so the search view is already up
        // while the reply is pending.
        showLocationPopup("");

        if (poiPopup != null && !poiPopup.isShowing()) {
            poiPopup.showAtLocation(backButton, Gravity.BOTTOM, 0, 0);
            ComMethod.backgroundAlpha(0.5f, getWindow());
        }

        // Without any location there is no reverse geocode. The search runs at once with the
        // current latitude, longitude and cityCode.
        if(lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            if(searchTab == 0) {
                if(currentUser != null && !c_2.isNullOrEmpty(currentUser.user_id)) {
                    okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                    formBuilder.add("user_id", currentUser.user_id);
                    formBuilder.add("access_token", currentUser.access_token);
                    formBuilder.add("lat", "" + latitude);
                    formBuilder.add("lng", "" + longitude);
                    requestBody = formBuilder.build();

                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    requestBuilder.url(Api.getURLForApi("poi_regeo"));
                    requestBuilder.post(requestBody);
                    request = requestBuilder.build();

                    okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);

                    com.zalnera.onetimer.utils.HttpResponseCallback callback = new com.zalnera.onetimer.utils.HttpResponseCallback<>(new com.zalnera.onetimer.utils.ResultCallback() {
                        @Override
                        public void onReqFailed(Object result) {
                            loadPoiList();
                        }

                        @Override
                        public void onReqSuccess(Object result) {
                            String jsonData = (String) result;
                            if (!c_2.isNullOrEmpty(jsonData)) {
                                JSONResult<Map<String, Object>> data = new Gson().fromJson(jsonData, new SharedItemNoteMapTypeToken(this).getType());

                                if (data != null) {
                                    if (data.code == 0) {
                                        if (data.data != null) {
                                            Map<String, Object> resultMap = data.data;

                                            // A missing citycode becomes "". Only when c_2.isNullOrEmpty
                                            // returns false for the result is it stored in
                                            // Constants.cityCode and the "userInfo" preferences.
                                            // loadPoiList runs after success and after failure, so
                                            // the list loads either way.
                                            cityCode = resultMap.get("citycode") == null ? "" : resultMap.get("citycode").toString();
                                            if(!c_2.isNullOrEmpty(cityCode)) {
                                                Constants.cityCode = cityCode;
                                                SharedPreferences sharedPreferences = getSharedPreferences("userInfo",MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("citycode", cityCode);
                                                editor.apply();
                                            }
                                        }
                                    }
                                }
                            }
                            loadPoiList();
                        }
                    });
                    call.enqueue(callback);
                }
            }
        } else {
            loadPoiList();
        }
    }

    /**
     * Cancels and nulls the timer and its task, so ensureProgressTimer builds a fresh pair later,
     * then stores position for the next progress start.
     */
    private void resetProgress(long position) {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        playPosition = position;
    }

    /**
     * Handles only action_note_update_map. It copies the broadcast's pt_data into note and
     * rebuilds the header location line, including after saves made on this screen.
     */
    @Override
    public void onBroadcastReceive(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();
        if(c_2.isNullOrEmpty(action)) {
            return;
        }
        switch(action) {
            case "action_note_update_map":
                String pt_data = receivedIntent.getStringExtra("pt_data");
                note.pt_data = pt_data;
                refreshLocationText();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so later broadcasts do not reach this
        // finished activity.
        super.onDestroy();

        if (localBroadcastManager != null && receiver != null)
            localBroadcastManager.unregisterReceiver(receiver);

        progressPaused = true;
        if (progressHandler != null && progressRunnable != null)
            progressHandler.removeCallbacks(progressRunnable);
        resetProgress(0);
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 3 matches both location permission requests. requestLocation runs only when
            // at least one of them is granted.
            case 3:
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        requestLocation();
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }
}
