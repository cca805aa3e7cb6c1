/*
 * Binds a list of WorldNote rows to inflated item views and handles every tap on them, including
 * likes, replies, tag and author pages, and expanding long text. A single ExoPlayer instance is
 * shared by the whole adapter and plays one note's audio at a time. The click listener of the row
 * that started playback redraws that row's waveform through a repeating Runnable and ticks a
 * one-second Timer. pauseIfScrolledDown and pauseIfScrolledUp let the hosting list pause that
 * audio once its row scrolls out of view. A second part drives a location popup: it shows a note's
 * saved place, or searches places in two tabs and lets the note's creator attach or clear a place.
 * Each attach or clear writes to the local SQLite store first, then posts to the server, then
 * broadcasts the change locally. The popup code reads selectedNid and creatorUid, so a row's
 * location click must set them before it opens the popup.
 */
package com.zalnera.onetimer.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.binaryfork.spanny.Spanny;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.heytap.mcssdk.f.c_2;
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
import com.zalnera.onetimer.activity.ItemActivity;
import com.zalnera.onetimer.activity.ItemNoteInfoActivity;
import com.zalnera.onetimer.activity.OneTimerApplication;
import com.zalnera.onetimer.activity.PrivateChatActivity;
import com.zalnera.onetimer.activity.UserNoteActivity;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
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
import com.zalnera.onetimer.views.AudioWaveView;
import com.zalnera.onetimer.views.MyRecyclerView;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the click listener for the buttons inside the location popup. Several paths cast
 * context to Activity to inflate popups, show toasts and start external apps, so the adapter must
 * be built with an Activity.
 */
public class WorldNoteAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Must be an Activity whenever the location popup, the like popup or the map buttons are used,
     * because those paths cast it.
     */
    Context context;
    /**
     * The caller's list is held by reference. getCount returns 0 while it is null, and setNotes
     * swaps it without refreshing the views.
     */
    private List<WorldNote> notes;
    /**
     * Captured once at construction. The create and clear paths re-read User.getCurrentUser()
     * instead, so a login change after construction only reaches them.
     */
    private User currentUser;
    /**
     * 0 is the default layout. 1 shows the alternate like counter, full content and single-column
     * photos. 2 hides the nickname. Any value above 0 also hides the action group on the current
     * user's own notes.
     */
    private int listMode = 0;
    private LocationManager locationManager;
    /**
     * Filled by showLocationPopup from the last known GPS or network fix. It is kept from an
     * earlier call when neither provider returns one.
     */
    private Location lastLocation;
    /**
     * Copied from lastLocation. PoiAdapter uses them for distances and loadPoiSearch sends them
     * when the keyword is empty. Both stay 0.0 until a fix has been read.
     */
    private double latitude, longitude;
    private TextView baiduButton, amapButton, locateButton, closeButton, createPoiText, addressName, addressDetail, noPoiHint;
    private LinearLayout listLayout, detailLayout;
    LinearLayout footerView;
    private ImageView clearButton, closeIcon;
    ImageView likeAnimImage;
    private ListView poiListView;
    EditText searchInput;
    TextView emptyHint;
    PoiAdapter poiAdapter;
    /**
     * Both popups are created lazily on first use and then reused, so their child views and
     * listeners persist between openings.
     */
    PopupWindow poiPopup, likePopup;
    /**
     * Author uid of the note whose location was tapped. The detail view shows the locate and clear
     * buttons only when it equals the current user's id.
     */
    private String creatorUid;
    /**
     * nid of the note the location popup acts on. The create and clear branches of onClick write
     * only when it is non-empty.
     */
    String selectedNid;
    Intent intent;
    /**
     * Last playback position in milliseconds. The seek path sets it, and resetProgress records it.
     */
    long playPosition = 0;
    private CommonTabLayout tabLayout;
    /**
     * When true, getView hides the like counter and action group, and a plain row tap opens the
     * review dialog instead of the note page.
     */
    private boolean hideActions = false;
    private Handler handler;
    /**
     * nid of the note loaded in the player. The STATE_IDLE callback sets it to "-1", so the next
     * tap on any note re-prepares the source.
     */
    public String playingNid;
    private FragmentManager fragmentManager;
    /**
     * The Timer and its task are cancelled together in resetProgress and rebuilt on STATE_READY. A
     * cancelled Timer cannot be scheduled again.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Repeating waveform redraw, posted on handler. Removing its callbacks is how every pause path
     * stops the redraw.
     */
    private Runnable progressRunnable;
    private PhotoGridAdapter photoAdapter;
    /**
     * Set by each pause path. progressRunnable stops rescheduling itself while this is true, and
     * the scroll checks skip pausing a second time.
     */
    private boolean autoPaused = false;
    /**
     * Overwritten by every request this class builds. Each call captures its own Request when it
     * is created, so later overwrites do not change requests already sent.
     */
    RequestBody requestBody;
    Request request;
    /**
     * Region sent with tab-0 searches. It starts from Constants.cityCode and a successful regeo
     * lookup replaces it, even with "" when the response has no citycode.
     */
    private String cityCode = Constants.cityCode;
    /**
     * Titles for the popup tabs. The order matters: index 0 runs the local search with region and
     * coordinates, and index 1 runs the abroad search.
     */
    private String[] tabTitles = {"国内", "境外"};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Selects which search loadPoiSearch runs. The search-mode branch of showLocationPopup resets
     * it to 0; TabSelectListener handles later changes.
     */
    int tabIndex = 0;
    /**
     * Replaced wholesale by each successful search. PoiAdapter reads the field on every call, so a
     * replacement shows up after notifyDataSetChanged.
     */
    List<AbroadPoi> poiResults = new ArrayList<>();
    /**
     * Coordinates of the saved place shown in detail mode, passed as strings to the map-app
     * intents.
     */
    private String destLatitude, destLongitude;
    /**
     * Keyword of the last search. The create_it button names the new place after it.
     */
    private String searchKeyword = "";
    /**
     * JSON written for the selected note's place: a MapAddress when creating, or "" when clearing.
     */
    String ptDataJson = "";
    private List<Double> waveform;
    private AudioWaveView waveView;
    private NoteClickListener noteClickListener;
    /**
     * One player for the whole adapter. It is released when another note starts, or by
     * releasePlayer.
     */
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;
    private Drawable iconDrawable;
    /**
     * Bound to the row that created the player. Its callbacks update that row's holder and note.
     */
    private Player.Listener playerListener;

    /**
     * Leaves listMode at 0 and fragmentManager null.
     */
    public WorldNoteAdapter(Context context, List<WorldNote> notes) {
        this.context = context;
        this.notes = notes;
        this.currentUser = User.getCurrentUser();
    }

    /**
     * Same as the first constructor but chooses the row layout variant. See listMode.
     */
    public WorldNoteAdapter(Context context, List<WorldNote> notes, int listMode) {
        this.context = context;
        this.notes = notes;
        this.currentUser = User.getCurrentUser();
        this.listMode = listMode;
    }

    /**
     * The only constructor that sets fragmentManager. Without it, a row tap in hideActions mode
     * does nothing, because the review dialog needs a FragmentManager to show.
     */
    public WorldNoteAdapter(Context context, List<WorldNote> notes, FragmentManager fragmentManager) {
        this.context = context;
        this.notes = notes;
        this.currentUser = User.getCurrentUser();
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        if (notes == null) {
            return 0;
        }
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches one row's child views. The constructor sets the listMode-dependent visibility once
     * per inflated view, and getView then adjusts only per-note parts.
     */
    class ViewHolder {
        private TextView nicknameView, timeView, tagView, contentView, postTimeView, likeCountView,
                likeCountAltView, replyView, progressText, expandView, statusView, locationView;
        private MyRecyclerView photoList;
        private ImageView moreImage, playIcon, badgeImage;
        private Button audioArea;
        private LinearLayout waveContainer;
        private ConstraintLayout rootLayout;
        private Group actionGroup;
        private RelativeLayout audioLayout;
        private ConstraintLayout.LayoutParams contentParams;

        public ViewHolder(View view) {
            nicknameView = view.findViewById(R.id.nick_name_view);
            nicknameView.getPaint().setFakeBoldText(true);
            timeView = view.findViewById(R.id.time_view);
            tagView = view.findViewById(R.id.tag_view);
            tagView.getPaint().setFakeBoldText(true);
            contentView = view.findViewById(R.id.content_view);
            // A copy of the content view's original layout params. getView zeroes the live params
            // for notes without text, and reapplies this copy when a reused row later shows text.
            contentParams = new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) contentView.getLayoutParams());
            postTimeView = view.findViewById(R.id.post_time_view);
            likeCountView = view.findViewById(R.id.like_count_view);
            likeCountAltView = view.findViewById(R.id.like_count_alt_view);
            photoList = (MyRecyclerView) view.findViewById(R.id.photo_list);
            photoList.setNestedScrollingEnabled(false);
            moreImage = view.findViewById(R.id.more_image);
            badgeImage = view.findViewById(R.id.badge_image);
            replyView = view.findViewById(R.id.reply_view);
            progressText = view.findViewById(R.id.progress_text);
            playIcon = view.findViewById(R.id.play_icon);
            audioArea = view.findViewById(R.id.audio_area);
            waveContainer = view.findViewById(R.id.wave_container);
            audioLayout = view.findViewById(R.id.audio_layout);
            expandView = view.findViewById(R.id.expand_view);
            actionGroup = view.findViewById(R.id.action_group);
            rootLayout = view.findViewById(R.id.root_layout);
            statusView = view.findViewById(R.id.status_view);
            locationView = view.findViewById(R.id.location_view);

            // The reply view shows only its icon, so any placeholder text from the layout is
            // cleared.
            replyView.setText("");

            // The alternate like counter replaces the normal one in mode 1. The expand link stays
            // hidden because mode 1 always shows full content.
            if (listMode == 1) {
                postTimeView.setVisibility(View.GONE);
                likeCountView.setVisibility(View.GONE);
                likeCountAltView.setVisibility(View.VISIBLE);
                expandView.setVisibility(View.GONE);
            } else {
                postTimeView.setVisibility(View.VISIBLE);
                likeCountView.setVisibility(View.VISIBLE);
                likeCountAltView.setVisibility(View.GONE);
                expandView.getPaint().setFakeBoldText(true);
            }
        }
    }

    /**
     * Reuses convertView and its tagged holder when one is passed in. Every per-note property is
     * then set on both the new-row and the reused-row path, so state from the previous note does
     * not leak.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_note_view, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WorldNote note = notes.get(position);

        // Mode 2 hides the author's name, so no gender icon is built either.
        if (listMode == 2) {
            holder.nicknameView.setVisibility(View.GONE);
        } else {
            holder.nicknameView.setVisibility(View.VISIBLE);
            holder.nicknameView.setText(note.nickname);
            // The unknown-gender icon is the default. Only gender "M" swaps in the other icon; any
            // other value, null or empty keeps the default.
            iconDrawable = context.getResources().getDrawable(R.drawable.icon_note_unknown);
            if (!c_2.isNullOrEmpty(note.gender) && note.gender.equals("M")) {
                iconDrawable = context.getResources().getDrawable(R.drawable.icon_note_male_circle);
            }
            // setCompoundDrawables draws nothing unless the drawable has bounds. The values from
            // c_2.dpToPx give it a top offset and a width and height.
            iconDrawable.setBounds(0, c_2.dpToPx(context, 4.0F), c_2.dpToPx(context, 10.0F), c_2.dpToPx(context, 14.0F));
            holder.nicknameView.setCompoundDrawables(null, null, iconDrawable, null);
        }

        // Both times must be numeric strings, because Long.parseLong throws on null or non-digits.
        // c_2.hoursBetween receives end_time first and start_time second.
        holder.timeView.setText(String.format(context.getResources().getString(R.string.time2), c_2.hoursBetween(Long.parseLong(note.end_time), Long.parseLong(note.start_time))));
        holder.tagView.setText("#" + note.tag_name);
        if (!c_2.isNullOrEmpty(note.content)) {
            // Restores the saved params, because an earlier bind of this reused view may have
            // zeroed them for a note without text.
            holder.contentView.setLayoutParams(new ConstraintLayout.LayoutParams(holder.contentParams));
            holder.contentView.setVisibility(View.VISIBLE);
            if (listMode == 1) {
                holder.contentView.setText(note.content);
                holder.expandView.setVisibility(View.GONE);
            } else {
                // Other modes cut long text to 56 characters. For example, a 90-character content
                // shows its first 56 characters plus "..." and the expand link, while a
                // 56-character content shows in full with no link.
                if(note.content.length() > 56) {
                    holder.contentView.setText(note.content.substring(0, 56) + "...");
                    holder.expandView.setVisibility(View.VISIBLE);
                } else {
                    holder.contentView.setText(note.content);
                    holder.expandView.setVisibility(View.GONE);
                }
            }
        } else {
            // Zeroing size and margins as well as hiding the view keeps an empty content view from
            // leaving a gap in the ConstraintLayout chain.
            holder.contentView.setText("");
            ConstraintLayout.LayoutParams cp = (ConstraintLayout.LayoutParams) holder.contentView.getLayoutParams();
            cp.height = 0;
            cp.width = 0;
            cp.bottomMargin = 0;
            cp.topMargin = 0;
            holder.contentView.setLayoutParams(cp);
            holder.contentView.setVisibility(View.GONE);
            holder.expandView.setVisibility(View.GONE);
        }

        // Tags the container with the note it now shows, so the waveform callback below can tell
        // whether the row was rebound before the download finished.
        holder.waveContainer.setTag(note);
        // Audio UI appears only when both the audio URL and the waveform file URL are present. The
        // audioArea click listener uses the same test.
        if (c_2.isNullOrEmpty(note.audio) || c_2.isNullOrEmpty(note.waveform_file)) {
            holder.audioLayout.setVisibility(View.GONE);
        } else {
            holder.audioLayout.setVisibility(View.VISIBLE);
            // A cached waveform is drawn at once. The second argument is the played fraction,
            // play_time in ms divided by duration in seconds times 1000. For example, play_time
            // 15000 and duration "60" give 15000 / 60000 = 0.25.
            if (note.waveform_arr != null) {
                holder.waveContainer.removeAllViews();
                waveView = new AudioWaveView(context);
                if (note.play_time > 0) {
                    waveView.addData(note.waveform_arr, note.play_time / (Float.valueOf(note.duration) * 1000));
                } else {
                    waveView.addData(note.waveform_arr, 0);
                }
                holder.waveContainer.addView(waveView);
            } else {
                // Without a cached waveform, the JSON is fetched asynchronously, and the row shows
                // an empty container until it arrives.
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(note.waveform_file);
                request = requestBuilder.build();
                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                // The callback runs after getView returns; by then the holder may have been
                // recycled for another note, so the wave is drawn only if the row still shows it.
                ViewHolder waveHolder = holder;
                call.enqueue(new HttpResponseCallback(new ResultCallback() {
                    @Override
                    public void onReqFailed(Object errString) {

                    }

                    @Override
                    public void onReqSuccess(Object result) {
                        // The body must be a JSON object of number arrays. Only the "left" array
                        // is used. Malformed JSON aborts quietly, leaving the container empty.
                        String waveformRes = (String) result;
                        if (!c_2.isNullOrEmpty(waveformRes)) {
                            Map<String, List<Double>> resultMap;
                            try {
                                resultMap = new Gson().fromJson(waveformRes,
                                        new TypeToken<Map<String, List<Double>>>() {}.getType());
                            } catch (JsonParseException e) {
                                return;
                            }
                            waveform = resultMap.get("left");
                            // The result is cached on the note even if the row was recycled, so
                            // the next bind of this note draws it without a second download.
                            note.waveform_arr = waveform;
                            if (waveHolder.waveContainer.getTag() != note) {
                                return;
                            }
                            waveHolder.waveContainer.removeAllViews();
                            waveView = new AudioWaveView(context);
                            if (note.play_time > 0) {
                                waveView.addData(waveform, note.play_time / (Float.valueOf(note.duration) * 1000));
                            } else {
                                waveView.addData(waveform, 0);
                            }
                            waveHolder.waveContainer.addView(waveView);
                        }
                    }
                }));
            }
            // An empty duration becomes "0" so that Long.valueOf below does not throw.
            if (c_2.isNullOrEmpty(note.duration)) {
                note.duration = "0";
            }
            // The played part uses play_time with the extra false argument, and the total uses
            // duration, each passed to c_2.formatClock.
            holder.progressText.setText(c_2.formatClock(note.play_time, false) + "/" + c_2.formatClock(Long.valueOf(note.duration)));
        }
        // Resets the icon to "play" unless the player is running this exact note. The playing icon
        // itself is set only by the click handler.
        if (player == null || (!player.getPlayWhenReady() || !playingNid.equals(note.nid))) {
            holder.playIcon.setImageResource(R.drawable.icon_play2);
        }

        // The photo grid is sized by hand to fit its rows, since nested scrolling is off and the
        // list does not size itself.
        LinearLayout.LayoutParams photoParams = (LinearLayout.LayoutParams) holder.photoList.getLayoutParams();
        LinearLayoutManager layoutManager;

        // With no photos the height is 0 and no layout manager is set. The adapter below is still
        // attached with the null or empty list.
        if (note.photos == null || note.photos.size() <= 0) {
            photoParams.height = 0;
        } else {
            // Mode 1 uses a single column with no side margins and leaves the height from the
            // layout untouched.
            if (listMode == 1) {
                layoutManager = new GridLayoutManager(context, 1);
                photoParams.setMarginStart(0);
                photoParams.setMarginEnd(0);
            } else {
                // Columns depend on the count: 1 photo uses one column of 144-unit cells, 2 or 4
                // use two columns, and any other count uses three columns of 96-unit cells. For
                // example, 5 photos give 5/3 = 1 row plus 1 for the remainder, so 2 rows and a
                // height of c_2.dpToPx(context, 96) * 2.
                int size = note.photos.size();
                int rows = size;
                if (size == 1) {
                    layoutManager = new GridLayoutManager(context, 1);
                    photoParams.height = c_2.dpToPx(context, 140 + 4) * rows;
                } else if (size == 2 || size == 4) {
                    layoutManager = new GridLayoutManager(context, 2);
                    rows = size / 2;
                    if (size % 2 != 0) {
                        rows++;
                    }
                    photoParams.height = c_2.dpToPx(context, 140 + 4) * rows;
                } else {
                    layoutManager = new GridLayoutManager(context, 3);
                    rows = size / 3;
                    if (size % 3 != 0) {
                        rows++;
                    }
                    photoParams.height = c_2.dpToPx(context, 92 + 4) * rows;
                }
                photoParams.setMarginStart(c_2.dpToPx(context, 16.0F));
                photoParams.setMarginEnd(c_2.dpToPx(context, 16.0F));
            }
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.photoList.setLayoutManager(layoutManager);
        }
        holder.photoList.setLayoutParams(photoParams);
        // A fresh photo adapter is built on every bind. The field only holds the latest one.
        photoAdapter = new PhotoGridAdapter(context, note.photos, listMode);
        holder.photoList.setAdapter(photoAdapter);

        holder.postTimeView.setText(c_2.formatPostTime(note.post_time, true));

        // Review mode hides the like counter and the whole action group, so the like icon setup
        // below is skipped.
        if (hideActions) {
            holder.likeCountView.setVisibility(View.GONE);
            holder.actionGroup.setVisibility(View.GONE);
        } else {
            // In modes 1 and 2 the current user's own notes get no action buttons. In mode 0 they
            // always show.
            if (!c_2.isNullOrEmpty(currentUser.getUser_id()) && (note.uid.equals(currentUser.getUser_id())) && listMode > 0) {
                holder.actionGroup.setVisibility(View.GONE);
            } else {
                holder.actionGroup.setVisibility(View.VISIBLE);
            }

            if (listMode == 1) {
                holder.likeCountView.setVisibility(View.GONE);
            } else {
                holder.likeCountView.setVisibility(View.VISIBLE);
            }
            // The count is joined directly to like_action. For example, 3 and a like_action string
            // produce "3" followed by that string. A count of 0 or less shows no text.
            if (note.like_count > 0) {
                holder.likeCountView.setText(note.like_count + note.like_action);
                if (listMode == 1) {
                    holder.likeCountAltView.setText(note.like_count + note.like_action);
                }
            } else {
                holder.likeCountView.setText("");
                holder.likeCountAltView.setText("");
            }
            // Highlighted when like_flag is positive. The same drawable is shared by both
            // counters, since only one of them is visible in each mode.
            iconDrawable = context.getResources().getDrawable(R.drawable.icon_like_normal);
            if (note.like_flag > 0) {
                iconDrawable = context.getResources().getDrawable(R.drawable.icon_like_highlight);
            }
            iconDrawable.setBounds(0, 0, c_2.dpToPx(context, 22.0F), c_2.dpToPx(context, 22.0F));
            holder.likeCountView.setCompoundDrawables(iconDrawable, null, null, null);
            holder.likeCountAltView.setCompoundDrawables(iconDrawable, null, null, null);
        }
        iconDrawable = context.getResources().getDrawable(R.drawable.icon_comment_normal);
        iconDrawable.setBounds(0, 0, c_2.dpToPx(context, 22.0F), c_2.dpToPx(context, 22.0F));
        holder.replyView.setCompoundDrawables(iconDrawable, null, null, null);
        // The rtime badge takes priority over the hot badge. Resource 0 clears the image so a
        // reused row loses the previous note's badge.
        if (note.rtime > 0) {
            holder.badgeImage.setImageResource(R.drawable.new_down);
        } else if (note.hot > 0) {
            holder.badgeImage.setImageResource(R.drawable.hot_down);
        } else {
            holder.badgeImage.setImageResource(0);
        }

        // One listener per bind holds this note, position and holder. It is shared by every
        // clickable view in the row and dispatches on the clicked view's id.
        noteClickListener = new NoteClickListener(note, position, holder);
        // pt_data must be MapAddress JSON. The label is built from city and name. For example,
        // city "A" and name "B" give "A · B", name alone gives "B", and city alone gives "A · ".
        if (note.pt_data != null && !c_2.isNullOrEmpty(note.pt_data)) {
            Type mapAddressType = new TypeToken<MapAddress>(){}.getType();
            MapAddress nt = new Gson().fromJson(note.pt_data, mapAddressType);
            String locationText = "";
            if (!c_2.isNullOrEmpty(nt.city)) {
                locationText = nt.city + " · ";
            }
            if (!c_2.isNullOrEmpty(nt.name)) {
                locationText = locationText + nt.name;
            }
            // A type above 0 and a non-empty label are both required. Otherwise the location view
            // is hidden and its listener removed, so a reused row cannot open another note's
            // place.
            if (nt.type > 0 && !c_2.isNullOrEmpty(locationText)) {
                holder.locationView.setVisibility(View.VISIBLE);
                Drawable iconImage = context.getResources().getDrawable(R.drawable.icon_location_icon);
                iconImage.setBounds(0, 0, c_2.dpToPx(context, 18.0F), c_2.dpToPx(context, 18.0F));
                holder.locationView.setCompoundDrawables(iconImage, null, null, null);
                holder.locationView.setText(locationText);
                holder.locationView.setTextColor(ContextCompat.getColor(context, R.color.darkBlue));
                holder.locationView.setOnClickListener(noteClickListener);
            } else {
                holder.locationView.setVisibility(View.GONE);
                holder.locationView.setTag(null);
                holder.locationView.setOnClickListener(null);
            }
        } else {
            holder.locationView.setVisibility(View.GONE);
            holder.locationView.setTag(null);
            holder.locationView.setOnClickListener(null);
        }

        // A tap on the row itself has no matching case in NoteClickListener, so it reaches the
        // default branch: the note page, or the review dialog in hideActions mode.
        convertView.setOnClickListener(noteClickListener);
        holder.nicknameView.setOnClickListener(noteClickListener);
        holder.tagView.setOnClickListener(noteClickListener);
        holder.likeCountView.setOnClickListener(noteClickListener);
        holder.likeCountAltView.setOnClickListener(noteClickListener);
        // A logged-in user viewing someone else's note with can_interact 0 gets a dimmed reply
        // view that ignores taps. Authors and logged-out users keep it active.
        if (note.can_interact == 0 && currentUser != null && currentUser.logined() && !note.uid.equals(currentUser.user_id)) {
            holder.replyView.setAlpha(0.2f);
            holder.replyView.setOnClickListener(null);
        } else {
            holder.replyView.setAlpha(1.0f);
            holder.replyView.setOnClickListener(noteClickListener);
        }
        holder.expandView.setOnClickListener(noteClickListener);
        // Matches the visibility test above, so hidden audio rows never react to taps.
        if (c_2.isNullOrEmpty(note.audio) || c_2.isNullOrEmpty(note.waveform_file)) {
            holder.audioArea.setOnClickListener(null);
        } else {
            holder.audioArea.setOnClickListener(noteClickListener);
        }

        // Forces the content visible and the status view hidden on every bind, undoing any change
        // made to a reused view.
        holder.rootLayout.setVisibility(View.VISIBLE);
        holder.statusView.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * List adapter for search results in the location popup. It reads the outer poiResults,
     * latitude and longitude on every call.
     */
    class PoiAdapter extends BaseAdapter {
        private class PoiViewHolder {
            private TextView nameView, addressView;

            public PoiViewHolder(View view) {
                nameView = view.findViewById(R.id.position_name);
                addressView = view.findViewById(R.id.position_address);
                TextView distanceView = view.findViewById(R.id.distance);
            }
        }

        public int getCount() {
            return poiResults == null ? 0 : poiResults.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            PoiViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_poi, parent, false);
                holder = new PoiViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PoiViewHolder) convertView.getTag();
            }

            // Each result must carry "lng" and "lat" entries in its location map, because a
            // missing entry throws on doubleValue().
            AbroadPoi poi = poiResults.get(position);
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.darkerGray));
            holder.addressView.setTextColor(ContextCompat.getColor(context, R.color.lighterGray));
            holder.nameView.setText(poi.name);
            // Distance from the last known position, with longitude passed before latitude. Before
            // any fix the origin is 0.0, 0.0.
            double distance = ComMethod.distance(longitude, latitude, poi.location.get("lng").doubleValue(), poi.location.get("lat").doubleValue());

            String distanceStr;
            // Values under 1.0 are shown in metres. For example, 0.35 becomes "350.0m" and 2.345
            // becomes "2.3km". A distance of exactly 0 formats as ".0m", because the "#" pattern
            // drops a zero integer part.
            if (distance < 1.0) {
                distanceStr = new DecimalFormat("#.0").format(distance * 1000) + "m";
            } else {
                distanceStr = new DecimalFormat("#.0").format(distance) + "km";
            }
            if (!c_2.isNullOrEmpty(distanceStr)) {
                holder.addressView.setText(distanceStr + " | " + poi.address);
            } else {
                holder.addressView.setText(poi.address);
            }

            return convertView;
        }
    }

    /**
     * Builds the full-screen like popup once. playLikeAnimation needs likeAnimImage, so this must
     * run before it.
     */
    private void createLikePopup() {
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_like, null, false);

        likePopup = new PopupWindow(popupView);
        likePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        likePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        likeAnimImage = popupView.findViewById(R.id.like_anim_image);
    }

    /**
     * Fades the image in and grows it from half size to 1.2 times over 400 ms. FadeOutRunnable is
     * posted at 400 ms and DismissPopupRunnable at 600 ms, on the looper of the calling thread.
     */
    private void playLikeAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(alphaAnimation);
        Animation scaleAnimation = new ScaleAnimation(0.5f, 1.2f, 0.5f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setStartOffset(0);
        scaleAnimation.setInterpolator(context, android.R.anim.decelerate_interpolator);
        animationSet.addAnimation(scaleAnimation);
        likeAnimImage.startAnimation(animationSet);
        new Handler(Looper.myLooper()).postDelayed(new FadeOutRunnable(this), 400);
        new Handler(Looper.myLooper()).postDelayed(new DismissPopupRunnable(this), 600);
    }

    /**
     * Opens the place popup in one of two modes. A non-empty ptData shows that saved place in
     * detail mode. A null or empty ptData runs a place search. Both modes then refresh the
     * position and may trigger a search.
     */
    private void showLocationPopup(String ptData, View view) {
        if (ContextCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        locationManager = (LocationManager) ((Activity) context).getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed. A GPS fix is preferred when one exists; otherwise the
        // network fix is used even if it is null.
        List<String> providers = locationManager.getProviders(true);
        String locationProvider = null;
        String networkProvider = null;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            networkProvider = LocationManager.NETWORK_PROVIDER;
        }
        if (locationProvider != null && locationManager.getLastKnownLocation(locationProvider) != null) {
            lastLocation = locationManager.getLastKnownLocation(locationProvider);
        } else if (networkProvider != null) {
            lastLocation = locationManager.getLastKnownLocation(networkProvider);
        }

        // Views and tab data are set up only on the first call. A reused popup just clears the
        // search box, so the next search starts with an empty keyword.
        if (poiPopup == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            View popupView = inflater.inflate(R.layout.popup_poisearch, null, false);

            poiPopup = new PopupWindow(popupView);
            poiPopup.setWidth(OneTimerApplication.screenWidth);
            // Full screen width and nine tenths of the screen height. For example, a height of
            // 2000 gives 1800.
            poiPopup.setHeight(OneTimerApplication.screenHeight * 9 / 10);
            poiPopup.setBackgroundDrawable(((Activity) context).getDrawable(R.drawable.popup_background));
            poiPopup.setFocusable(true);
            poiPopup.setClippingEnabled(false);
            poiPopup.setOnDismissListener(new PopupDismissListener(this));

            closeButton = popupView.findViewById(R.id.close_button);
            poiListView = popupView.findViewById(R.id.poi_list_view);
            closeIcon = popupView.findViewById(R.id.close_icon);
            RelativeLayout searchLayout = popupView.findViewById(R.id.search_layout);
            searchInput = popupView.findViewById(R.id.search_input);
            emptyHint = popupView.findViewById(R.id.empty_hint);
            tabLayout = popupView.findViewById(R.id.tab_layout);
            listLayout = popupView.findViewById(R.id.list_layout);
            detailLayout = popupView.findViewById(R.id.detail_layout);
            addressName = popupView.findViewById(R.id.address_name);
            addressDetail = popupView.findViewById(R.id.address_detail);
            locateButton = popupView.findViewById(R.id.locate_button);
            clearButton = popupView.findViewById(R.id.clear_button);
            amapButton = popupView.findViewById(R.id.amap_button);
            baiduButton = popupView.findViewById(R.id.baidu_button);

            // The footer offers to create a place named after the keyword. It starts hidden, and
            // loadPoiSearch decides when to show it.
            footerView = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.poi_create_footer, null);
            createPoiText = footerView.findViewById(R.id.create_it);
            noPoiHint = footerView.findViewById(R.id.no_poi_hint);

            closeIcon.setOnClickListener(this);
            createPoiText.setOnClickListener(this);

            poiAdapter = new PoiAdapter();
            poiListView.setAdapter(poiAdapter);

            poiListView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);

            // Clearing first keeps the two tab entries from being added twice.
            tabEntities.clear();
            for (int i = 0; i < tabTitles.length; i++) {
                tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
            }
            tabLayout.setTabData(tabEntities);
        } else {
            searchInput.setText("");
        }
        // Detail mode hides the search list and fills the name and address of the saved place.
        if (!c_2.isNullOrEmpty(ptData)) {
            listLayout.setVisibility(View.GONE);
            poiListView.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            // Only the note's creator may relocate or clear the place.
            if (currentUser != null && creatorUid != null && currentUser.user_id.equals(creatorUid)) {
                locateButton.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
            } else {
                locateButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
            }
            // The address line joins province, city, district and address with no separator,
            // skipping empty parts.
            MapAddress mapAddress = new Gson().fromJson(ptData, new TypeToken<MapAddress>() {}.getType());
            addressName.setText(mapAddress.name);
            Spanny spannyAddress = new Spanny();
            if (!c_2.isNullOrEmpty(mapAddress.province)) {
                spannyAddress.append(mapAddress.province);
            }
            if (!c_2.isNullOrEmpty(mapAddress.city)) {
                spannyAddress.append(mapAddress.city);
            }
            if (!c_2.isNullOrEmpty(mapAddress.district)) {
                spannyAddress.append(mapAddress.district);
            }
            if (!c_2.isNullOrEmpty(mapAddress.address)) {
                spannyAddress.append(mapAddress.address);
            }
            addressDetail.setText(spannyAddress);
            // Kept for the map-app buttons, whose listeners are set on each detail-mode open.
            destLatitude = mapAddress.lat;
            destLongitude = mapAddress.lng;
            amapButton.setOnClickListener(this);
            baiduButton.setOnClickListener(this);
            clearButton.setOnClickListener(this);
            locateButton.setOnClickListener(this);

        } else {
            // Search mode resets to the first tab, empties the old results and hides the footer
            // before searching.
            listLayout.setVisibility(View.VISIBLE);
            poiListView.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(this);
            tabLayout.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            tabIndex = 0;
            tabLayout.setCurrentTab(0);
            emptyHint.setVisibility(View.GONE);

            if (poiResults != null) {
                poiResults.clear();
            }
            poiAdapter.notifyDataSetChanged();

            // Runs before latitude and longitude are refreshed below, so it uses the previous
            // values, 0.0 on the first open. When a fix exists, the regeo request below runs a
            // second search afterwards.
            loadPoiSearch();

            // The listeners are replaced on each search-mode open. They are created with this
            // adapter so they can reach its fields.
            tabLayout.setOnTabSelectListener(new TabSelectListener(this));
            searchInput.setOnKeyListener(new EnterKeyListener(this));
            poiListView.setOnItemClickListener(new PoiItemClickListener(this));
        }

        // Showing also dims the activity window to half alpha. The listener set with
        // setOnDismissListener runs when the popup closes.
        if (poiPopup != null) {
            if (!poiPopup.isShowing()) {
                poiPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                ComMethod.backgroundAlpha(0.5f, ((Activity) context).getWindow());
            }
        }
        // This runs in both modes. With a fix and tab 0, the city code is looked up before
        // searching. On success or failure, loadPoiSearch runs next.
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            if (tabIndex == 0) {
                if (currentUser != null && !c_2.isNullOrEmpty(currentUser.user_id)) {
                    okhttp3.FormBody.Builder fbb = new okhttp3.FormBody.Builder();
                    fbb.add("user_id", currentUser.user_id);
                    fbb.add("access_token", currentUser.access_token);
                    fbb.add("lat", latitude + "");
                    fbb.add("lng", longitude + "");
                    requestBody = fbb.build();
                    Request.Builder rb = new Request.Builder();
                    rb.url(Api.getURLForApi("poi_regeo"));
                    rb.post(requestBody);
                    request = rb.build();

                    okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                    call.enqueue(new HttpResponseCallback(new ResultCallback() {
                        @Override
                        public void onReqFailed(Object errString) {
                            loadPoiSearch();
                        }

                        @Override
                        public void onReqSuccess(Object result) {
                            String resultJson = (String) result;
                            if (!c_2.isNullOrEmpty(resultJson)) {
                                JSONResult jr = new Gson().fromJson(resultJson,
                                        new TypeToken<JSONResult<Map<String, Object>>>() {}.getType());
                                if (jr != null && jr.code == 0 && jr.data != null) {
                                    Map<String, Object> map = (Map<String, Object>) jr.data;
                                    // A missing citycode turns the field into "", which drops the
                                    // region from tab-0 searches. Constants and the saved
                                    // preference change only for a non-empty code.
                                    cityCode = map.get("citycode") == null ? "" : map.get("citycode").toString();
                                    if (!c_2.isNullOrEmpty(cityCode)) {
                                        Constants.cityCode = cityCode;
                                        SharedPreferences sharedPreferences2 = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences2.edit();
                                        editor.putString("citycode", cityCode);
                                        editor.apply();
                                    }
                                }
                            }
                            loadPoiSearch();
                        }
                    }));
                }
            }
        } else {
            // With no fix at all, the search still runs with whatever coordinates the fields hold.
            loadPoiSearch();
        }
    }

    /**
     * Handles the popup's buttons. Each case checks the view id against the ids wired in
     * showLocationPopup.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
            case R.id.close_icon:
                if (poiPopup != null && poiPopup.isShowing()) {
                    poiPopup.dismiss();
                }
                break;
            // On API 23 and later, with both location permissions denied, this asks for them with
            // request code 3 and leaves the popup as it is. Otherwise it reopens the popup in
            // search mode anchored on the tapped button.
            case R.id.locate_button:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (((Activity) context).checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ((Activity) context).checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        }, 0x3);
                    } else {
                        showLocationPopup(null, view);
                    }
                } else {
                    showLocationPopup(null, view);
                }
                break;
            // Creates a place from the typed keyword, with empty address and coordinates and type
            // 1. Type 1 passes getView's type check, so the label still shows the name.
            case R.id.create_it:
                MapAddress mapAddress = new MapAddress();
                mapAddress.name = searchKeyword;
                mapAddress.address = "";
                mapAddress.lat = "";
                mapAddress.lng = "";
                mapAddress.type = 1;
                ptDataJson = new Gson().toJson(mapAddress);
                // Both the JSON and a selected note are needed. The local row keyed by nid is
                // updated before any network call, so the local change stays even if the server
                // call fails.
                if (!c_2.isNullOrEmpty(ptDataJson) && !c_2.isNullOrEmpty(selectedNid)) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    if (!c_2.isNullOrEmpty(selectedNid)) {
                        data.put("nid", selectedNid);
                    }
                    data.put("pt_data", ptDataJson);
                    DBSqliteManager.getCurrentSqlite(context).update(SQLiteData.NoteData(), data, "nid");

                    // The server is told only when selectedNid parses to a number above 0, for
                    // example "125". A nid of "0" or a negative one stays local. A non-numeric nid
                    // makes parseDouble throw.
                    if (!c_2.isNullOrEmpty(selectedNid) && Double.parseDouble(selectedNid) > 0) {
                        User currentUser = User.getCurrentUser();
                        if (currentUser.logined()) {
                            okhttp3.FormBody.Builder fbb = new okhttp3.FormBody.Builder();
                            fbb.add("user_id", currentUser.user_id);
                            fbb.add("access_token", currentUser.access_token);
                            fbb.add("nid", selectedNid);
                            final String sentPtData = ptDataJson; // a later tap changes the field
                            fbb.add("data", ptDataJson);

                            requestBody = fbb.build();
                            Request.Builder rb = new Request.Builder();
                            rb.url(Api.getURLForApi("note_add_point"));
                            rb.post(requestBody);
                            request = rb.build();
                            okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                            call.enqueue(new HttpResponseCallback(new ResultCallback() {
                                @Override
                                public void onReqFailed(Object errString) {

                                }

                                @Override
                                public void onReqSuccess(Object result) {
                                    String resultJson = (String) result;
                                    if (!c_2.isNullOrEmpty(resultJson)) {
                                        // On code 0 the popup closes and action_note_update_map is
                                        // broadcast with the nid and the JSON that was sent. Any
                                        // other code, or a failed request, changes nothing on
                                        // screen.
                                        JSONResult jcr = JSONCommonResult.fromJsonString(resultJson);
                                        if (jcr != null && jcr.code == 0) {
                                            if (poiPopup != null && poiPopup.isShowing()) {
                                                poiPopup.dismiss();
                                            }
                                            intent = new Intent();
                                            intent.setAction("action_note_update_map");
                                            intent.putExtra("rowid", "");
                                            intent.putExtra("nid", selectedNid);
                                            intent.putExtra("pt_data", sentPtData);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        }
                                    }
                                }
                            }));

                        }
                    }
                }
                break;
            // Clears the place by storing "" locally and sending "" to the same endpoint used for
            // setting one. The nid rules and the broadcast match the create case.
            case R.id.clear_button:
                if (!c_2.isNullOrEmpty(selectedNid)) {
                    ptDataJson = "";
                    Map<String, Object> data = new HashMap<String, Object>();
                    if (!c_2.isNullOrEmpty(selectedNid)) {
                        data.put("nid", selectedNid);
                    }
                    data.put("pt_data", ptDataJson);
                    DBSqliteManager.getCurrentSqlite(context).update(SQLiteData.NoteData(), data, "nid");

                    if (!c_2.isNullOrEmpty(selectedNid) && Double.parseDouble(selectedNid) > 0) {
                        User currentUser = User.getCurrentUser();
                        if (currentUser.logined()) {
                            okhttp3.FormBody.Builder fbb = new okhttp3.FormBody.Builder();
                            fbb.add("user_id", currentUser.user_id);
                            fbb.add("access_token", currentUser.access_token);
                            fbb.add("nid", selectedNid);
                            final String sentPtData = ptDataJson; // a later tap changes the field
                            fbb.add("data", ptDataJson);

                            requestBody = fbb.build();
                            Request.Builder rb = new Request.Builder();
                            rb.url(Api.getURLForApi("note_add_point"));
                            rb.post(requestBody);
                            request = rb.build();
                            okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                            call.enqueue(new HttpResponseCallback(new ResultCallback() {
                                @Override
                                public void onReqFailed(Object errString) {

                                }

                                @Override
                                public void onReqSuccess(Object result) {
                                    String resultJson = (String) result;
                                    if (!c_2.isNullOrEmpty(resultJson)) {
                                        JSONResult jcr = JSONCommonResult.fromJsonString(resultJson);
                                        if (jcr != null && jcr.code == 0) {
                                            if (poiPopup != null && poiPopup.isShowing()) {
                                                poiPopup.dismiss();
                                            }
                                            intent = new Intent();
                                            intent.setAction("action_note_update_map");
                                            intent.putExtra("rowid", "");
                                            intent.putExtra("nid", selectedNid);
                                            intent.putExtra("pt_data", sentPtData);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        }
                                    }
                                }
                            }));

                        }
                    }
                }
                break;
            // Opens an external map app at the saved coordinates. If no app can handle the URI,
            // startActivity throws and a toast is shown instead.
            case R.id.amap_button:
                try {
                    StringBuffer stringBuffer  = new StringBuffer("androidamap://viewMap?sourceApplication=")
                            .append("OneTimer")
                            .append("&lat=").append(destLatitude)
                            .append("&lon=").append(destLongitude)
                            .append("&dev=").append(1);
                    intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringBuffer.toString()));
                    intent.addCategory("android.intent.category.DEFAULT");
                    ((Activity)context).startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText((Activity)context, ((Activity)context).getString(R.string.mobile_unknown_app), Toast.LENGTH_SHORT).show();
                }
                break;
            // Builds a geocoder URI from "lat,lng" and sends it as an action-less view intent. A
            // missing handler app likewise ends in the toast.
            case R.id.baidu_button:
                try {
                    StringBuffer stringBuffer  = new StringBuffer("baidumap://map/geocoder?")
                            .append("location=").append(destLatitude).append(",").append(destLongitude)
                            .append("&src=andr.baidu.openAPIdemo");
                    intent = new Intent();
                    intent.setData(Uri.parse(stringBuffer.toString()));

                    ((Activity)context).startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText((Activity)context, ((Activity)context).getString(R.string.baidu_unknown_app), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Needs a logged-in user and a popup that has been built, because it reads searchInput. It
     * runs the search chosen by tabIndex and updates the list and footer when the response
     * arrives.
     */
    final void loadPoiSearch() {
        if (currentUser != null && !c_2.isNullOrEmpty(currentUser.user_id)) {
            searchKeyword = searchInput.getText() == null ? "" : searchInput.getText().toString();
            if (tabIndex == 0) {
                MultipartBody.Builder mbb = new MultipartBody.Builder();
                mbb.setType(MultipartBody.FORM);
                mbb.addFormDataPart("user_id", currentUser.getUser_id());
                mbb.addFormDataPart("access_token", currentUser.getAccess_token());
                mbb.addFormDataPart("keyword", searchKeyword);
                mbb.addFormDataPart("region", cityCode);
                // An empty keyword means a nearby search, so the coordinates are added. A typed
                // keyword searches by text within cityCode only.
                if (c_2.isNullOrEmpty(searchKeyword)) {
                    mbb.addFormDataPart("lat", "" + latitude);
                    mbb.addFormDataPart("lng", "" + longitude);
                }
                requestBody = mbb.build();
                Request.Builder rb = new Request.Builder();
                rb.url(Api.getURLForApi("poi_search"));
                rb.post(requestBody);
                request = rb.build();

                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                call.enqueue(new HttpResponseCallback(new ResultCallback() {
                    @Override
                    public void onReqFailed(Object errString) {

                    }

                    @Override
                    public void onReqSuccess(Object result) {
                        String resultJson = (String) result;
                        if (!c_2.isNullOrEmpty(resultJson)) {
                            JSONResult jr = new Gson().fromJson(resultJson,
                                    new TypeToken<JSONResult<List<AbroadPoi>>>() {}.getType());
                            if (jr != null) {
                                if (jr.code == 0) {
                                    if (jr.data != null) {
                                        // Non-empty results scroll the list back to the top so
                                        // that new results are not shown from an old scroll
                                        // offset.
                                        poiResults = (List<AbroadPoi>) jr.data;
                                        if (poiResults.size() > 0) {
                                            poiListView.smoothScrollToPosition(0);
                                        }
                                    }
                                    // The create footer stays hidden when there are more than 8
                                    // results or no keyword. For example, keyword "cafe" with 3
                                    // results shows the footer, and 9 results hide it.
                                    if ((poiResults != null && poiResults.size() > 8) || c_2.isNullOrEmpty(searchKeyword)) {
                                        footerView.setVisibility(View.GONE);
                                    } else {
                                        footerView.setVisibility(View.VISIBLE);
                                        createPoiText.setText("创建地点\"" + searchKeyword + "\"");
                                        // The no-result hint appears only when the list is empty
                                        // and no city code is known.
                                        if (poiResults == null || poiResults.size() == 0) {
                                            if (c_2.isNullOrEmpty(cityCode)) {
                                                noPoiHint.setVisibility(View.VISIBLE);
                                            } else {
                                                noPoiHint.setVisibility(View.GONE);
                                            }
                                        } else {
                                            noPoiHint.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // An error code hides the footer but keeps the previous
                                    // results.
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // An empty response body shows both the footer and the hint.
                            footerView.setVisibility(View.VISIBLE);
                            noPoiHint.setVisibility(View.VISIBLE);
                        }
                        poiAdapter.notifyDataSetChanged();
                    }
                }));
            } else if (tabIndex == 1) {
                // The abroad search sends only the keyword, with no region or coordinates, and
                // never shows the no-place hint.
                noPoiHint.setVisibility(View.GONE);
                okhttp3.FormBody.Builder fb = new okhttp3.FormBody.Builder();
                fb.add("user_id", currentUser.user_id);
                fb.add("access_token", currentUser.access_token);
                fb.add("keyword", searchKeyword);
                requestBody = fb.build();
                Request.Builder rb = new Request.Builder();
                rb.url(Api.getURLForApi("poi_abroad_search"));
                rb.post(requestBody);
                request = rb.build();
                okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                call.enqueue(new HttpResponseCallback(new ResultCallback() {
                    @Override
                    public void onReqFailed(Object errString) {

                    }

                    @Override
                    public void onReqSuccess(Object result) {
                        String resultJson = (String) result;
                        if (!c_2.isNullOrEmpty(resultJson)) {
                            JSONResult jr = new Gson().fromJson(resultJson,
                                    new TypeToken<JSONResult<List<AbroadPoi>>>() {}.getType());
                            if (jr != null) {
                                if (jr.code == 0) {
                                    if (jr.data != null) {
                                        poiResults = (List<AbroadPoi>) jr.data;
                                        if (poiResults.size() > 0) {
                                            poiListView.smoothScrollToPosition(0);
                                        }
                                    }
                                    if ((poiResults != null && poiResults.size() > 8) || c_2.isNullOrEmpty(searchKeyword)) {
                                        footerView.setVisibility(View.GONE);
                                    } else {
                                        footerView.setVisibility(View.VISIBLE);
                                        createPoiText.setText("创建地点\"" + searchKeyword + "\"");
                                    }
                                } else if (jr.code == 5) {
                                    Toast.makeText(context, context.getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT).show();
                                    footerView.setVisibility(View.GONE);
                                } else if (jr.code == 20000) {
                                    Toast.makeText(context, context.getString(R.string.no_search_result), Toast.LENGTH_SHORT).show();
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                            // Unlike tab 0, the list is refreshed only when the body is non-empty.
                            poiAdapter.notifyDataSetChanged();
                        }
                    }
                }));
            }
        }
    }

    /**
     * Created on each bind for one row. It dispatches taps by view id and shares the adapter's
     * player, handler and popup fields with every other row.
     */
    class NoteClickListener implements View.OnClickListener {
        final WorldNoteAdapter adapter = WorldNoteAdapter.this;
        private WorldNote note;
        private int position;
        private ViewHolder holder;
        /**
         * The buffering spinner on this row's image. The READY, ENDED and IDLE states cancel it.
         */
        private Animation spinAnimation;

        public NoteClickListener(WorldNote note, int position, ViewHolder holder) {
            this.note = note;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Records which note and author the popup will act on before opening it. The
                // create, clear and creator checks read these fields.
                case R.id.location_view:
                    selectedNid = note.nid;
                    creatorUid = note.uid;
                    if (!c_2.isNullOrEmpty(note.pt_data)) {
                        showLocationPopup(note.pt_data, v);
                    }
                    break;
                case R.id.audio_area:
                    // Tapping a different note tears the current player down. notifyDataSetChanged
                    // then rebinds the rows so the old row's icon returns to "play".
                    if (player != null && !c_2.isNullOrEmpty(playingNid) && !playingNid.equals(note.nid)) {
                        if (progressRunnable != null) {
                            handler.removeCallbacks(progressRunnable);
                        }
                        player.stop();
                        player.removeListener(playerListener);
                        player.release();
                        player = null;
                        notifyDataSetChanged();
                    }
                    // The new player's listener captures this listener's holder and note, so
                    // playback callbacks always update the row that started it.
                    if (player == null) {
                        dataSourceFactory = new DefaultDataSourceFactory(context, context.getString(R.string.app_name));
                        player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector(context)).build();
                        playerListener = new Player.Listener() {
                            @Override
                            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                                switch (playbackState) {
                                    // Ready: the spinner stops, and the timer restarts from
                                    // playPosition when this note is playingNid, or from 0
                                    // otherwise.
                                    case Player.STATE_READY:
                                        holder.moreImage.setVisibility(View.GONE);
                                        if (spinAnimation != null) {
                                            spinAnimation.cancel();
                                        }
                                        if (!c_2.isNullOrEmpty(playingNid) && playingNid.equals(note.nid)) {
                                            resetProgress(playPosition);
                                        } else {
                                            resetProgress(0);
                                        }
                                        // Only when play is requested does a fresh Timer run
                                        // ElapsedTimeTask every 1000 ms after a one-second delay.
                                        // resetProgress has already nulled both, so new ones are
                                        // created here.
                                        if (playWhenReady) {
                                            if (progressTimer == null) {
                                                progressTimer = new Timer();
                                                if (progressTask == null) {
                                                    progressTask = new ElapsedTimeTask(NoteClickListener.this);
                                                }
                                            }
                                            if (progressTask != null && progressTimer != null) {
                                                progressTimer.schedule(progressTask, 1000, 1000);
                                            }
                                        }
                                        // The handler is created lazily on this thread's looper.
                                        // progressRunnable is assigned only after it, so wherever
                                        // the runnable is non-null the handler exists too.
                                        if (handler == null) {
                                            handler = new Handler(Looper.myLooper());
                                        }
                                        // Redraws the waveform every 10 ms at position divided by
                                        // duration in seconds times 1000. For example, 30000 ms of
                                        // a "120" note gives 0.25. The loop stops once autoPaused
                                        // is true.
                                        progressRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                holder.waveContainer.removeAllViews();
                                                waveView = new AudioWaveView(context);
                                                waveView.addData(note.waveform_arr, player.getCurrentPosition() / (Float.valueOf(note.duration) * 1000));
                                                holder.waveContainer.addView(waveView);
                                                if (!autoPaused) {
                                                    handler.postDelayed(progressRunnable, 10);
                                                }
                                            }
                                        };
                                        handler.post(progressRunnable);
                                        break;
                                    // Buffering shows a spinning image with a linear interpolator,
                                    // which keeps the speed even.
                                    case Player.STATE_BUFFERING:
                                        holder.moreImage.setVisibility(View.VISIBLE);
                                        spinAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_indefinitely);
                                        LinearInterpolator linearInterpolator = new LinearInterpolator();
                                        spinAnimation.setInterpolator(linearInterpolator);
                                        holder.moreImage.startAnimation(spinAnimation);
                                        break;
                                    // At the end the progress, icon, text and note.play_time all
                                    // go back to 0, and play is turned off. The next tap on this
                                    // note then re-prepares the source.
                                    case Player.STATE_ENDED:
                                        holder.moreImage.setVisibility(View.GONE);
                                        if (spinAnimation != null) {
                                            spinAnimation.cancel();
                                        }
                                        resetProgress(0);
                                        if (progressRunnable != null) {
                                            handler.removeCallbacks(progressRunnable);
                                        }
                                        holder.playIcon.setImageResource(R.drawable.icon_play2);
                                        holder.progressText.setText(c_2.formatClock(0L) + "/" + c_2.formatClock(Long.valueOf(note.duration)));
                                        note.play_time = 0;
                                        player.setPlayWhenReady(false);
                                        holder.waveContainer.removeAllViews();
                                        waveView = new AudioWaveView(context);
                                        waveView.addData(note.waveform_arr, 0);
                                        holder.waveContainer.addView(waveView);
                                        break;
                                    // Idle marks no note as playing, so the next tap on any note
                                    // takes the prepare branch.
                                    case Player.STATE_IDLE:
                                        holder.moreImage.setVisibility(View.GONE);
                                        if (spinAnimation != null) {
                                            spinAnimation.cancel();
                                        }
                                        playingNid = "-1";
                                        holder.playIcon.setImageResource(R.drawable.icon_play2);
                                        break;
                                }
                            }
                        };
                        player.addListener(playerListener);
                    }
                    // A second tap on the note that is playing toggles it. Pausing saves the
                    // position into note.play_time, and autoPaused stops the redraw loop.
                    if (!c_2.isNullOrEmpty(playingNid) && playingNid.equals(note.nid)) {
                        if (player.getPlayWhenReady()) {
                            autoPaused = true;
                            if (progressRunnable != null) {
                                handler.removeCallbacks(progressRunnable);
                            }
                            holder.playIcon.setImageResource(R.drawable.icon_play2);
                            note.play_time = player.getCurrentPosition();
                            player.setPlayWhenReady(false);
                        } else {
                            autoPaused = false;
                            holder.playIcon.setImageResource(R.drawable.icon_play);
                            // A note that has played to the end must be prepared again before it
                            // can restart.
                            if (player.getPlaybackState() == Player.STATE_ENDED) {
                                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(note.audio));
                                player.prepare(mediaSource);
                            }
                            player.setPlayWhenReady(true);
                            playingNid = note.nid;
                        }
                    } else {
                        // First play of this note: the timer is reset, the source is prepared from
                        // note.audio, and playback resumes at any saved position. For example,
                        // play_time 42000 seeks to 42 s and records it in playPosition.
                        resetProgress(0);
                        autoPaused = false;
                        player.setPlayWhenReady(false);
                        holder.playIcon.setImageResource(R.drawable.icon_play);
                        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(note.audio));
                        player.prepare(mediaSource);
                        if (note.play_time > 0) {
                            player.seekTo(note.play_time);
                            playPosition = note.play_time;
                        }
                        player.setPlayWhenReady(true);
                        playingNid = note.nid;
                    }
                    break;

                // Only this bound view changes. The next getView for the row truncates the text
                // again.
                case R.id.expand_view:
                    holder.contentView.setText(note.content);
                    holder.expandView.setVisibility(View.GONE);
                    break;

                // Sends the opposite of the current flag, "1" to like and "0" to unlike. The local
                // state changes only after the server answers with code 0.
                case R.id.like_count_view:
                case R.id.like_count_alt_view:
                    if (currentUser != null && !c_2.isNullOrEmpty(currentUser.getUser_id())) {
                        okhttp3.FormBody.Builder fbb = new okhttp3.FormBody.Builder();
                        fbb.add("user_id", currentUser.getUser_id());
                        fbb.add("access_token", currentUser.getAccess_token());
                        fbb.add("nid", note.nid);
                        fbb.add("flag", note.like_flag == 0 ? "1" : "0");
                        requestBody = fbb.build();
                        Request.Builder rb = new Request.Builder();
                        rb.url(Api.getURLForApi("world_note_like"));
                        rb.post(requestBody);
                        request = rb.build();
                        okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                        call.enqueue(new HttpResponseCallback(new ResultCallback() {
                            @Override
                            public void onReqFailed(Object errString) {

                            }

                            @Override
                            public void onReqSuccess(Object result) {
                                String resultJson = (String) result;
                                if (!c_2.isNullOrEmpty(resultJson)) {
                                    JSONResult jr = JSONCommonResult.fromJsonString(resultJson);
                                    if (jr != null && jr.code == 0) {
                                        // Flips the flag, plays the popup animation only when the
                                        // note becomes liked, and updates the list entry's count.
                                        // For example, count 4 with flag 0 becomes flag 1 and
                                        // count 5.
                                        note.like_flag = (note.like_flag == 0) ? 1 : 0;
                                        if (note.like_flag > 0) {
                                            if (likePopup == null) {
                                                createLikePopup();
                                            }
                                            if (likePopup != null && !likePopup.isShowing()) {
                                                // The like popup is anchored on the tapped counter
                                                // and centred on screen, then dismissed by the
                                                // Runnables that playLikeAnimation posts.
                                                likePopup.showAtLocation(v, Gravity.CENTER, 0, 0);
                                            }
                                            playLikeAnimation();
                                        }
                                        notes.get(position).like_flag = note.like_flag;
                                        notes.get(position).like_count = (note.like_flag == 1) ? notes.get(position).like_count + 1 : notes.get(position).like_count - 1;

                                        // Same text and icon rules as getView, applied directly so
                                        // the row updates without a full rebind.
                                        if (note.like_count > 0) {
                                            holder.likeCountView.setText(note.like_count + note.like_action);
                                            if (listMode == 1) {
                                                holder.likeCountAltView.setText(note.like_count + note.like_action);
                                            }
                                        } else {
                                            holder.likeCountView.setText("");
                                            holder.likeCountAltView.setText("");
                                        }
                                        iconDrawable = context.getResources().getDrawable(R.drawable.icon_like_normal);
                                        if (note.like_flag > 0) {
                                            iconDrawable = context.getResources().getDrawable(R.drawable.icon_like_highlight);
                                        }
                                        iconDrawable.setBounds(0, 0, c_2.dpToPx(context, 22.0F), c_2.dpToPx(context, 22.0F));
                                        holder.likeCountView.setCompoundDrawables(iconDrawable, null, null, null);
                                        holder.likeCountAltView.setCompoundDrawables(iconDrawable, null, null, null);
                                    }
                                }
                            }
                        }));
                    }
                    break;
                case R.id.reply_view:
                    // Users cannot message themselves, so they get an alert. Otherwise the chat
                    // screen receives the whole note and a "from" value of 1.
                    if (currentUser != null && !c_2.isNullOrEmpty(currentUser.getUser_id()) && note.uid.equals(currentUser.getUser_id())) {
                        ComMethod.setAlert((Activity) context, "不能私信自己", R.color.qMUI_skin_support_chat_list_fill_color);
                    } else {
                        intent = new Intent(context, PrivateChatActivity.class);
                        intent.putExtra("data", note);
                        intent.putExtra("from", 1);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.tag_view:
                    intent = new Intent(context, ItemActivity.class);
                    intent.putExtra("tag_name", note.tag_name);
                    context.startActivity(intent);
                    break;
                case R.id.nick_name_view:
                    intent = new Intent(context, UserNoteActivity.class);
                    intent.putExtra("nickname", note.nickname);
                    intent.putExtra("uid", note.uid);
                    intent.putExtra("gender", note.gender);
                    context.startActivity(intent);
                    break;
                // Reached by the row itself. Review mode shows a four-item action dialog, and
                // otherwise the note's detail page opens.
                default:
                    if (hideActions) {
                        String[] items = new String[]{
                                context.getString(R.string.noAction),
                                context.getString(R.string.agreeToExpose),
                                context.getString(R.string.backToWorld),
                                context.getString(R.string.useless)
                        };
                        if (fragmentManager != null) {
                            new CircleDialog.Builder()
                                    .setTitle(context.getString(R.string.selectAction))
                                    .configTitle(new ConfigTitle() {
                                        @Override
                                        public void onConfig(TitleParams params) {
                                            params.textColor = context.getResources().getColor(R.color.lighterGray);
                                            params.textSize = c_2.spToPx(context, 14.0f);
                                        }
                                    })
                                    .setSubTitle("")
                                    .configSubTitle(new ConfigSubTitle() {
                                        @Override
                                        public void onConfig(SubTitleParams params) {
                                            params.height = 1;
                                            params.backgroundColor = context.getResources().getColor(R.color.lightestGray);
                                        }
                                    })
                                    .setItems(items, new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            okhttp3.FormBody.Builder fbb = new okhttp3.FormBody.Builder();
                                            fbb.add("user_id", currentUser.getUser_id());
                                            fbb.add("access_token", currentUser.getAccess_token());
                                            fbb.add("nid", note.nid);
                                            // The clicked item's id is sent as the review action.
                                            // The request reads currentUser without a login check.
                                            fbb.add("action", "" + (int) id);
                                            requestBody = fbb.build();
                                            Request.Builder rb = new Request.Builder();
                                            rb.url(Api.getURLForApi("world_note_review"));
                                            rb.post(requestBody);
                                            request = rb.build();
                                            okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                                            call.enqueue(new HttpResponseCallback(new ResultCallback() {
                                                @Override
                                                public void onReqFailed(Object errString) {

                                                }

                                                @Override
                                                public void onReqSuccess(Object result) {
                                                    String resultJson = (String) result;
                                                    if (!c_2.isNullOrEmpty(resultJson)) {
                                                        JSONResult jr = JSONCommonResult.fromJsonString(resultJson);
                                                        if (jr != null) {
                                                            if (jr.code == 0) {
                                                                // After a successful review, action_checked_note is
                                                                // broadcast with no extras.
                                                                intent = new Intent();
                                                                intent.setAction("action_checked_note");
                                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                            }
                                                        }
                                                    }
                                                }
                                            }));
                                        }
                                    })
                                    .configItems(new ConfigItems() {
                                        @Override
                                        public void onConfig(ItemsParams params) {
                                            params.textColor = context.getResources().getColor(R.color.darkBlue);
                                            params.textSize = c_2.spToPx(context, 18.0f);
                                        }
                                    })
                                    .setNegative(context.getString(R.string.cancel), null)
                                    .configNegative(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = context.getResources().getColor(R.color.darkBlue);
                                            params.textSize = c_2.spToPx(context, 18.0f);
                                        }
                                    })
                                    .show(fragmentManager);
                        }
                    } else {
                        intent = new Intent(context, ItemNoteInfoActivity.class);
                        intent.putExtra("nid", note.nid);
                        context.startActivity(intent);
                    }
                    break;
            }
        }

        /**
         * A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped here and
         * rebuilt on the next ready state. The given position is then recorded in playPosition.
         */
        private void resetProgress(long play_position) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            playPosition = play_position;
        }

        /**
         * Handles messages whose what is 1 and shows "time" in milliseconds divided by 1000. For
         * example, 65000 is passed as 65 to c_2.formatClock beside the total duration.
         */
        Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    long time = msg.getData().getLong("time");
                    holder.progressText.setText(c_2.formatClock(time / 1000) + "/" + c_2.formatClock(Long.valueOf(note.duration)));
                }
            }
        };
    }

    /**
     * Stops and releases the shared player, its wave redraw and the one-second timer.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
        // The redraw is removed even when the player was already null, so no waveform redraw runs
        // after release.
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Read in getView and on row taps, so rows already bound keep their look until they are
     * rebound.
     */
    public void setHideActions(boolean hideActions) {
        this.hideActions = hideActions;
    }

    /**
     * Opens the popup in search mode anchored on locateButton. That view exists only after the
     * popup has been built once.
     */
    public void reopenLocationPopup() {
        showLocationPopup(null, locateButton);
    }

    /**
     * Only the reference changes. The caller must call notifyDataSetChanged for the list to show
     * the new notes.
     */
    public void setNotes(List<WorldNote> notes) {
        this.notes = notes;
    }

    /**
     * index is a ListView position. When that row is outside the visible range, it has scrolled
     * away, so playback pauses once. For example, with rows 5 to 12 visible, index 3 pauses, while
     * index 7 finds child 2 and keeps playing.
     */
    public void pauseIfScrolledDown(ListView listView, int index) {
        if (player != null && player.getPlayWhenReady()) {
            View item;
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            if (index >= start && index <= end) {
                item = listView.getChildAt(index - start);
            } else {
                item = null;
            }
            if (item == null && !autoPaused) {
                autoPaused = true;
                if (progressRunnable != null) {
                    handler.removeCallbacks(progressRunnable);
                }
                // the note index is two less than the list position
                if (index - 2 >= 0) {
                    notes.get(index - 2).play_time = player.getCurrentPosition();
                }
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Same check as pauseIfScrolledDown, but the saved note is offset by one, so position 0 pauses
     * without saving a position.
     */
    public void pauseIfScrolledUp(ListView listView, int index) {
        if (player != null && player.getPlayWhenReady()) {
            View item;
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            if (index >= start && index <= end) {
                item = listView.getChildAt(index - start);
            } else {
                item = null;
            }
            // Pauses only once per scroll-out. autoPaused stays set until the note is resumed or
            // another note starts.
            if (item == null) {
                if (!autoPaused) {
                    autoPaused = true;
                    if (progressRunnable != null) {
                        handler.removeCallbacks(progressRunnable);
                    }
                    // the note index is one less than the list position
                    if (index - 1 >= 0) {
                        notes.get(index - 1).play_time = player.getCurrentPosition();
                    }
                    player.setPlayWhenReady(false);
                }
            }
        }
    }
}
