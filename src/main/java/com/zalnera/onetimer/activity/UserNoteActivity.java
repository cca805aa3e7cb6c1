/*
 * Shows one user's public notes in a pull-to-refresh list under a header with their nickname,
 * gender, age group, signature, counts and background image, and lets the viewer follow that user
 * or, on their own page, open the photo, profile, followed and collection screens. onCreate reads
 * the "uid" extra, registers a local broadcast receiver, sizes the header to a third of the screen
 * height and then starts two asynchronous requests. loadUserInfo fills userInfo and draws the
 * header through updateHeader, while loadNotes fetches notes page by page using beforeCursor.
 * Broadcasts from other screens patch userInfo or the notes list in place, and onDestroy releases
 * the adapter's player and unregisters the receiver.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppUtils2;

import com.binaryfork.spanny.Spanny;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.heytap.mcssdk.f.c_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.adapter.WorldNoteAdapter;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.ItemRecord;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.model.UserInfo;
import com.zalnera.onetimer.model.WorldNote;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.pulltoRefresh.PullToRefreshBase;
import com.zalnera.pulltoRefresh.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserNoteActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener {
    ImageView headerBgImage;
    Button backButton;
    TextView nicknameLabel;
    /**
     * Held per instance, so each onCreate registers its own receiver and each onDestroy
     * unregisters that same receiver.
     */
    private OTBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    ImageButton reportButton;
    TextView photoButton;
    TextView followButton;
    Space headerSpace;
    LinearLayout headerLayout;
    LinearLayout headerContainer;
    TextView nicknameView;
    TextView ageGroupView;
    TextView signatureView;
    TextView profileButton;

    PullToRefreshListView pullListView;
    LinearLayout headerView;
    TextView followedButton;
    TextView collectionButton;
    LinearLayout actionsLayout;
    private Intent intent;
    private String userId, nickname, gender;
    private Drawable genderIcon;
    WorldNoteAdapter notesAdapter;
    ListView listView;
    List<WorldNote> notes = new ArrayList<WorldNote>();
    /**
     * requestBody and request are rebuilt by each of the three request paths, so they only ever
     * hold the most recently sent request.
     */
    private okhttp3.RequestBody requestBody;
    private okhttp3.Request request;
    /**
     * Paging cursor sent as "before": it is replaced with the post_time of the last note in each
     * non-empty page, so the next call asks for notes older than those already shown.
     */
    private String beforeCursor = "";
    private User currentUser;
    private UserInfo userInfo;
    /**
     * Follow state from the last user_info response, flipped locally after each successful follow
     * or unfollow; it picks the "flag" value sent and the follow button's style.
     */
    private boolean followed;
    private Spanny signatureText;

    int noteCount = 0;
    /**
     * ItemRecord entries keyed by list position, read by computeScrollOffset to turn per-row
     * heights into a scroll distance.
     */
    SparseArray itemRecords = new SparseArray(0);
    int thumbHeight = 0;

    //累加记录的条目高度，再减去当前条目的顶部偏移
    static int computeScrollOffset(UserNoteActivity activity) {

        // With no notes counted, the offset is 0 and itemRecords is not read.
        if (activity.noteCount <= 0) return 0;
        int firstVisibleItemPosition = 0;
        int firstVisibleItemTop = 0;

        // Sums the heights of records 0 to noteCount-1 and skips positions that have no record, so
        // rows never recorded count as zero height.
        for (int i = firstVisibleItemPosition; i < activity.noteCount; i++)
            if (activity.itemRecords.get(i) != null)
                firstVisibleItemTop += ((ItemRecord) activity.itemRecords.get(i)).height;

        // The record at index noteCount supplies the top that is subtracted; if it is missing a
        // fresh ItemRecord is used. For example, heights 100 and 120 at positions 0 and 1,
        // noteCount 2 and a record at 2 with top 30 give 220 - 30 = 190.
        ItemRecord firstItem = (ItemRecord) activity.itemRecords.get(activity.noteCount);
        if (firstItem == null) firstItem = new ItemRecord();
        return firstVisibleItemTop - firstItem.top;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_note);
        Intent getIntent = getIntent();
        // May be null if the caller passed no "uid"; the own-page check and loadUserInfo test it
        // before they use it.
        userId = getIntent.getStringExtra("uid");
        registerReceivers();

        headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
        headerSpace = (Space) findViewById(R.id.header_space);
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        nicknameLabel = (TextView) findViewById(R.id.nickname_label);
        reportButton = (ImageButton) findViewById(R.id.report_button);
        reportButton.setOnClickListener(this);
        photoButton = (TextView) findViewById(R.id.photo_button);
        followButton = (TextView) findViewById(R.id.follow_button);
        followButton.setOnClickListener(this);
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        headerContainer = (LinearLayout) findViewById(R.id.header_container);
        nicknameView = (TextView) findViewById(R.id.nickname_view);
        nicknameView.getPaint().setFakeBoldText(true);
        profileButton = (TextView) findViewById(R.id.profile_button);
        ageGroupView = (TextView) findViewById(R.id.age_group_view);
        signatureView = (TextView) findViewById(R.id.signature_view);
        // One third of the screen height, the same figure used for the header container, the
        // background image and the list header.
        thumbHeight = OneTimerApplication.screenHeight / 3;

        pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        listView = pullListView.getRefreshableView();

        // Inflated with the list as parent but not attached, so its layout params are the list's
        // AbsListView.LayoutParams, which onWindowFocusChanged casts to.
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_user_photo_header, listView, false);
        followedButton = (TextView) headerView.findViewById(R.id.followed_button);
        collectionButton = (TextView) headerView.findViewById(R.id.collection_button);
        actionsLayout = (LinearLayout) headerView.findViewById(R.id.actions_layout);

        notesAdapter = new WorldNoteAdapter(this, notes, 2);

        // The header is added before setAdapter, and it takes list position 0, so note rows start
        // at position 1.
        listView.addHeaderView(headerView);
        listView.setAdapter(notesAdapter);

        // Only a pull past the end of the list triggers RefreshListener; there is no pull-down
        // gesture on this screen.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnScrollListener(new UserNoteScrollListener(this));
        pullListView.setOnRefreshListener(new RefreshListener(this));

        currentUser = User.getCurrentUser();

        // Viewing one's own page: report and follow are hidden, and the photo, profile, followed
        // and collection controls are shown and wired to onClick. On other users' pages those
        // controls get no click listener.
        if (currentUser != null && currentUser.logined() && !c_2.isNullOrEmpty(userId) && currentUser.getUser_id().equals(userId)) {
            reportButton.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            photoButton.setVisibility(View.VISIBLE);
            actionsLayout.setVisibility(View.VISIBLE);
            profileButton.setVisibility(View.VISIBLE);

            followedButton.setOnClickListener(this);
            collectionButton.setOnClickListener(this);
            photoButton.setOnClickListener(this);
            profileButton.setOnClickListener(this);
        }

        LinearLayout.LayoutParams containerParams = ((LinearLayout.LayoutParams) headerContainer.getLayoutParams());
        // The header container, the background image and the space's top margin all take the same
        // height, so content laid out after the space starts just below the image.
        containerParams.height = OneTimerApplication.screenHeight / 3;
        headerContainer.setLayoutParams(containerParams);

        ConstraintLayout.LayoutParams imageParams = ((ConstraintLayout.LayoutParams) headerBgImage.getLayoutParams());
        imageParams.height = containerParams.height;
        headerBgImage.setLayoutParams(imageParams);

        ConstraintLayout.LayoutParams spaceParams = ((ConstraintLayout.LayoutParams) headerSpace.getLayoutParams());
        spaceParams.setMargins(0, imageParams.height, 0, 0);
        headerSpace.setLayoutParams(spaceParams);

        // Both requests run at the same time and their responses may arrive in either order; the
        // header depends only on the user_info response and the list only on the notes response.
        loadUserInfo();
        loadNotes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (notesAdapter != null)
            notesAdapter.releasePlayer();
        if (receiver != null && broadcastManager != null)
            broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 3 reopens the adapter's location popup once a location permission is
        // granted; other request codes are ignored here.
        switch (requestCode) {
            case 3: {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        notesAdapter.reopenLocationPopup();
                        break;
                    }
                }
            }
        }
    }

    //加载笔记
    final void loadNotes() {
        // With no logged-in user nothing is sent: the list stays empty and a pending refresh ends.
        if (currentUser != null && currentUser.logined() && !c_2.isNullOrEmpty(currentUser.getUser_id()) && userId != null) {
            okhttp3.FormBody.Builder bodyBuilder = new okhttp3.FormBody.Builder();
            bodyBuilder.add("user_id", currentUser.getUser_id());
            bodyBuilder.add("access_token", currentUser.getAccess_token());
            bodyBuilder.add("uid", userId);
            bodyBuilder.add("before", beforeCursor);
            this.requestBody = bodyBuilder.build();

            // Posts to the "world_user_notes" endpoint, and the answer arrives later on the
            // HttpResponseCallback.
            this.request = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), this.requestBody, "world_user_notes");
            okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(this.request);
            HttpResponseCallback callback = new HttpResponseCallback<>(new ResultCallback() {
                @Override
                public void onReqFailed(Object response) {
                    pullListView.onRefreshComplete();
                }

                @Override
                public void onReqSuccess(Object response) {
                    final String jsonString = (String) response;
                    if (!c_2.isNullOrEmpty(jsonString) && !c_2.isNullOrEmpty(jsonString)) {
                        try {
                            Type type = new TypeToken<JSONResult<List<WorldNote>>>() {
                            }.getType();
                            // TypeToken keeps the generic type, so Gson turns data into a List of
                            // WorldNote rather than generic maps.
                            JSONResult jsonResult = new Gson().fromJson(jsonString, type);

                            // The list changes only when code is 0; a non-zero code or a
                            // JsonParseException leaves it as it was and only ends the refresh.
                            if (jsonResult != null && jsonResult.code == 0) {
                                if (c_2.isNullOrEmpty(beforeCursor)) notes.clear(); //如果是刷新页面，先清空
                                if (jsonResult.data != null && !((List) jsonResult.data).isEmpty()) {
                                    // Takes post_time from the last note of this page, which must
                                    // be the oldest one for the next "before" request to carry on
                                    // from here.
                                    beforeCursor = ((List<WorldNote>) jsonResult.data).get(((List) jsonResult.data).size() - 1).post_time;
                                    notes.addAll((List<WorldNote>) jsonResult.data);
                                }
                                // Runs even when the page is empty, so reaching the end still ends
                                // the refresh animation.
                                notesAdapter.notifyDataSetChanged();
                                pullListView.onRefreshComplete();
                            } else {
                                pullListView.onRefreshComplete();
                            }

                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            pullListView.onRefreshComplete();
                        }
                    }
                }
            });
            call.enqueue(callback);
        } else {
            pullListView.onRefreshComplete();
        }
    }

    private void loadUserInfo() {
        // Unlike loadNotes, this also needs a userId, because the request is about that user.
        if (currentUser != null && currentUser.logined() && !c_2.isNullOrEmpty(currentUser.getUser_id()) && !c_2.isNullOrEmpty(userId)) {
            okhttp3.FormBody.Builder bodyBuilder = new okhttp3.FormBody.Builder();
            bodyBuilder.add("user_id", currentUser.getUser_id());
            bodyBuilder.add("access_token", currentUser.getAccess_token());
            bodyBuilder.add("uid", userId);
            this.requestBody = bodyBuilder.build();

            this.request = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), this.requestBody, "user_info");
            okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(this.request);
            HttpResponseCallback callback = new HttpResponseCallback<>(new ResultCallback() {
                @Override
                public void onReqFailed(Object response) {
                }

                @Override
                public void onReqSuccess(Object response) {
                    final String jsonString = (String) response;
                    if (!c_2.isNullOrEmpty(jsonString)) {
                        Type type = new TypeToken<JSONResult<UserInfo>>() {
                        }.getType();
                        JSONResult jsonResult = AppUtils2.fromJson(jsonString, type);

                        if (jsonResult != null && jsonResult.code == 0) {
                            // userInfo stays null until this succeeds; updateHeader and the
                            // signature and nickname broadcast branches read it.
                            userInfo = (UserInfo) jsonResult.data;
                            nickname = userInfo.nickname;
                            nicknameView.setText(nickname);
                            nicknameLabel.setText(nickname);

                            // The female icon is the default and is swapped only when gender is
                            // exactly "M", so a missing or any other gender code shows the female
                            // icon.
                            genderIcon = getResources().getDrawable(R.drawable.sex_female_icon);
                            gender = userInfo.gender;
                            if (!c_2.isNullOrEmpty(gender) && gender.equals("M"))
                                genderIcon = getResources().getDrawable(R.drawable.sex_male_icon);

                            // setCompoundDrawables draws a drawable only within its own bounds, so
                            // the bounds must be set first; here they come from c_2.dpToPx values.
                            genderIcon.setBounds(0, c_2.dpToPx(UserNoteActivity.this, 4.0F), c_2.dpToPx(UserNoteActivity.this, 10.0F), c_2.dpToPx(UserNoteActivity.this, 14.0F));
                            nicknameView.setCompoundDrawables(null, null, genderIcon, null);
                            ageGroupView.setText(userInfo.age_group);

                            // A custom background relabels the photo button as a reset action and
                            // loads the image into the header through ImageLoader.
                            if (!c_2.isNullOrEmpty(userInfo.header_bg)) {
                                photoButton.setText(R.string.btn_title_reset_bgimage);
                                ImageLoader.getInstance().displayImage(userInfo.header_bg, headerBgImage);
                            }

                            // followed must parse as an int; any value above 0 counts as followed,
                            // and a non-numeric value throws NumberFormatException out of the
                            // callback.
                            if (!c_2.isNullOrEmpty(userInfo.followed) && Integer.parseInt(userInfo.followed) > 0)
                                followed = true;
                            else
                                followed = false;

                            updateHeader();
                        }
                    }
                }
            });
            call.enqueue(callback);
        }
    }

    /**
     * Rebuilds the signature line from userInfo, so userInfo must be loaded first. For example,
     * signature "hi" and ncount 5 give "hi", a newline, then "5则公开进展"; on one's own page with
     * fcount 3, "    •    3人关注" is appended.
     */
    private void updateHeader() {
        signatureText = new Spanny();
        if (!c_2.isNullOrEmpty(userInfo.signature)) {
            signatureText.append(userInfo.signature);
            signatureText.append("\n");
        }
        signatureText.append(userInfo.ncount + "则公开进展");
        // The follower count is shown only to the page owner, using the same own-page check as
        // onCreate.
        if (currentUser != null && currentUser.logined() && !c_2.isNullOrEmpty(userId) && currentUser.user_id.equals(userId))
            signatureText.append("    •    ").append(userInfo.fcount + "人关注");
        signatureView.setText(signatureText);

        // Yellow background with the followed title when following, red with the follow title when
        // not.
        if (followed) {
            followButton.setBackgroundResource(R.drawable.btn_scene_sugg_bg_yellow);
            followButton.setText(R.string.btn_title_followed);
        } else {
            followButton.setBackgroundResource(R.drawable.btn_scene_sugg_bg_red);
            followButton.setText(R.string.btn_title_follow);
        }
    }

    private void registerReceivers() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new OTBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Feedback, signature, nickname, user-info reload, note deletion and note map update are
        // the only actions onBroadcastReceive handles.
        filter.addAction("action_feedback_user");
        filter.addAction("action_signature_update");
        filter.addAction("action_nickname_update");
        filter.addAction("action_request_user_info");
        filter.addAction("action_world_note_del");
        filter.addAction("action_note_update_map");
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (c_2.isNullOrEmpty(action)) return;

        // Copies the signature from the current user object, not from the intent, and only on
        // one's own page once userInfo has been loaded.
        if (action.equals("action_signature_update") && currentUser != null && currentUser.logined() && !c_2.isNullOrEmpty(currentUser.getUser_id()) && !c_2.isNullOrEmpty(userId) && currentUser.getUser_id().equals(userId) && userInfo != null) {
            userInfo.signature = currentUser.getSignature();
            updateHeader();
        } else if (action.equals("action_request_user_info")) {
            // Sends user_info again, which redraws the nickname, icon, background and header from
            // the server's answer.
            loadUserInfo();
        } else if (action.equals("action_feedback_user")) {
            ComMethod.setAlert(this, "举报成功！", R.color.action_blue);
        } else if (action.equals("action_nickname_update") && currentUser != null && currentUser.logined() && !c_2.isNullOrEmpty(currentUser.getUser_id()) && !c_2.isNullOrEmpty(userId) && !c_2.isNullOrEmpty(currentUser.getNickname()) && currentUser.getUser_id().equals(userId) && userInfo != null) {
            userInfo.nickname = currentUser.getNickname();
            nickname = userInfo.nickname;
            nicknameView.setText(nickname);
            nicknameLabel.setText(nickname);
        } else if (action.equals("action_world_note_del")) {
            // nids are compared as doubles, so "12" and "12.0" match; only the first match is
            // removed and the loop stops there. A non-numeric nid throws NumberFormatException.
            String nid = intent.getStringExtra("nid");
            if (notes != null && notes.size() > 0 && !c_2.isNullOrEmpty(nid))
                for (int i = 0; i < notes.size(); i++) {
                    WorldNote note = notes.get(i);
                    if (Double.parseDouble(nid) == Double.parseDouble(note.nid)) {
                        notes.remove(i);
                        notesAdapter.notifyDataSetChanged();
                        break;
                    }
                }
        } else if (action.equals("action_note_update_map")) {
            // Unlike the delete branch, nids are compared as exact strings, and every matching
            // note gets the new pt_data with its own adapter refresh.
            String nid = intent.getStringExtra("nid");
            String ptData = intent.getStringExtra("pt_data");
            if (notes != null && notes.size() > 0) {
                for (int i = 0; i < notes.size(); i++) {
                    WorldNote note = notes.get(i);
                    if (!c_2.isNullOrEmpty(nid) && note.nid.equals(nid)) {
                        note.pt_data = ptData;
                        notesAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.report_button:
                // Opens InteractiveActivity in report mode for the viewed user; the feedback
                // broadcast that comes back shows the confirmation alert.
                intent = new Intent(this, InteractiveActivity.class);
                intent.putExtra("type", "report_user");
                intent.putExtra("act", 13);
                intent.putExtra("uid", userId);
                startActivity(intent);
                break;
            case R.id.photo_button:
                intent = new Intent(this, ChosePhotoActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.follow_button:
                if (!c_2.isNullOrEmpty(currentUser.getUser_id()) && userId != null) {
                    okhttp3.FormBody.Builder bodyBuilder = new okhttp3.FormBody.Builder();
                    bodyBuilder.add("user_id", currentUser.getUser_id());
                    bodyBuilder.add("access_token", currentUser.getAccess_token());
                    bodyBuilder.add("uid", userId);
                    // The flag asks for the opposite of the current state: "0" unfollows a
                    // followed user and "1" follows.
                    bodyBuilder.add("flag", this.followed ? "0" : "1");
                    this.requestBody = bodyBuilder.build();

                    this.request = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), this.requestBody, "world_user_follow");
                    okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(this.request);
                    HttpResponseCallback callback = new HttpResponseCallback<>(new ResultCallback() {
                        @Override
                        public void onReqFailed(Object response) {
                        }

                        @Override
                        public void onReqSuccess(Object response) {
                            final String jsonString = (String) response;
                            if (!c_2.isNullOrEmpty(jsonString)) {
                                JSONResult jsonResult = JSONCommonResult.fromJsonString(jsonString);
                                if (jsonResult != null && jsonResult.code == 0) {
                                    // The state is flipped only after the server confirms, and
                                    // fcount is adjusted by one to match. For example, fcount "7"
                                    // with followed becoming true becomes "8". Parsing through
                                    // double also accepts "7.0".
                                    followed = !followed;
                                    if (userInfo != null) {
                                        int fcount = (int) Double.parseDouble(userInfo.fcount);
                                        userInfo.fcount = AppUtils2.newBuilder("").append(followed ? fcount + 1 : fcount - 1).toString();
                                        updateHeader();
                                    }
                                }
                            }
                        }
                    });
                    call.enqueue(callback);
                }
                break;
            case R.id.followed_button:
                intent = new Intent(this, UserFollowedActivity.class);
                startActivity(intent);
                break;
            case R.id.collection_button:
                intent = new Intent(this, UserCollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.profile_button:
                intent = new Intent(this, UserProfileActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once the window has focus, after layout, so actionsLayout.getHeight() returns its
        // laid-out height and not 0.
        if (hasFocus) {
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
            int newHeight = 0;
            // For example, with screenHeight 1800 and visible actions 120 pixels high, the header
            // becomes 600 + 120 = 720; otherwise it stays at 600, matching the background
            // container.
            if (actionsLayout.getVisibility() == View.VISIBLE)
                newHeight = OneTimerApplication.screenHeight / 3 + actionsLayout.getHeight();
            else
                newHeight = OneTimerApplication.screenHeight / 3;
            params.height = newHeight;
            headerView.setLayoutParams(params);
        }
    }
}
