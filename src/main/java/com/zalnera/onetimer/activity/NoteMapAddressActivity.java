/*
 * Shows one saved place from a note on a map and offers to open it in an external map app.
 * onCreate reads the intent extras, wires the views and calls loadAddress. loadAddress parses the
 * ptData JSON into the coordinate and name fields, fills the address text, moves the camera and
 * adds a marker. A local broadcast carrying new pt_data clears the map and runs loadAddress again.
 * The fields latitude, longitude and addressName are shared by the marker callback and openMapApp,
 * so both always use the most recently loaded place.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.binaryfork.spanny.Spanny;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.MapAddress;
import com.zalnera.onetimer.model.User;

import java.lang.reflect.Type;

import com.heytap.mcssdk.f.c_2;

public class NoteMapAddressActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener {
    private MapView mapView;
    private ImageView navigateButton, locateButton;
    private AMap aMap;
    private ImageButton backButton;
    private TextView addressText, clockInView;
    private RelativeLayout bottomLayout;
    /**
     * ptData is the place JSON from the intent, and a broadcast can replace it; addressName is the
     * query text in the geo URI; rowId and noteId are passed on to the clock-in screen; userId
     * decides whether the clock-in view is offered.
     */
    private String ptData, addressName, rowId, noteId, userId;
    /**
     * latitude and longitude are parsed from ptData in loadAddress; myLatitude and myLongitude are
     * written only by the location listener set up by the locate button.
     */
    private double latitude, longitude, myLatitude, myLongitude;
    /**
     * Checked once in onCreate, so an app installed while this screen is open is not seen until
     * the activity is created again.
     */
    private boolean hasAmap, hasBaiduMap;
    private String[] navOptions;

    /**
     * The receiver and manager belong to this instance of the activity;
     * they are registered in onCreate and unregistered in onDestroy.
     */
    private OTBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_map_address);

        mapView = findViewById(R.id.map_view);
        // MapView must receive the activity's lifecycle calls, starting with onCreate and the
        // saved state, before the map is used; the overrides below forward the rest.
        mapView.onCreate(savedInstanceState);

        ptData = getIntent().getStringExtra("pt_data");
        rowId = getIntent().getStringExtra("rowid");
        noteId = getIntent().getStringExtra("nid");
        userId = getIntent().getStringExtra("uid");

        // Only "action_note_update_map" is listened for; onBroadcastReceive reloads the place when
        // it arrives.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new OTBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_note_update_map");
        broadcastManager.registerReceiver(receiver, intentFilter);

        addressText = findViewById(R.id.address_name);
        navigateButton = findViewById(R.id.navigate_button);
        backButton = findViewById(R.id.map_back_btn);
        clockInView = findViewById(R.id.clock_in_view);
        bottomLayout = findViewById(R.id.bottom_buttons_layout);
        locateButton = findViewById(R.id.locate_button);

        navigateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);

        // The existing params object is edited in place before the first layout pass, lifting the
        // bottom buttons by the height that ComMethod.getVirtualBarHeigh returns.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, ComMethod.getVirtualBarHeigh(this));

        hasAmap = ComMethod.isAvilible(this, "com.autonavi.minimap");
        hasBaiduMap = ComMethod.isAvilible(this, "com.baidu.BaiduMap");

        User mUser = User.getCurrentUser();
        // Clock-in is offered only when a logged-in user's user_id equals the uid extra. Otherwise
        // the view becomes INVISIBLE, which keeps its layout space, and its click listener is
        // removed so it cannot fire.
        if (mUser == null || !mUser.logined() || userId == null || !mUser.user_id.equals(userId)) {
            clockInView.setVisibility(View.INVISIBLE);
            clockInView.setOnClickListener(null);
        } else {
            clockInView.setVisibility(View.VISIBLE);
            clockInView.setOnClickListener(this);
        }

        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // The built-in zoom buttons are turned off; the map is moved only by the camera calls in
        // loadAddress and in the location listener.
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);

        loadAddress();
    }

    /**
     * Does nothing when ptData is empty, so the previous text and camera remain. lat and lng must
     * be numeric strings, because Double.parseDouble throws on anything else.
     */
    private void loadAddress() {
        if (!c_2.isNullOrEmpty(ptData)) {
            Type type = new TypeToken<MapAddress>(){}.getType();
            Gson gson = new Gson();
            MapAddress mapAddress = gson.fromJson(ptData, type);
            latitude = Double.parseDouble(mapAddress.lat);
            longitude = Double.parseDouble(mapAddress.lng);
            addressName = mapAddress.name;

            // The location parts are joined with no separator in the order province, city,
            // district, address, and empty parts are skipped; "A" plus an empty city plus "C" plus
            // "D" gives "ACD".
            String addrText = "";
            Spanny spanny = new Spanny();
            // The first line is the place name in menu_color at 14sp. After a newline, the joined
            // details follow in subtext_color at 12sp.
            spanny.append(addressName, new ForegroundColorSpan(ContextCompat.getColor(NoteMapAddressActivity.this, R.color.menu_color)), new AbsoluteSizeSpan(c_2.spToPx(NoteMapAddressActivity.this, 14f)));
            spanny.append("\n");
            if (!c_2.isNullOrEmpty(mapAddress.province)) {
                addrText += mapAddress.province;
            }
            if (!c_2.isNullOrEmpty(mapAddress.city)) {
                addrText += mapAddress.city;
            }
            if (!c_2.isNullOrEmpty(mapAddress.district)) {
                addrText += mapAddress.district;
            }
            if (!c_2.isNullOrEmpty(mapAddress.address)) {
                addrText += mapAddress.address;
            }

            spanny.append(addrText, new ForegroundColorSpan(ContextCompat.getColor(NoteMapAddressActivity.this, R.color.subtext_color)), new AbsoluteSizeSpan(c_2.spToPx(NoteMapAddressActivity.this, 12f)));
            addressText.setText(spanny);

            // Centres on the parsed point at zoom level 16; this camera move also causes the
            // camera-change callback that adds the marker.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(mapAddress.lat), Double.parseDouble(mapAddress.lng)), 16f));
            // Every call to loadAddress installs a new listener, replacing the previous one.
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // Runs each time the camera stops moving. It loads the map_marker drawable
                    // scaled to 26 by 43 dp, and the marker is added once the image is ready.
                    ImageLoader.getInstance().loadImage("drawable://" + R.drawable.map_marker, new ImageSize(c_2.dpToPx(NoteMapAddressActivity.this, 26f), c_2.dpToPx(NoteMapAddressActivity.this, 43f)), new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                            super.onLoadingComplete(imageUri, view, loadedBitmap);
                            // If the bitmap fails to load, no marker is drawn and the rest of the
                            // screen is unaffected.
                            if (loadedBitmap != null) {
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(loadedBitmap));
                                // Reads the fields rather than the parsed object, so after a
                                // broadcast reload the marker lands on the new point.
                                markerOptions.position(new LatLng(latitude, longitude));
                                aMap.addMarker(markerOptions);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view's resources before the receiver is removed.
        mapView.onDestroy();

        // Guards against onDestroy running when registration never happened.
        if (receiver != null && broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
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
        // The map view keeps its own state in the same bundle that later reaches mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored.
        if (c_2.isNullOrEmpty(action)) {
            return;
        }

        switch (action) {
            case "action_note_update_map":
                // The old marker and overlays are cleared first, so only the new place's marker is
                // shown once loadAddress runs again.
                ptData = intent.getStringExtra("pt_data");
                if (aMap != null) {
                    aMap.clear();
                }
                loadAddress();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.map_back_btn:
                finish();
                break;
            case R.id.locate_button:
                // Shows the device location, refreshing every 2000 ms. The camera then follows
                // each successful fix through the listener below.
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.showMyLocation(true);
                myLocationStyle.interval(2000);
                myLocationStyle.myLocationType(1);
                aMap.setMyLocationStyle(myLocationStyle);
                aMap.setMyLocationEnabled(true);
                aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        // Only fixes whose "errorInfo" extra equals "success" move the camera; any
                        // other fix is ignored.
                        if (location.getExtras().get("errorInfo").equals("success")) {
                            myLatitude = location.getLatitude();
                            myLongitude = location.getLongitude();
                            // changeLatLng moves only the centre, so the current zoom level is
                            // kept.
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLatitude, myLongitude)));
                        }
                    }
                });
                break;
            case R.id.navigate_button:
                // The order of this array sets the item ids handled below: 0 is the first option
                // and 1 is the second.
                navOptions = new String[] {getString(R.string.navigate_amap), getString(R.string.navigate_baidu)};
                new CircleDialog.Builder()
                        .setTitle(getString(R.string.menu))
                        .configTitle(new ConfigTitle() {
                            @Override
                            public void onConfig(TitleParams params) {
                                params.textColor = getResources().getColor(R.color.subtext_color);
                                params.textSize = c_2.spToPx(NoteMapAddressActivity.this, 14f);
                            }
                        })
                        .setSubTitle("")
                        .configSubTitle(new ConfigSubTitle() {
                            @Override
                            public void onConfig(SubTitleParams params) {
                                // A blank subtitle with height 1 and a light gray background draws
                                // a thin divider under the title.
                                params.height = 1;
                                params.backgroundColor = getResources().getColor(R.color.light_gray);
                            }
                        })
                        .setItems(navOptions, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The long id is narrowed to int and matched against the
                                // navOptions positions.
                                int intId = (int)id;
                                switch (intId) {
                                    case 0:
                                        if (hasAmap) {
                                            // Both options send the same VIEW intent with the geo
                                            // URI, and the system chooses which installed app
                                            // handles it.
                                            openMapApp("android.intent.action.VIEW");
                                        } else {
                                            // Only an orange alert is shown when the matching app
                                            // is missing; no intent is sent.
                                            ComMethod.setAlert(NoteMapAddressActivity.this, "您未安装高德地图", R.color.warning_orange);
                                        }
                                        break;
                                    case 1:
                                        //显示百度导航
                                        if (hasBaiduMap) {
                                            openMapApp("android.intent.action.VIEW");
                                        } else {
                                            ComMethod.setAlert(NoteMapAddressActivity.this, "您未安装百度地图", R.color.warning_orange);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .configItems(new ConfigItems() {
                            @Override
                            public void onConfig(ItemsParams params) {
                                params.textColor = getResources().getColor(R.color.text_color);
                                params.textSize = c_2.spToPx(NoteMapAddressActivity.this, 18f);
                            }
                        })
                        .setNegative(getString(R.string.cancel), null)
                        .configNegative(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = getResources().getColor(R.color.text_color);
                                params.textSize = c_2.spToPx(NoteMapAddressActivity.this, 18f);
                            }
                        })
                        .show(getSupportFragmentManager());
                break;
            case R.id.clock_in_view:
                // Opens the clock-in screen for the same record, passing rowid and nid through
                // unchanged.
                Intent intent = new Intent(NoteMapAddressActivity.this, MapClockInActivity.class);
                intent.putExtra("rowid", rowId);
                intent.putExtra("nid", noteId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Builds "geo:lat,lng?q=name"; for example, 39.9, 116.4 and name "X" give
     * "geo:39.9,116.4?q=X". The name is URI-encoded before it is appended.
     */
    private void openMapApp(String action) {
        String path = new StringBuilder().append("geo:").append(latitude).append(",").append(longitude).append("?q=").append(Uri.encode(addressName)).toString();
        Uri uri = Uri.parse(path);

        Intent intent = new Intent(action, uri);
        startActivity(intent);
    }
}
