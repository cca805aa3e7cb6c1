/*
 * Lets the user pick a place on a map and attach it to a note. Each time the camera settles with
 * no search text, the map center is reverse-geocoded and the nearby POIs fill the list below the
 * map. Keyword searches go through one of two paths: searchNearbyPois uses AMap PoiSearch for
 * domestic places, and requestAbroadPois asks the app server for places abroad. The adapter shows
 * whichever list searchMode selects, and the selection is held in selectedPoiId or
 * selectedAbroadIndex. On confirm, the chosen place is serialized to JSON, written to the local
 * note row, posted to the server when a user is logged in, and broadcast locally. The map is only
 * set up after location permission is available.
 */
package com.zalnera.onetimer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Statics;
import com.zalnera.onetimer.model.AbroadPoi;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.MapAddress;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.TabEntity;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.RequestCallback;
import com.zalnera.onetimer.utils.RequestListener;
import com.zalnera.onetimer.utils.ViewAnimUtil;
import com.zalnera.onetimer.views.MarkerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The activity is its own PoiSearch listener and its own click listener for the back, confirm,
 * title, cancel and locate views, so onPoiSearched and onClick below receive those events.
 */
public class MapClockInActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, View.OnClickListener {

    private TextView backButton, cancelButton, confirmButton;
    AMap aMap;
    private MapView mapView;
    CommonTabLayout tabLayout;
    private MyLocationStyle locationStyle;
    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;
    private ImageView locateButton;
    /**
     * myLatitude and myLongitude hold the last successful fix and stay 0.0 until the first fix
     * arrives. targetLatitude and targetLongitude hold the map center last sent for reverse
     * geocoding.
     */
    private double myLatitude, myLongitude, targetLatitude, targetLongitude;
    ListView listView;
    TextView emptyView;
    PoiAdapter adapter;
    ImageView clearButton;
    EditText searchEdit;
    /**
     * Current search text. It is re-read from searchEdit in the camera callback and in the cancel
     * and clear cases, and it is the query string for both searchNearbyPois and requestAbroadPois.
     */
    String keyword = "";
    private SharedPreferences prefs;
    /**
     * Mirrors the "flag" preference, which becomes true once a location permission request was
     * refused. Later launches then show an alert instead of asking again.
     */
    private boolean permissionAsked;
    /**
     * Set only by the location listener, for fixes whose locationType is 5. searchNearbyPois
     * restricts the domestic search to this city code.
     */
    private String cityCode = "";
    /**
     * Id of the highlighted domestic POI. It is set to the first result of each reverse geocode or
     * keyword search, and it is matched by id in the adapter, in cancel/clear and on confirm.
     */
    String selectedPoiId = "";
    /**
     * Domestic result list shared by the adapter, the recentering in cancel/clear and the confirm
     * step. Reverse-geocode results and keyword results each replace it whole.
     */
    List<PoiItem> poiItems;
    TextView hintView;
    MarkerOptions markerOptions;
    private String addressJson = "";
    /**
     * rowId and noteId come from the "rowid" and "nid" intent extras and decide which local note
     * row receives the address. rowId wins when both are present.
     */
    private String rowId;
    private String noteId;
    private RelativeLayout mapContainer, searchLayout, titleLayout;
    MarkerView centerMarker;
    /**
     * The camera callback resets skipRegeocode to false after every keyword-free, unsuppressed
     * move, so setting it skips exactly one lookup. suppressCameraChange makes the callback skip
     * lookup and keyword handling and only post an AdapterRefreshTask.
     */
    boolean skipRegeocode = false, enabled = true, suppressCameraChange = false;
    private GeocodeSearch geocodeSearch;
    private RegeocodeQuery regeocodeQuery;
    private LatLonPoint centerPoint;
    private User currentUser;

    private String[] tabTitles = {"国内", "境外"};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Overwritten by every outgoing call (confirm sync and abroad search), so these fields hold
     * only the latest request.
     */
    private RequestBody formBody;
    private Request request;

    int searchMode = 0; // 0-国内 1-境外
    /**
     * Abroad results, read by the adapter and by confirm when searchMode is 1.
     */
    List<AbroadPoi> abroadPois = new ArrayList<>();
    /**
     * Index of the highlighted abroad entry; confirm stores this entry. It starts at the first
     * entry.
     */
    int selectedAbroadIndex = 0;
    /**
     * city, province and district are copied from the location extras together with cityCode. They
     * are stored only in domestic picks.
     */
    private String city;
    private String province;
    private String district;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_clock_in);
        mapView = (MapView) findViewById(R.id.mapView);
        centerMarker = (MarkerView) findViewById(R.id.markerView);
        // MapView must get onCreate with the saved state before the map is used. Its other
        // lifecycle calls are forwarded from onResume, onPause, onSaveInstanceState and onDestroy
        // below.
        mapView.onCreate(savedInstanceState);
        geocodeSearch = new GeocodeSearch(this);

        prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        permissionAsked = prefs.getBoolean("flag", false);
        // Runtime permission handling applies only from API 23. Below that, the map is set up at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When ComMethod.CheckPerssion returns false for both location permissions, the map is
            // set up immediately. Otherwise the branches below choose between an alert and a
            // system request.
            if(!ComMethod.CheckPerssion(Manifest.permission.ACCESS_FINE_LOCATION, this)
                    && !ComMethod.CheckPerssion(Manifest.permission.ACCESS_COARSE_LOCATION, this)) {
                initMap();
            } else {
                // If a rationale is due for both permissions, or the stored flag records an
                // earlier refusal, only an explanatory alert is shown and aMap stays unset.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                        && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ComMethod.setAlert(MapClockInActivity.this, getString(R.string.permission_location_common), R.color.title_gray);
                } else {
                    if(permissionAsked) {
                        ComMethod.setAlert(MapClockInActivity.this, getString(R.string.permission_location_common), R.color.title_gray);
                    } else {
                        // Request code 3 is matched in onRequestPermissionsResult, which calls
                        // initMap only when both permissions are granted.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
                    }
                }
            }

        } else {
            initMap();
        }
        Intent intent = getIntent();
        rowId = intent.getStringExtra("rowid");
        noteId = intent.getStringExtra("nid");
        // One tab entity per title, in array order, handed to tabLayout.setTabData below.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }
        currentUser = User.getCurrentUser();

        backButton = (TextView) findViewById(R.id.back_text_view);
        confirmButton = (TextView) findViewById(R.id.right_text_view);
        listView = (ListView) findViewById(R.id.list_view);
        clearButton = (ImageView) findViewById(R.id.clear_button);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        cancelButton = (TextView) findViewById(R.id.cancel_button);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        searchEdit = (EditText) findViewById(R.id.search_edit_text);
        locateButton = (ImageView) findViewById(R.id.my_location_button);
        mapContainer = (RelativeLayout) findViewById(R.id.map_container);
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mapContainer.getLayoutParams();
        // The map starts at half the screen height, and animateMapLayout switches between a half
        // and a third. For example, a 1920 px screen gives 960 px here.
        containerParams.height = OneTimerApplication.screenHeight / 2;
        ViewGroup.LayoutParams mapParams = mapView.getLayoutParams();
        // MapView and its container get the same height so the map fills the container exactly.
        mapParams.height = containerParams.height;
        mapView.setLayoutParams(mapParams);
        mapContainer.setLayoutParams(containerParams);
        hintView = (TextView) findViewById(R.id.hint_text_view);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);
        // onCreate gives the clear button no listener, and the cancel and clear cases remove it
        // again. It must therefore be set each time the button is shown.
        clearButton.setVisibility(View.GONE);
        emptyView = (TextView) findViewById(R.id.empty_text_view);

        tabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabData(tabEntities);
        // Tab, scroll, key, focus and item-click handling live in separate listener classes that
        // receive this activity.
        tabLayout.setOnTabSelectListener(new TabSelectListener(this));

        adapter = new PoiAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ListScrollListener(this));
        searchEdit.setOnKeyListener(new SearchKeyListener(this));
        searchEdit.setOnFocusChangeListener(new SearchFocusListener(this));
        listView.setOnItemClickListener(new PoiItemClickListener(this));
    }

    /**
     * Configures the map once location may be used. It turns off zoom controls, shows the location
     * dot with a 2000 ms update interval and LOCATION_TYPE_LOCATE, and uses the normal map type.
     * It also wires location fixes into the my* and city fields, and settled camera moves into
     * reverse geocoding.
     */
    private void initMap() {
        // getMap runs only the first time, so a repeated initMap reuses the same AMap.
        if(aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        locationStyle = new MyLocationStyle();
        locationStyle.showMyLocation(true);
        locationStyle.interval(2000);
        locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        aMap.setMyLocationStyle(locationStyle);
        // Enabling my-location is what makes the map deliver fixes to the
        // OnMyLocationChangeListener below.
        aMap.setMyLocationEnabled(true);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Only the zoom is set once tiles load; the centering comes from the location
                // style.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            }
        });
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Only fixes whose "errorInfo" extra equals "success" update the coordinates. The
                // city fields are further limited to fixes whose "locationType" extra parses to 5,
                // so other fixes keep the last stored city.
                Bundle b = location.getExtras();
                if(b.get("errorInfo").equals("success")) {
                    myLatitude = location.getLatitude();
                    myLongitude = location.getLongitude();
                    if(Double.parseDouble(b.get("locationType").toString()) == 5) {
                        cityCode = b.getString("citycode");
                        city = location.getExtras().getString("City");
                        province = location.getExtras().getString("Province");
                        district = location.getExtras().getString("District");
                    }
                }
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The work runs in onCameraChangeFinish, once per settled move, rather than on
                // every intermediate frame.
                if(!suppressCameraChange) {
                    // An empty keyword means the user is browsing. The center marker is shown, and
                    // unless skipped, the new center is reverse-geocoded to refill the list.
                    keyword = searchEdit.getText() == null ? "" : searchEdit.getText().toString();
                    if (Statics.emptyString(keyword)) {
                        centerMarker.setVisibility(View.VISIBLE);
                        if (cameraPosition != null && cameraPosition.target != null && !skipRegeocode) {
                            centerMarker.transactionAnimWithMarker();
                            targetLatitude = cameraPosition.target.latitude;
                            targetLongitude = cameraPosition.target.longitude;
                            centerPoint = new LatLonPoint(targetLatitude, targetLongitude);
                            // Searches within a 200 m radius of the center in AMap coordinates.
                            // Extensions "all" asks for nearby POIs along with the address, and
                            // those POIs fill the list.
                            regeocodeQuery = new RegeocodeQuery(centerPoint, 200, GeocodeSearch.AMAP);
                            regeocodeQuery.setExtensions("all");
                            // A fresh listener is set before every query. Each one behaves the
                            // same, storing its results in the shared poiItems.
                            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                                @Override
                                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                    // Only result code 1000 is handled. Any other code leaves the
                                    // list and selection unchanged.
                                    if(i == 1000) {
                                        RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                                        if(address != null && address.getFormatAddress() != null) {
                                            // The returned POIs replace the list and the first
                                            // becomes selected. The list refresh is routed through
                                            // handler instead of notifying the adapter here.
                                            if(address.getPois() != null && address.getPois().size() > 0) {
                                                poiItems = address.getPois();
                                                if(poiItems.size() > 0) {
                                                    selectedPoiId = poiItems.get(0).getPoiId();
                                                }
                                                Message message = handler.obtainMessage();
                                                message.arg1 = 1;
                                                handler.sendMessage(message);
                                            } else {
                                                // With no POIs around the center, the camera jumps
                                                // back to the last fix. That fires this callback
                                                // again and geocodes around the user's own position.
                                                aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(myLatitude, myLongitude)));
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {}
                            });
                            geocodeSearch.getFromLocationAsyn(regeocodeQuery);
                        }
                        // Cleared after every keyword-free move, so a set skip flag covers just
                        // one move.
                        skipRegeocode = false;
                    } else {
                        // With a keyword typed, no geocoding happens. If markers are on screen, an
                        // AdapterRefreshTask is posted to the current looper and runs after this
                        // callback returns; otherwise only the center marker is shown again.
                        if(aMap.getMapScreenMarkers() != null && aMap.getMapScreenMarkers().size() > 0) {
                            new Handler(Looper.myLooper()).post(new AdapterRefreshTask(MapClockInActivity.this));
                        } else {
                            centerMarker.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    new Handler(Looper.myLooper()).post(new AdapterRefreshTask(MapClockInActivity.this));
                }
            }
        });
    }

    /**
     * Created during field initialisation, on the looper of the thread that constructs the
     * activity. Every message refreshes the list, whatever its arg1.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Reads the list selected by searchMode, and getCount returns 0 while that list is null.
     */
    class PoiAdapter extends BaseAdapter {
        private Context context = MapClockInActivity.this;
        private PoiItem item;

        @Override
        public int getCount() {
            return searchMode == 1 ? (abroadPois != null ? abroadPois.size() : 0) : (poiItems != null ? poiItems.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row recycling: a row is inflated and tagged with a new ViewHolder only when no
            // convertView is offered. Otherwise the tagged holder is reused.
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_poi_layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Abroad rows are highlighted when their position equals selectedAbroadIndex. Their
            // coordinates come from the "lat" and "lng" entries of the location map.
            if (searchMode == 1) {
                AbroadPoi pi = abroadPois.get(position);
                if (position == selectedAbroadIndex) {
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.fg_theme_color));
                    holder.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.fg_theme_color));
                } else {
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.item_title_color));
                    holder.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.item_subtitle_color));
                }
                holder.titleView.setText(pi.name);
                // Straight-line distance in meters between the last fix and the POI.
                float d = AMapUtils.calculateLineDistance(new LatLng(myLatitude, myLongitude),
                        new LatLng(pi.location.get("lat"),pi.location.get("lng")));
                // Below 1000 m the distance is shown in meters with one decimal, otherwise in
                // kilometers. For example, 850.4 gives "850.4m" and 2345 gives 2345/1000 =
                // "2.3km". Formatting uses the default locale.
                String dis = d < 1000 ? (String.format("%.1f", d) + "m") : (String.format("%.1f", d / 1000) + "km");
                holder.subtitleView.setText(Statics.emptyString(dis) ? pi.address : dis + " | " + pi.address);
                return convertView;
            }
            // Domestic rows are highlighted when their POI id equals selectedPoiId. The shared
            // item field is overwritten on every call.
            item = poiItems.get(position);
            if(!Statics.emptyString(selectedPoiId) && item.getPoiId().equals(selectedPoiId)) {
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.fg_theme_color));
                holder.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.fg_theme_color));
            } else {
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.item_title_color));
                holder.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.item_subtitle_color));
            }
            holder.titleView.setText(item.getTitle());
            double lat = item.getLatLonPoint().getLatitude();
            double lng = item.getLatLonPoint().getLongitude();
            float d = AMapUtils.calculateLineDistance(new LatLng(myLatitude, myLongitude), new LatLng(lat, lng));
            // Same meter/kilometer rule as the abroad branch. The subtitle reads "distance |
            // snippet".
            String dis = d < 1000 ? (String.format("%.1f", d) + "m") : (String.format("%.1f", d / 1000) + "km");
            holder.subtitleView.setText(Statics.emptyString(dis) ? item.getSnippet() : dis + " | " + item.getSnippet());
            return convertView;
        }

        private class ViewHolder {
            private TextView titleView, subtitleView, distanceView;
            public ViewHolder(View v) {
                titleView = (TextView) v.findViewById(R.id.poi_title_text_view);
                subtitleView = (TextView) v.findViewById(R.id.poi_subtitle_text_view);
                distanceView = (TextView) v.findViewById(R.id.distance_text_view);
            }
        }
    }

    /**
     * Type 1 shrinks the map from half to a third of the screen height, and any other value grows
     * it back. mapView and mapContainer animate together so they keep the same height; for
     * example, on 1920 px the change is between 960 and 640.
     */
    final void animateMapLayout(int type) {
        if (type == 1) {
            ViewAnimUtil.animateHeight(this.mapView, OneTimerApplication.screenHeight / 2, OneTimerApplication.screenHeight / 3, true, 0L);
            ViewAnimUtil.animateHeight(this.mapContainer, OneTimerApplication.screenHeight / 2, OneTimerApplication.screenHeight / 3, true, 0L);
        } else {
            ViewAnimUtil.animateHeight(this.mapView, OneTimerApplication.screenHeight / 3, OneTimerApplication.screenHeight / 2, true, 0L);
            ViewAnimUtil.animateHeight(this.mapContainer, OneTimerApplication.screenHeight / 3, OneTimerApplication.screenHeight / 2, true, 0L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the map is only set up once location permission was granted
        if (aMap != null) {
            aMap.clear();
        }
        // Runs even when the map was never set up, because the MapView itself was created in
        // onCreate.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Receives the keyword search started by searchNearbyPois.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if(rCode == 1000) {
            if(poiResult != null && poiResult.getQuery() != null) {
                // Replies whose query is not the current poiQuery are dropped, so an older
                // keyword's results cannot overwrite a newer list.
                if(poiResult.getQuery().equals(poiQuery)) {
                    poiItems = poiResult.getPois();
                    if(poiItems.size() > 0) {
                        selectedPoiId = poiItems.get(0).getPoiId();
                        LatLonPoint point = poiItems.get(0).getLatLonPoint();
                        // Moves to the first result; changeLatLng keeps the zoom. The camera
                        // callback that follows sees the non-empty keyword and does not geocode.
                        if (aMap != null) {
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(point.getLatitude(), point.getLongitude())));
                        }
                        markerOptions = new MarkerOptions();
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        // The marker icon is decoded at 28 x 46 dp converted by ComMethod.d2p. The
                        // marker is added only after the asynchronous load, and not at all if the
                        // bitmap comes back null.
                        int w = ComMethod.d2p(this, 28);
                        int h = ComMethod.d2p(this, 46);
                        imageLoader.loadImage("drawable://2131099919", new ImageSize(w, h), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if(loadedImage != null && aMap != null) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(loadedImage));
                                    markerOptions.position(new LatLng(point.getLatitude(), point.getLongitude()));
                                    aMap.addMarker(markerOptions);
                                }
                            }
                        });
                        // Scrolls to the top so the selected first result is visible.
                        listView.smoothScrollToPosition(0);
                    }
                    // Refreshes even for an empty result, so the list then shows no rows.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes without saving anything.
            case R.id.back_text_view:
                finish();
                break;
            // Leaves search mode: hides the search bar, clears the keyboard, keyword and text,
            // removes all map markers and re-enables the camera callback.
            case R.id.cancel_button:
                searchLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                ComMethod.hideSoftKeyBord(this, searchEdit);
                keyword = "";
                searchEdit.setText("");
                if (aMap != null) {
                    aMap.clear();
                }
                suppressCameraChange = false;
                // Recenters on the selected POI when the list holds it. With no results, it
                // recenters on the last fix when the search field is empty.
                if (poiItems != null && poiItems.size() > 0) {
                    for (int i = 0; i < poiItems.size(); i++) {
                        PoiItem item = poiItems.get(i);
                        if (aMap != null && !Statics.emptyString(selectedPoiId) && item.getPoiId().equals(selectedPoiId)) {
                            LatLonPoint point = poiItems.get(i).getLatLonPoint();
                            aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(point.getLatitude(), point.getLongitude())));
                            break;
                        }
                    }
                } else {
                    keyword = searchEdit.getText() == null ? "" : searchEdit.getText().toString();
                    if (aMap != null && Statics.emptyString(keyword)) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(myLatitude, myLongitude)));
                    }
                }
                // When the clear button is showing, it is hidden and unbound, and the map is
                // animated back to half the screen height.
                if (clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.GONE);
                    clearButton.setOnClickListener(null);
                    animateMapLayout(0);
                    break;
                }
                break;
            // Swaps the title for the search bar. Focusability must be enabled first, because
            // requestFocus has no effect on a view that cannot take focus; then the keyboard is
            // opened for the field.
            case R.id.title_layout:
                titleLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchEdit, 0);
                break;
            // Re-enables the camera callback, hides the keyboard, and hides and unbinds the clear
            // button. The tab bar and empty view are hidden only when the text is empty.
            case R.id.clear_button:
                suppressCameraChange = false;
                ComMethod.hideSoftKeyBord(this, searchEdit);
                clearButton.setVisibility(View.GONE);
                clearButton.setOnClickListener(null);
                String text = searchEdit.getText() == null ? "" : searchEdit.getText().toString();
                if(Statics.emptyString(text)) {
                    tabLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
                // Recenters as cancel does: on the selected POI when there are results, otherwise
                // on the last fix if the text is empty.
                if(poiItems == null || poiItems.size() <= 0) {
                    keyword = text;
                    if(aMap != null && Statics.emptyString(keyword)) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(myLatitude, myLongitude)));
                    }
                } else {
                    for (int i = 0; i < poiItems.size(); i++) {
                        PoiItem item = poiItems.get(i);
                        if (aMap != null && !Statics.emptyString(selectedPoiId) && item.getPoiId().equals(selectedPoiId)) {
                            LatLonPoint point = poiItems.get(i).getLatLonPoint();
                            aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(point.getLatitude(), point.getLongitude())));
                            break;
                        }
                    }
                }
                // The map height is always restored to half the screen here.
                animateMapLayout(0);
                break;
            case R.id.my_location_button:
                // changeLatLng keeps the zoom. The settled move then reverse-geocodes around the
                // user's position when no keyword is typed.
                if (aMap != null) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLatitude, myLongitude)));
                }
                break;
            // Confirm stores the highlighted place for the note and closes the screen.
            case R.id.right_text_view:
                if (searchMode == 0) {
                    // The domestic pick is found by id. Its title, snippet and coordinates, plus
                    // district, city and province from the last fix, form a MapAddress of type 1,
                    // which Gson serializes.
                    if (!Statics.emptyString(selectedPoiId) && poiItems != null && poiItems.size() > 0) {
                        for (int i = 0; i < poiItems.size(); i++) {
                            PoiItem poi = poiItems.get(i);
                            if (poi.getPoiId().equals(selectedPoiId)) {
                                MapAddress address = new MapAddress();
                                address.district = district;
                                address.name = poi.getTitle();
                                address.address = poi.getSnippet();
                                address.city = city;
                                address.province = province;
                                address.lat = "" + poi.getLatLonPoint().getLatitude();
                                address.lng = "" + poi.getLatLonPoint().getLongitude();
                                address.type = 1;
                                addressJson = new Gson().toJson(address);
                                // Storing needs a row id or a note id. Without either, nothing is
                                // saved or broadcast, but the screen still closes.
                                if (!Statics.emptyString(addressJson) && (!Statics.emptyString(rowId) || !Statics.emptyString(noteId))) {
                                    HashMap<String, Object> addressMap = new HashMap<String, Object>();
                                    // The map carries rowid when present, else nid, plus pt_data.
                                    // The last argument to update names whichever key was put in.
                                    if (!Statics.emptyString(rowId)) {
                                        addressMap.put("rowid", rowId);
                                    } else if (!Statics.emptyString(noteId)) {
                                        addressMap.put("nid", noteId);
                                    }
                                    addressMap.put("pt_data", addressJson);
                                    DBSqliteManager.getCurrentSqlite(this).update(SQLiteData.NoteData(), addressMap, Statics.emptyString(rowId) ? "nid" : "rowid");
                                    // update map if logined
                                    if (!Statics.emptyString(noteId) && Double.parseDouble(noteId) > 0) {
                                        User user = User.getCurrentUser();
                                        if (user.logined()) {
                                            FormBody.Builder builder = new FormBody.Builder();
                                            builder.add("user_id", user.user_id);
                                            builder.add("access_token", user.access_token);
                                            builder.add("nid", noteId);
                                            builder.add("data", addressJson);
                                            formBody = builder.build();
                                            request = new Request.Builder().post(formBody).url(Statics.REQ_PATH + "note_add_point").build();
                                            Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                                            call.enqueue(new RequestCallback<>(new RequestListener<String>() {
                                                @Override
                                                public void onReqSuccess(String data) {
                                                }

                                                @Override
                                                public void onReqFailed(String errString) {
                                                }
                                            }));
                                        }
                                    }
                                    // The local broadcast carries both ids and the JSON so
                                    // receivers of "action_note_update_map" can refresh the note.
                                    Intent updateIntent = new Intent("action_note_update_map");
                                    updateIntent.putExtra("rowid", rowId);
                                    updateIntent.putExtra("nid", noteId);
                                    updateIntent.putExtra("pt_data", addressJson);
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
                                }
                                finish();
                            }
                        }
                        // Returns after the loop in every case. The alert below shows only when
                        // nothing is selected or the list is empty.
                        return;
                    }
                    ComMethod.setAlert(this, "请选择地址！", R.color.title_gray);
                    return;
                } else if (selectedAbroadIndex > -1 && abroadPois != null && abroadPois.size() > 0) {
                    AbroadPoi abroadPoi = abroadPois.get(selectedAbroadIndex);
                    MapAddress address = new MapAddress();
                    address.name = abroadPoi.name;
                    address.address = abroadPoi.address;
                    address.lat = "" + abroadPoi.location.get("lat");
                    address.lng = "" + abroadPoi.location.get("lng");
                    address.type = 1;
                    addressJson = new Gson().toJson(address);
                    if (!Statics.emptyString(addressJson) && (!Statics.emptyString(rowId) || !Statics.emptyString(noteId))) {
                        HashMap<String, Object> addressMap = new HashMap<String, Object>();
                        if (!Statics.emptyString(rowId)) {
                            addressMap.put("rowid", rowId);
                        } else if (!Statics.emptyString(noteId)) {
                            addressMap.put("nid", noteId);
                        }
                        addressMap.put("pt_data", addressJson);
                        DBSqliteManager.getCurrentSqlite(this).update(SQLiteData.NoteData(), addressMap, Statics.emptyString(rowId) ? "nid" : "rowid");
                        // update map if logined
                        if (!Statics.emptyString(noteId) && Double.parseDouble(noteId) > 0) {
                            User user = User.getCurrentUser();
                            if (user.logined()) {
                                FormBody.Builder builder = new FormBody.Builder();
                                builder.add("user_id", user.user_id);
                                builder.add("access_token", user.access_token);
                                builder.add("nid", noteId);
                                builder.add("data", addressJson);
                                formBody = builder.build();
                                request = new Request.Builder().post(formBody).url(Statics.REQ_PATH + "note_add_point").build();
                                Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                                call.enqueue(new RequestCallback<>(new RequestListener<String>() {
                                    @Override
                                    public void onReqSuccess(String data) {
                                    }

                                    @Override
                                    public void onReqFailed(String errString) {
                                    }
                                }));
                            }
                        }
                        Intent updateIntent = new Intent("action_note_update_map");
                        updateIntent.putExtra("rowid", rowId);
                        updateIntent.putExtra("nid", noteId);
                        updateIntent.putExtra("pt_data", addressJson);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
                    }
                    finish();
                    break;
                }
                // Reached when the abroad list is empty or the index is negative.
                ComMethod.setAlert(this, "请选择地址！", R.color.title_gray);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3:
                // Both permissions must be granted, so two results are required. Any refusal is
                // persisted under "flag" and mirrored into permissionAsked, so the next launch
                // alerts instead of asking.
                if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    initMap();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("flag", true);
                    editor.apply();
                    permissionAsked = true;
                }
                break;
            default:break;
        }
    }

    /**
     * Abroad keyword search through the app server, sent only when a user is logged in; otherwise
     * nothing happens. It posts user_id, access_token and the current keyword to
     * poi_abroad_search, and AbroadSearchCallback receives the reply.
     */
    static void requestAbroadPois(MapClockInActivity activity) {
        if (activity.currentUser != null && activity.currentUser.logined()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_id", activity.currentUser.user_id);
            builder.add("access_token", activity.currentUser.access_token);
            builder.add("keyword", activity.keyword);
            activity.formBody = builder.build();
            activity.request = new Request.Builder().post(activity.formBody).url(Statics.REQ_PATH + "poi_abroad_search").build();
            Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(activity.request);
            call.enqueue(new RequestCallback<>(new AbroadSearchCallback(activity)));
        }
    }

    /**
     * Domestic keyword search with the current keyword, an empty category and cityCode, limited to
     * that city, with extensions "all". The query is kept in poiQuery so onPoiSearched can tell
     * its reply from stale ones, and the activity is the listener.
     */
    static void searchNearbyPois(MapClockInActivity activity) {
        activity.poiQuery = new PoiSearch.Query(activity.keyword, "", activity.cityCode);
        activity.poiQuery.setCityLimit(true);
        activity.poiQuery.setExtensions("all");
        activity.poiSearch = new PoiSearch(activity, activity.poiQuery);
        activity.poiSearch.setOnPoiSearchListener(activity);
        activity.poiSearch.searchPOIAsyn();
    }

    /**
     * The tab switch of this screen (the package's TabSelectListener is SettingActivity's): the
     * abroad list starts over, and a typed keyword is searched again on the new tab.
     */
    static class TabSelectListener implements com.flyco.tablayout.listener.OnTabSelectListener {
        private final MapClockInActivity activity;

        TabSelectListener(MapClockInActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTabSelect(int position) {
            activity.searchMode = position;
            activity.abroadPois.clear();
            activity.selectedAbroadIndex = 0;
            activity.emptyView.setVisibility(View.GONE);
            activity.adapter.notifyDataSetChanged();
            if (!Statics.emptyString(activity.keyword)) {
                if (position == 1) {
                    requestAbroadPois(activity);
                } else {
                    searchNearbyPois(activity);
                }
            }
        }

        @Override
        public void onTabReselect(int position) {
        }
    }

    /**
     * A tap on a place of this screen's list (the package's PoiItemClickListener is
     * ItemNoteInfoActivity's): it becomes the selected one and the map centres on it, without
     * looking the centre up again, which would replace the list.
     */
    static class PoiItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private final MapClockInActivity activity;

        PoiItemClickListener(MapClockInActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            LatLng target;
            if (activity.searchMode == 1) {
                activity.selectedAbroadIndex = position;
                AbroadPoi poi = activity.abroadPois.get(position);
                target = new LatLng(poi.location.get("lat"), poi.location.get("lng"));
            } else {
                PoiItem poi = activity.poiItems.get(position);
                activity.selectedPoiId = poi.getPoiId();
                target = new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
            }
            activity.skipRegeocode = true;
            if (activity.aMap != null) {
                activity.aMap.moveCamera(CameraUpdateFactory.changeLatLng(target));
            }
            activity.adapter.notifyDataSetChanged();
        }
    }
}
