/*
 * Fills SharedItemNoteActivity's detail screen once the note request answers. onReqSuccess parses
 * the body as JSONResult<ItemNote> and stores the note on the activity, taking its achievement
 * from the local database when a row exists. It then sets up, in order, the audio area and
 * waveform, the play icon, the header duration, date, nickname and gender, the like and comment
 * counts, the description, the achievement hours and the photo grid, and finally refreshes the
 * location text. Click listeners for play, location, like and comment are attached only at the
 * very end, so those controls stay inert until a note has loaded.
 */
package com.zalnera.onetimer.activity;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.binaryfork.spanny.Spanny;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.adapter.PhotoGridAdapter;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.ItemNote;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.CustomTypefaceSpan;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SharedItemNoteCallback implements ResultCallback<String> {

    final SharedItemNoteActivity activity;

    SharedItemNoteCallback(SharedItemNoteActivity act) {
        activity = act;
    }

    @Override
    public void onReqSuccess(String response) {
        // Nothing is parsed when c_2.isNullOrEmpty accepts the response.
        if (c_2.isNullOrEmpty(response)) return;

        try {
            // 获取返回结果
            Type jsonType = new TypeToken<JSONResult<ItemNote>>() {
            }.getType();
            // The anonymous TypeToken subclass above carries ItemNote past erasure, so Gson builds
            // an ItemNote in data rather than a generic map.
            JSONResult<ItemNote> result = new Gson().fromJson(response, jsonType);
            // Only code 0 with non-null data updates the screen; any other reply is dropped
            // without feedback.
            if (result != null && result.code == 0 && result.data != null) {
                activity.note = result.data;
                Map<String, Object> params = new HashMap<>();
                params.put("nid", activity.noteId);

                // Looks up the local note row by nid. When a row exists, its achievement replaces
                // the server's value, and a null column becomes "". With no row, the server value
                // stays.
                List<Map<String, Object>> values = DBSqliteManager.getCurrentSqlite(activity).getData(params, SQLiteData.NoteData(), "nid", null, null);
                if (values != null && values.size() > 0)
                    activity.note.achievement = values.get(0).get("achievement") == null ? "" : values.get(0).get("achievement").toString();

                // The audio area appears when the note has an audio value or at least one
                // recording. Waveform data then comes from the note's own array if present,
                // otherwise from a download of waveform_file, otherwise an idle animation.
                if (!c_2.isNullOrEmpty(activity.note.audio) || activity.note.recordCnt > 0) {
                    activity.audioContainer.setVisibility(View.VISIBLE);
                    activity.playIcon.setAlpha(1f);

                    if (activity.note.waveform_arr != null) {
                        // duration defaults to "0" so that Long.valueOf and Float.valueOf below
                        // get a number. Progress is play_time / (duration × 1000): play_time 15000
                        // with duration "60" gives 0.25. With no play time, the wave starts at 0.
                        if (c_2.isNullOrEmpty(activity.note.duration)) activity.note.duration = "0";
                        activity.playTimeText.setText(c_2.formatClock(activity.note.play_time, false)
                                + "/" + c_2.formatClock(Long.valueOf(activity.note.duration)));
                        if (activity.note.play_time > 0)
                            activity.waveView.addData(activity.note.waveform_arr, activity.note.play_time / (Float.valueOf(activity.note.duration) * 1000));
                        else
                            activity.waveView.addData(activity.note.waveform_arr, 0);
                    } else {
                        if (!c_2.isNullOrEmpty(activity.note.waveform_file)) {
                            if (c_2.isNullOrEmpty(activity.note.duration)) activity.note.duration = "0";
                            activity.playTimeText.setText(c_2.formatClock(activity.note.play_time, false)
                                    + "/" + c_2.formatClock(Long.valueOf(activity.note.duration)));

                            // The request is built from waveform_file and kept on
                            // activity.request. The call runs on the client from
                            // OKHttpClientFactory, and its body reaches resultCallback2 through
                            // HttpResponseCallback.
                            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                            requestBuilder.url(activity.note.waveform_file);
                            activity.request = requestBuilder.build();

                            okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(activity.request);
                            // Download failures are ignored, leaving the wave empty while the play
                            // icon stays at full alpha.
                            ResultCallback resultCallback2 = new ResultCallback() {
                                @Override
                                public void onReqFailed(Object data) {

                                }

                                @Override
                                public void onReqSuccess(Object data) {
                                    String result = (String) data;
                                    if (!c_2.isNullOrEmpty(result)) {
                                        Type type = new MapTypeToken().getType();
                                        Map<String, Object> maps = new Gson().fromJson(result, type);
                                        activity.audioLayout.removeAllViews();

                                        // The JSON's "left" list becomes activity.coordinates and
                                        // is also written back onto note.waveform_arr. Progress
                                        // uses the same formula as above, with duration already
                                        // defaulted on the outer path.
                                        activity.coordinates = (List) maps.get("left");
                                        activity.note.waveform_arr = activity.coordinates;

                                        if (activity.note.play_time > 0)
                                            activity.waveView.addData(activity.coordinates, activity.note.play_time / (Float.valueOf(activity.note.duration) * 1000));
                                        else
                                            activity.waveView.addData(activity.coordinates, 0);
                                    }
                                }
                            };
                            HttpResponseCallback httpResponseCallback = new HttpResponseCallback<String>(resultCallback2);
                            call.enqueue(httpResponseCallback);
                        } else {
                            // 空的波形数据
                            activity.waveView.waveAnim();
                            // With neither an array nor a file, the play icon is dimmed to half
                            // alpha.
                            activity.playIcon.setAlpha(0.5f);
                        }
                    }
                } else {
                    activity.audioContainer.setVisibility(View.GONE);
                }

                // The play icon is reset to the play image unless this exact note is playing. That
                // requires a player to exist, getPlayWhenReady() to be true, and playingNoteId to
                // equal the note's nid, or its rowid when c_2.isNullOrEmpty accepts the nid.
                if (activity.player == null || !activity.player.getPlayWhenReady() || (!c_2.isNullOrEmpty(activity.note.nid) ? !activity.playingNoteId.equals(activity.note.nid) : !activity.playingNoteId.equals(activity.note.rowid))) {
                    activity.playIcon.setImageResource(R.drawable.icon_play_speed);
                }

                // The title is the value of c_2.hoursBetween for end_time and start_time, parsed as longs. It
                // is set in Impact, loaded from the app assets, at size c_2.spToPx(activity, 21f),
                // followed by " 小时" (hours) at c_2.dpToPx(activity, 14f).
                Typeface bold = Typeface.createFromAsset(activity.getAssets(), "Impact.ttf");
                Spanny sp = new Spanny();
                sp.append(c_2.hoursBetween(Long.parseLong(activity.note.end_time), Long.parseLong(activity.note.start_time)), new AbsoluteSizeSpan(c_2.spToPx(activity, 21f)), new CustomTypefaceSpan(bold));
                sp.append(" 小时", new AbsoluteSizeSpan(c_2.dpToPx(activity, 14f)));
                activity.headerTitle.setText(sp);
                activity.headerAvatar.setVisibility(View.GONE);

                sp = new Spanny();
                // The subtitle is the start time formatted as "yyyy年MM月dd日 HH:mm:ss", then a
                // full-width comma and the nickname.
                sp.append(c_2.formatTime(Long.parseLong(activity.note.start_time), "yyyy年MM月dd日 HH:mm:ss"));
                sp.append("，" + activity.note.nickname);
                activity.headerSubtitle.setText(sp);

                Drawable genderIcon = null;
                // Gender "M" picks the male icon and "F" the female one; any other value adds no
                // icon. The bounds run from c_2.dpToPx(2) to c_2.dpToPx(12) vertically and c_2.dpToPx(10) wide,
                // placed at the end of the subtitle.
                if (!c_2.isNullOrEmpty(activity.note.gender)) {
                    if (activity.note.gender.equals("M"))
                        genderIcon = activity.getResources().getDrawable(R.drawable.icon_male);
                    else if (activity.note.gender.equals("F"))
                        genderIcon = activity.getResources().getDrawable(R.drawable.icon_female);
                }
                if (genderIcon != null) {
                    genderIcon.setBounds(0, c_2.dpToPx(activity, 2f), c_2.dpToPx(activity, 10f), c_2.dpToPx(activity, 12f));
                    activity.headerSubtitle.setCompoundDrawables(null, null, genderIcon, null);
                }

                Drawable likeIcon = activity.getResources().getDrawable(R.drawable.icon_like1);
                // A like_flag above 0 shows the active like icon. Counts of 0 or less leave the
                // like and comment texts blank rather than showing "0".
                if (activity.note.like_flag > 0)
                    likeIcon = activity.getResources().getDrawable(R.drawable.icon_like1_active);
                likeIcon.setBounds(0, 0, c_2.dpToPx(activity, 25f), c_2.dpToPx(activity, 25f));
                activity.likeCountText.setCompoundDrawables(likeIcon, null, null, null);
                if (activity.note.like_count > 0)
                    activity.likeCountText.setText(activity.note.like_count + "");
                else
                    activity.likeCountText.setText("");

                Drawable commentIcon = activity.getDrawable(R.drawable.icon_comment);
                commentIcon.setBounds(0, 0, c_2.dpToPx(activity, 26f), c_2.dpToPx(activity, 26f));
                activity.commentCountText.setCompoundDrawables(commentIcon, null, null, null);
                if (activity.note.reply_count > 0)
                    activity.commentCountText.setText(activity.note.reply_count + "");
                else
                    activity.commentCountText.setText("");

                // The description is hidden and cleared when c_2.isNullOrEmpty accepts the content.
                if (!c_2.isNullOrEmpty(activity.note.content)) {
                    activity.headerDesc.setVisibility(View.VISIBLE);
                    activity.headerDesc.setText(activity.note.content);
                } else {
                    activity.headerDesc.setVisibility(View.GONE);
                    activity.headerDesc.setText("");
                }

                if (!c_2.isNullOrEmpty(activity.note.achievement)) {
                    // The achievement string is parsed as a double and truncated, and the hours
                    // shown are the sum 1 + 2 + … + achv. For example, "3.7" gives achv 3, shown
                    // as "6  hours"; 1 gives "1  hour"; 0 or below hides the line.
                    int achv = (int) Double.parseDouble(activity.note.achievement);
                    if (achv > 0 && activity.note.achievement != null) {
                        int showedAchv = 0;
                        activity.headerTime.setVisibility(View.VISIBLE);
                        for (int i = 1; i <= achv; i++) {
                            showedAchv += (1 * i);
                        }

                        if (showedAchv > 1) {
                            activity.headerTime.setText(showedAchv + "  hours");
                        } else {
                            activity.headerTime.setText(showedAchv + "  hour");
                        }
                    } else {
                        activity.headerTime.setVisibility(View.GONE);
                        activity.headerTime.setText("");
                    }
                } else {
                    activity.headerTime.setVisibility(View.GONE);
                    activity.headerTime.setText("");
                }

                // The column count follows the photo count: one, two, or three for three or more.
                if (activity.note.photos != null && activity.note.photos.size() > 0) {
                    LinearLayoutManager layoutManager = null;
                    if (activity.note.photos.size() == 1) {
                        layoutManager = new GridLayoutManager(activity, 1);
                    } else if (activity.note.photos.size() == 2) {
                        layoutManager = new GridLayoutManager(activity, 2);
                    } else {
                        layoutManager = new GridLayoutManager(activity, 3);
                    }
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    activity.mediaList.setLayoutManager(layoutManager);
                }

                // The adapter is created even when photos is null or empty; in that case the list
                // is collapsed to height 0 below.
                activity.photoList = new PhotoGridAdapter(activity, activity.note.photos, 0);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) activity.mediaList.getLayoutParams();
                int rowCnt = 0;
                int spacing = 4;
                int itemWidth = 140;
                // The height is rows × c_2.dpToPx(item width + 4). One photo gives one row of width
                // 140. Two or four photos use two columns and size/2 rows. Three, five or more use
                // three columns of width 92 and size/3 rounded up, so five photos give 2 rows of
                // c_2.dpToPx(96) each.
                if (activity.note.photos != null && activity.note.photos.size() > 0) {
                    LinearLayoutManager layoutManager = null;
                    int size = activity.note.photos.size();
                    if (size == 1) {
                        rowCnt = 1;
                        layoutManager = new GridLayoutManager(activity, 1);
                    } else if (size == 2 || size == 4) {
                        rowCnt = size % 2 == 0 ? size / 2 : size/2 + 1;
                        layoutManager = new GridLayoutManager(activity, 2);
                    } else {
                        rowCnt = size % 3 == 0 ? size / 3 : size/3 + 1;
                        itemWidth = 92;
                        layoutManager = new GridLayoutManager(activity, 3);
                    }
                    layoutParams.height = rowCnt * c_2.dpToPx(activity, itemWidth + spacing);
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    activity.mediaList.setLayoutManager(layoutManager);
                } else {
                    layoutParams.height = 0;
                    activity.mediaList.setLayoutManager(new LinearLayoutManager(activity));
                }
                activity.mediaList.setLayoutParams(layoutParams);

                activity.mediaList.setAdapter(activity.photoList);

                // Runs once activity.note holds the newly loaded note.
                activity.refreshLocationText();

                // Attached only here, after every view above is filled, so taps never act on a
                // half-built screen.
                activity.playButton.setOnClickListener(activity);
                activity.locationIcon.setOnClickListener(activity);
                activity.locationText.setOnClickListener(activity);
                activity.likeCountText.setOnClickListener(activity);
                activity.commentCountText.setOnClickListener(activity);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed request leaves the screen untouched.
     */
    @Override
    public void onReqFailed(String data) {

    }
}
