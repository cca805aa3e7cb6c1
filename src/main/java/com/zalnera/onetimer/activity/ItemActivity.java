/*
 * Shows the notes posted under one tag, whose name arrives as the "tag_name" intent extra. The
 * list header holds the tag name, a two-tab bar and a list of sticky notes, and a paged list of
 * world notes sits below it. loadNotes posts the current type, page cursor, sort order, gender and
 * age filters and any known coordinates to the server, and it re-runs whenever the filter popup is
 * applied. FilterAdapter and its click listener keep the popup's choices in parallel checked-flag
 * lists. A location listener fills in coordinates for distance sorting, and a local broadcast
 * patches pt_data on notes already shown.
 */
package com.zalnera.onetimer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.adapter.StickyNoteAdapter;
import com.zalnera.onetimer.adapter.WorldNoteAdapter;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.StickyNote;
import com.zalnera.onetimer.model.TabEntity;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.model.WorldNote;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.pulltoRefresh.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Acts as the click listener for the header buttons and the popup's tv_sort view, and as the
 * receiver callback for OTBroadcastReceiver.
 */
public class ItemActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener {

    /**
     * Current tab index, sent as the "type" field; the sticky-note request is made only while it
     * is 0.
     */
    int type;

    /**
     * Paging cursor sent as "before". It starts empty, and after each page it holds the post_time
     * of that page's last note. Reset it to "" to make the next load replace the list instead of
     * appending to it.
     */
    String lastPostTime = "";

    private Button backButton;

    private TextView filterView;

    private TextView followView;
    /**
     * Treated as a flag: above 0 means followed. It drives the follow label and the "flag" value
     * of the follow request.
     */
    private int followedCount;

    private LinearLayout headerView;

    private TextView tagNameView;

    private CommonTabLayout tabLayout;

    private RecyclerView stickyNoteList;

    private View emptyView;

    private PullToRefreshListView pullToRefreshListView;
    ListView listView;

    private String locationProvider;

    private RequestBody formBody;

    private Request request;

    private String tagName;
    private String[] tabTitles;

    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    List<WorldNote> worldNotes = new ArrayList<>();

    WorldNoteAdapter worldNoteAdapter;

    private StickyNoteAdapter stickyNoteAdapter;

    private User user;

    private PopupWindow filterPopup;
    private TextView sortTextView;
    private TextView genderTextView;
    private ListView filterListView;

    /**
     * Section header titles, indexed by the section number that FilterAdapter.getView works out
     * for header rows.
     */
    private String[] sortTitles = new String[] { "排序", "性别", "年龄" };

    private String[] sortOptions = new String[] { "最新的在前面", "距离由近到远" };

    private String[] genderOptions = new String[] { "全部", "女", "男" };

    private String[] ageOptions = new String[] { "全部", "80前", "80后", "85后", "90后", "95后", "00后", "05后" };

    /**
     * Both coordinates stay 0 until requestLocation or locationListener sets them. loadNotes sends
     * them only when both are positive.
     */
    private float longitude = 0.0f;

    private float latitude = 0.0f;

    /**
     * Index of the checked sort option, sent as "order". 0 is the first entry of sortOptions and 1
     * is the second.
     */
    private int order = 0;

    /**
     * Empty means no filter. Otherwise it is "F" or "M", built from genderChecked when the popup
     * is applied.
     */
    private String genderFilter = "";

    /**
     * Comma-separated indices of checked age options, excluding index 0; for example "2,5". Empty
     * means no filter.
     */
    private String groupFilter = "";

    private FilterAdapter filterAdapter;

    /**
     * The manager is the app-wide one; each instance registers and unregisters its own receiver.
     */
    private static LocalBroadcastManager localBroadcastManager;
    private OTBroadcastReceiver broadcastReceiver;

    private List<RadioButton> sortRadioButtons = new ArrayList<>();
    private List<RadioButton> genderRadioButtons = new ArrayList<>();
    private List<RadioButton> ageRadioButtons = new ArrayList<>();
    /**
     * Each checked list runs parallel to its option array, and each radio button list runs
     * parallel to its checked list. FilterAdapter's constructor fills them only while they are
     * empty, so choices persist across popups. Index 0 starts checked.
     */
    private List<Boolean> sortChecked = new ArrayList<>();
    private List<Boolean> genderChecked = new ArrayList<>();
    private List<Boolean> ageChecked = new ArrayList<>();

    private List<StickyNote> stickyNotes = new ArrayList<>();
    private LocationManager locationManager;

    private SharedPreferences prefs;

    /**
     * Read once from prefs in onCreate. onRequestPermissionsResult writes the stored flag when
     * location permission is refused, but it does not change this field.
     */
    private boolean locationDenied;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item);

        tagName = getIntent().getStringExtra("tag_name");

        tabTitles = new String[] { getString(R.string.world_notes), getString(R.string.sin_notes) };
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }

        // Holds the "flag" boolean that records an earlier refusal of the location permission.
        prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        locationDenied = prefs.getBoolean("flag", false);

        // Listens only for "action_note_update_map"; onBroadcastReceive handles it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new OTBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_note_update_map");
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);

        backButton = findViewById(R.id.btn_left_top);
        followView = findViewById(R.id.tv_header_right);
        filterView = findViewById(R.id.tv_header_right2);

        pullToRefreshListView = findViewById(R.id.pull_refresh_notes);
        listView = pullToRefreshListView.getRefreshableView();

        // Inflated against listView only for layout params; attachToRoot is false because
        // addHeaderView attaches it below.
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.component_tag_note_list_header, listView, false);

        tabLayout = headerView.findViewById(R.id.maatab);

        stickyNoteList = headerView.findViewById(R.id.rv_tag_sticky_notes);
        stickyNoteList.setLayoutManager(new LinearLayoutManager(this));

        emptyView = headerView.findViewById(R.id.lo_empty_sticky);

        tabLayout.setTabData(tabEntities);
        tabLayout.setCurrentTab(0);
        tabLayout.setOnTabSelectListener(new ItemTabSelectListener(this));

        tagNameView = headerView.findViewById(R.id.tv_tag_name);

        tagNameView.setText("#" + tagName);

        worldNoteAdapter = new WorldNoteAdapter(ItemActivity.this, worldNotes);

        // Added before setAdapter, which older platform versions require for ListView headers.
        listView.addHeaderView(headerView);
        listView.setAdapter(worldNoteAdapter);
        listView.setOnScrollListener(new ItemScrollListener(this));

        type = 0;

        user = User.getCurrentUser();

        // First load: tab 0, empty cursor, default filters.
        loadNotes(type);

        backButton.setOnClickListener(this);
        followView.setOnClickListener(this);
        filterView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // locationManager is set only inside requestLocation, so updates are removed only if
        // location was ever requested.
        if(locationManager != null) locationManager.removeUpdates(locationListener);

        if (broadcastReceiver != null) localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Sets type, then sends up to two async POSTs. The sticky-note request goes out only for type
     * 0, and the tag-notes request goes out for every type. The notes request appends a page or
     * replaces the list, depending on lastPostTime at the moment the response is handled. Callers
     * that want a fresh list must clear lastPostTime first, as the tv_sort branch does.
     */
    final void loadNotes(int atype) {
        type = atype;
        // Without a logged-in user, or when c_2.isNullOrEmpty holds for the user id, nothing is requested and
        // the lists stay as they are.
        if (user == null || !user.logined() || c_2.isNullOrEmpty(user.getUser_id())){
            return;
        }
        // Clears the shown stickies at once, so old ones vanish even if the new request fails or
        // type is not 0.
        stickyNotes.clear();
        if (stickyNoteAdapter != null) stickyNoteAdapter.notifyDataSetChanged();
        if (type == 0) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("user_id", user.getUser_id());
            formBuilder.add("access_token", user.getAccess_token());
            formBuilder.add("tag_name", tagName);

            formBody = formBuilder.build();
            Request.Builder stickyRequestBuilder = new Request.Builder();
            stickyRequestBuilder.url(Api.getURLForApi("world_stickies_for_tag"));
            stickyRequestBuilder.post(formBody);
            request = stickyRequestBuilder.build();

            Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
            HttpResponseCallback callback = new HttpResponseCallback<String>(new ResultCallback<String>() {
                @Override
                public void onReqSuccess(String result) {
                    if (c_2.isNullOrEmpty(result)) {
                        return;
                    }

                    Type nrType = new TypeToken<JSONResult<List<StickyNote>>>() {}.getType();
                    JSONResult jsonResult = new Gson().fromJson(result, nrType);

                    // A missing result, non-zero code or absent data hides emptyView and leaves
                    // the cleared list in place.
                    if(jsonResult == null || jsonResult.code != 0 || jsonResult.data == null) {
                        emptyView.setVisibility(View.GONE);
                        return;
                    }

                    // Replaces the list reference, so a new StickyNoteAdapter must be built around
                    // it instead of notifying the old one.
                    stickyNotes = (List<StickyNote>) jsonResult.data;

                    stickyNoteAdapter = new StickyNoteAdapter(ItemActivity.this, stickyNotes);
                    stickyNoteList.setAdapter(stickyNoteAdapter);

                    if (stickyNoteAdapter.getItemCount() > 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                }
            });

            call.enqueue(callback);
        }

        FormBody.Builder formBuilder = new FormBody.Builder();

        formBuilder.add("user_id", user.getUser_id());
        formBuilder.add("access_token", user.getAccess_token());
        formBuilder.add("type", "" + atype);
        formBuilder.add("tag_name", tagName);
        // An empty value asks for the first page. Otherwise it is the post_time of the last note
        // already shown.
        formBuilder.add("before", "" + lastPostTime);
        formBuilder.add("order", "" + order);
        // Distance fields are sent only when both coordinates are non-zero, so the request carries
        // no location until one has been obtained.
        if (longitude != 0 && latitude != 0) {
            formBuilder.add("distance", "0.0");
            formBuilder.add("lng", "" + longitude);
            formBuilder.add("lat", "" + latitude);
        }
        if (!c_2.isNullOrEmpty(genderFilter)) //指定性別
            formBuilder.add("gender", genderFilter);
        if (!c_2.isNullOrEmpty(groupFilter)) //指定年齡
            formBuilder.add("group", groupFilter);

        formBody = formBuilder.build();

        Request.Builder notesRequestBuilder = new Request.Builder();
        notesRequestBuilder.url(Api.getURLForApi("world_tag_notes"));
        notesRequestBuilder.post(formBody);
        request = notesRequestBuilder.build();

        Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
        HttpResponseCallback callback = new HttpResponseCallback<String>(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                if (c_2.isNullOrEmpty(result)) {
                    return;
                }

                try {
                    Type type = new TypeToken<JSONResult<List<WorldNote>>>() {}.getType();
                    Gson gson1 = new Gson();
                    JSONResult jsonResult1 = gson1.fromJson(result, type);

                    // A non-zero code or a null result leaves the list as it is and does not call
                    // onRefreshComplete.
                    if (jsonResult1 != null && jsonResult1.code == 0) {
                        // First page: drops the old notes, and the follow state is refreshed only
                        // on this page.
                        if (c_2.isNullOrEmpty(lastPostTime)) {
                            worldNotes.clear();

                            if (jsonResult1.info != null) {
                                // Goes through Double because the value may arrive as a number
                                // such as 1.0. For example "1.0" parses to 1.0, which casts to 1.
                                followedCount = (jsonResult1.info.get("followed") == null) ? 0 : (int) Double.parseDouble(jsonResult1.info.get("followed").toString());
                                updateFollowText(ItemActivity.this);
                            }
                        }

                        if (jsonResult1.data != null) {
                            List notes = (List) jsonResult1.data;
                            if (!notes.isEmpty()) {
                                // The cursor advances to the last note of this page. An empty page
                                // leaves it unchanged, so the next load asks for the same point
                                // again.
                                lastPostTime = ((WorldNote) notes.get(notes.size() - 1)).post_time;
                            }
                            worldNotes.addAll((Collection<? extends WorldNote>) jsonResult1.data);
                        }

                        worldNoteAdapter.notifyDataSetChanged();
                        pullToRefreshListView.onRefreshComplete();
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        });

        call.enqueue(callback);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: back, follow toggle, open filter popup, and tv_sort inside the
        // popup, which applies the filters.
        switch (v.getId()) {
            case R.id.btn_left_top:
                ItemActivity.this.finish();
                break;
            case R.id.tv_header_right:
                if (user != null && !c_2.isNullOrEmpty(user.getUser_id())) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("user_id", user.getUser_id());
                    formBuilder.add("access_token", user.getAccess_token());
                    formBuilder.add("tag_name", tagName);
                    // Sends "0" when currently followed and "1" otherwise, so each click requests
                    // the opposite state.
                    formBuilder.add("flag", followedCount > 0 ? "0" : "1");

                    formBody = formBuilder.build();

                    Request.Builder builder = new Request.Builder();
                    builder.url(Api.getURLForApi("world_tag_follow"));
                    builder.post(formBody);

                    request = builder.build();

                    Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                    HttpResponseCallback callback = new HttpResponseCallback<String>(new ResultCallback<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            if (c_2.isNullOrEmpty(result)) {
                                return;
                            }

                            JSONResult jsonResult = JSONCommonResult.fromJsonString(result);

                            if(jsonResult == null || jsonResult.code != 0) return;

                            // Flips only after the server reports code 0, so a failed call leaves
                            // the label unchanged. Any positive count becomes 0.
                            followedCount = (followedCount > 0) ? 0 : 1;
                            updateFollowText(ItemActivity.this);
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                        }
                    });

                    call.enqueue(callback);
                }
                break;
            case R.id.tv_header_right2:
                View contentView = getLayoutInflater().inflate(R.layout.popup_item_filter, null);
                filterPopup = new PopupWindow(contentView);
                // Height is 1.5 times the width in integer arithmetic; for example a width of 1000
                // gives a height of 1500.
                filterPopup.setWidth(OneTimerApplication.screenWidth - c_2.dpToPx( this, 32.0f));
                filterPopup.setHeight((OneTimerApplication.screenWidth - c_2.dpToPx( this, 32.0f)) * 15/10);
                filterPopup.setFocusable(true);
                // A new popup and adapter are built on every click. The checked lists are fields
                // of the activity, so earlier choices still show.
                filterPopup.setOnDismissListener(new ItemActivityDismissListener(this));

                sortTextView = contentView.findViewById(R.id.tv_sort);
                filterListView = contentView.findViewById(R.id.lv_filter);
                sortTextView.setOnClickListener(this);

                genderTextView = contentView.findViewById(R.id.tv_gender);
                genderTextView.getPaint().setFakeBoldText(true);

                sortTextView.getPaint().setFakeBoldText(true);

                filterAdapter = new FilterAdapter(this);
                filterListView.setAdapter(filterAdapter);

                if (filterPopup != null && !filterPopup.isShowing()) {
                    filterPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
                    ComMethod.backgroundAlpha(0.2f, getWindow());
                }
                break;
            // Applies the popup: dismisses it, rebuilds the three filter values from the checked
            // lists, resets paging and reloads the current tab.
            case R.id.tv_sort:
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
                groupFilter = "";
                // Starts at 1 so "all" is never sent. With indices 2 and 4 checked, groupFilter
                // becomes "2,4".
                for (int i = 1; i < ageChecked.size(); i++) {
                    if(ageChecked.get(i)) {
                        if(!c_2.isNullOrEmpty(groupFilter)) groupFilter = groupFilter + ",";
                        groupFilter += i;
                    }
                }

                genderFilter = "";
                // Takes the first checked non-zero index: 1 gives "F" and any later one gives "M".
                // If only index 0 is checked, the filter stays empty.
                for (int i = 1; i < genderChecked.size(); i++) {
                    if(genderChecked.get(i)) {
                        genderFilter = (i==1) ? "F" : "M";
                        break;
                    }
                }

                order = 0;
                // Picks the first checked index; 0 if none is checked.
                for (int i = 0; i < sortChecked.size(); i++) {
                    if (sortChecked.get(i)) {
                        order = i;
                        break;
                    }
                }

                // Clears the cursor so the reload replaces the list with the newly filtered first
                // page.
                lastPostTime = "";
                loadNotes(type);
                break;
        }
    }

    /**
     * Static and handed the activity, so the anonymous callbacks can call it with
     * ItemActivity.this.
     */
    static void updateFollowText(ItemActivity activity) {
        if(activity.followedCount > 0)
            activity.followView.setText(R.string.tag_following);
        else
            activity.followView.setText(R.string.tag_follow);
    }

    /**
     * Lays out one flat list: a header row, then the options for sort, gender and age in turn.
     * With the current arrays the rows are header 0, sort 1–2, header 3, gender 4–6, header 7 and
     * age 8–15.
     */
    private class FilterAdapter extends BaseAdapter {

        private Context context;
        private FilterClickListener currentListener;

        /**
         * sortCount is the number of section headers (three titles). distanceCount is the number
         * of sort options.
         */
        private int sortCount = sortTitles.length;
        private int distanceCount = sortOptions.length;
        private int genderCount = genderOptions.length;
        private int ageCount = ageOptions.length;

        /**
         * Shared scratch value set during each item bind. Each FilterClickListener copies it when
         * created, so reading the field later gives only the last bound row.
         */
        private int selectedIndex = 0;

        public FilterAdapter(Context ctx) {
            context = ctx;

            // Fills each checked list and its null button slots only on the first adapter. Later
            // popups reuse the stored choices.
            if (sortChecked != null && sortChecked.size() == 0) {
                for (int i = 0; i < distanceCount; i++) {
                    if (i == 0) {
                        sortChecked.add(true);
                    } else {
                        sortChecked.add(false);
                    }
                    sortRadioButtons.add(null);
                }
            }

            if (genderChecked != null && genderChecked.size() == 0) {
                for (int i = 0; i < genderCount; i++) {
                    if (i == 0) {
                        genderChecked.add(true);
                    } else {
                        genderChecked.add(false);
                    }
                    genderRadioButtons.add(null);
                }
            }

            if (ageChecked != null && ageChecked.size() == 0) {
                for (int i = 0; i < ageCount; i++) {
                    if (i == 0) {
                        ageChecked.add(true);
                    } else {
                        ageChecked.add(false);
                    }
                    ageRadioButtons.add(null);
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Header rows are 0, distanceCount + 1 and distanceCount + genderCount + 2, which is
            // one past the end of each earlier section.
            if (position == 0 || position == distanceCount + 1 || position == distanceCount + genderCount + 2)
                return 1;

            return 0;
        }

        @Override
        public int getCount() {
            // Headers plus all options; 3 + 2 + 3 + 8 = 16 rows with the current arrays.
            return sortCount + distanceCount + genderCount + ageCount;
        }

        @Override
        public Object getItem(int i) {
            // Rows carry no item object; getView reads the option arrays and checked lists
            // directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int viewType = getItemViewType(i);
            if (viewType == 1) {
                HeaderHolder headerHolder;

                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.component_filter_item_days, viewGroup, false);
                    headerHolder = new HeaderHolder(view);
                    view.setTag(headerHolder);
                } else {
                    headerHolder = (HeaderHolder) view.getTag();
                }

                // Turns a header position into an index into sortTitles; position 0 falls through
                // to section 0.
                int section = 0;
                if (i > 0 && i == distanceCount + 1) section = 1;
                else if (i > 0 && i == distanceCount + genderCount + 2) section = 2;

                headerHolder.titleView.setText(sortTitles[section]);
            } else {
                ItemHolder itemHolder;

                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.component_filter_popup_item, viewGroup, false);
                    itemHolder = new ItemHolder(view);
                    view.setTag(itemHolder);
                } else {
                    itemHolder = (ItemHolder) view.getTag();
                }

                // Subtracts the headers before each section to get the option index. For example
                // row 5 gives 5 - 2 - 2 = 1 in genderOptions, and row 9 gives 9 - 3 - 2 - 3 = 1 in
                // ageOptions.
                if (i < distanceCount+1) {
                    selectedIndex = i - 1;
                    itemHolder.titleView.setText(sortOptions[selectedIndex]);
                    itemHolder.radioButton.setChecked(sortChecked.get(selectedIndex));
                    // The tag marks which section the button is bound to (0 sort, 1 gender, 2
                    // age); FilterClickListener switches on it.
                    itemHolder.radioButton.setTag(0);

                    sortRadioButtons.set(selectedIndex, itemHolder.radioButton);
                } else if(i < distanceCount+genderCount+2) {
                    selectedIndex = i-2 - distanceCount;
                    itemHolder.titleView.setText(genderOptions[selectedIndex]);
                    itemHolder.radioButton.setChecked(genderChecked.get(selectedIndex));
                    itemHolder.radioButton.setTag(1);

                    genderRadioButtons.set(selectedIndex, itemHolder.radioButton);
                } else if(i < getCount()) {
                    selectedIndex = i-3 - distanceCount - genderCount;
                    itemHolder.titleView.setText(ageOptions[selectedIndex]);
                    itemHolder.radioButton.setChecked(ageChecked.get(selectedIndex));
                    itemHolder.radioButton.setTag(2);

                    ageRadioButtons.set(selectedIndex, itemHolder.radioButton);
                }

                // The row and its radio button share one listener, so a click on either acts the
                // same way.
                view.setOnClickListener(currentListener = new FilterClickListener(i, itemHolder, selectedIndex));
                itemHolder.radioButton.setOnClickListener(currentListener);
            }

            return view;
        }

        private class HeaderHolder {
            private TextView titleView;

            public HeaderHolder(View v) {
                titleView = v.findViewById(R.id.tv_item_title);
            }
        }

        private class ItemHolder {
            private TextView titleView;
            private RadioButton radioButton;

            public ItemHolder(View v) {
                titleView = v.findViewById(R.id.tv_item_name);
                radioButton = v.findViewById(R.id.rb_item);
            }
        }

        /**
         * Updates the checked flags of the clicked row's section, then calls notifyDataSetChanged
         * so the radio buttons redraw from the lists.
         */
        private class FilterClickListener implements View.OnClickListener {

            private ItemHolder holder;
            private int position;

            /**
             * The row position i is not kept; only the option index within its section is stored.
             */
            public FilterClickListener(int i, ItemHolder ih, int index) {
                holder = ih;
                position = index;
            }

            @Override
            public void onClick(View v) {
                // Read at click time from the holder's button, so it reflects the section that
                // button was last bound to.
                int tag = (int) holder.radioButton.getTag();
                switch(tag) {
                    case 0:
                        for (int i=0;i<sortRadioButtons.size();i++) {
                            // A recycled row's button can be stored in more than one section's
                            // list. Only entries whose tag still matches this section are updated.
                            if(sortRadioButtons.get(i) != null && (int) sortRadioButtons.get(i).getTag() == tag) {
                                if(position == i) {
                                    sortChecked.set(i, true);

                                    // sorting by distance needs the current location
                                    if(i==1) {
                                        // Below API 23, location is requested directly with no
                                        // runtime check.
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            if (!ComMethod.CheckPerssion(Manifest.permission.ACCESS_FINE_LOCATION, context) && !ComMethod.CheckPerssion(Manifest.permission.ACCESS_COARSE_LOCATION, context)) {
                                                ItemActivity.this.requestLocation();
                                            } else if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                                ComMethod.setAlert(ItemActivity.this, getString(R.string.permission_location), R.color.alert_cancel);
                                            } else {
                                                // After an earlier refusal recorded in prefs, only
                                                // an alert is shown; no new permission request is
                                                // made.
                                                if(locationDenied) {
                                                    ComMethod.setAlert(ItemActivity.this, getString(R.string.permission_location), R.color.alert_cancel);
                                                } else {
                                                    // Request code 30 is matched in
                                                    // onRequestPermissionsResult, which calls
                                                    // requestLocation on a grant.
                                                    ActivityCompat.requestPermissions(ItemActivity.this, new String[]{
                                                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                                                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                                                    }, 30);
                                                }
                                            }
                                        } else {
                                            ItemActivity.this.requestLocation();
                                        }
                                    }
                                } else {
                                    sortChecked.set(i, false);
                                }
                            }
                        }
                        filterAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        for (int i=0;i<genderRadioButtons.size();i++) {
                            if(genderRadioButtons.get(i) != null && (int) genderRadioButtons.get(i).getTag() == tag) {
                                if(position == i) {
                                    genderChecked.set(i, true);
                                } else {
                                    genderChecked.set(i, false);
                                }
                            }
                        }
                        filterAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        for (int i=0;i<ageRadioButtons.size();i++) {
                            if(ageRadioButtons.get(i) != null && (int) ageRadioButtons.get(i).getTag() == tag) {
                                // Choosing index 0 ("all") checks it alone and clears the other
                                // age entries reached by the loop.
                                if(position == 0) {
                                    // choosing "all" clears the other age groups
                                    if(position == i) {
                                        ageChecked.set(i, true);
                                    } else {
                                        ageChecked.set(i, false);
                                    }
                                } else {
                                    // A non-zero age option toggles on each click, so several ages
                                    // can be checked at once.
                                    if(position == i) {
                                        if(ageChecked.get(i) != null) {
                                            if(!ageChecked.get(i)) {
                                                ageChecked.set(i, true);
                                            } else {
                                                ageChecked.set(i, false);
                                            }
                                        } else {
                                            ageChecked.set(i, true);
                                        }
                                    }

                                    // Any specific age choice unchecks "all".
                                    ageChecked.set(0, false);
                                }
                            }
                        }
                        filterAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    /**
     * Finds the note whose nid matches the extra and copies the extra's pt_data onto it in place.
     * The loop does not stop at a match, so every note with that nid is updated.
     */
    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (c_2.isNullOrEmpty(action)) return;

        switch (action) {
            case "action_note_update_map":
                String nid = intent.getStringExtra("nid");
                String pt_data = intent.getStringExtra("pt_data");
                // Nothing to update before the first page has loaded.
                if(worldNotes == null || worldNotes.size() <= 0) break;
                for(int i=0;i<worldNotes.size();i++) {
                    WorldNote worldNote = worldNotes.get(i);
                    if(!c_2.isNullOrEmpty(nid) && worldNote.nid.equals(nid)) {
                        worldNote.pt_data = pt_data;
                        worldNoteAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 3 hands control back to the world-note adapter's location popup once a location
        // permission is granted.
        if(requestCode == 3) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    worldNoteAdapter.reopenLocationPopup();
                    break;
                }
            }
        } else if(requestCode == 30) {
            // Only the first entry's result is checked, which is the fine-location permission in
            // the request made with code 30.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            } else {
                // Persists the refusal. locationDenied picks it up only in a later onCreate.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("flag", true);
                editor.apply();

                ComMethod.setAlert(ItemActivity.this, getString(R.string.permission_location), R.color.alert_cancel);
            }
        }
    }

    /**
     * Prefers GPS, then network, among the enabled providers; if neither is enabled it returns and
     * the coordinates stay as they were.
     */
    @SuppressLint("MissingPermission")
    private void requestLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> providerList = locationManager.getProviders(true);
        if(providerList.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if(providerList.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }

        // Seeds the coordinates from the last fix straight away; the update request only delivers
        // later fixes.
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
            latitude = (float) location.getLatitude();
            longitude = (float) location.getLongitude();
        }

        // Asks for fixes at most every 5000 ms or after 1 m of movement. The new values are used
        // only by the next loadNotes call.
        locationManager.requestLocationUpdates(locationProvider, 5000, 1, locationListener);
    }

    /**
     * Only onLocationChanged acts; it overwrites the coordinates that loadNotes reads when it
     * builds its request.
     */
    LocationListener locationListener = new LocationListener(){

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) { }

        @Override
        public void onProviderEnabled(String s) { }

        @Override
        public void onProviderDisabled(String s) { }

        @Override
        public void onLocationChanged(Location location) {
            // Update the coordinates.
            latitude = (float) location.getLatitude();
            longitude = (float) location.getLongitude();
        }
    };
}
