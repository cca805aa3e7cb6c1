/*
 * Shows a note's trace on a full-screen map with a summary line and a menu. onCreate reads the
 * note from the intent and, for a distance-type place, shows the hours spent and the rounded
 * distance. For a logged-in user it then sends an asynchronous "note_traces" request whose reply
 * goes to NoteTracesCallback with this activity. Every menu choice goes through takeScreenshot,
 * which checks storage permissions and then asks the map for a screenshot through
 * ScreenshotCallback, passing the chosen index.
 */
package com.zalnera.onetimer.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.CircleItemViewBinder;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigItems;
import com.mylhyl.circledialog.callback.ConfigSubTitle;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.SubTitleParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.ItemNote;
import com.zalnera.onetimer.model.MapAddress;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.RequestCallback;

import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.AppUtils2;
import com.heytap.mcssdk.f.c_2;

public class NoteTraceActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    EditText titleEdit;
    private ItemNote note;
    MapView mapView;
    RelativeLayout mapContainer;
    LinearLayout bottomLayout;
    private TextView menuButton;
    private String[] menuItems;
    TextView summaryText;
    Bitmap screenshot;
    /**
     * Only ever set to true in the code here; takeScreenshot reads it to decide whether to request
     * the map screenshot.
     */
    private boolean canCapture = false;

    AMap aMap;
    /**
     * Package-visible lists that start empty; pointList is emptied again in onCreate before the
     * trace request is sent.
     */
    List<Map<String, Object>> traceList = new ArrayList<>();
    List<Map<String, Double>> pointList = new ArrayList<>();
    List<LatLng> latLngList = new ArrayList<>();

    /**
     * The form body and request built in onCreate are kept in fields after the call is sent.
     */
    private okhttp3.RequestBody formBody;
    private okhttp3.Request request;
    private User currentUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_trace);

        // The "data" extra must be present, because note.pt_data is read unconditionally below.
        note = getIntent().getParcelableExtra("data");

        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);

        // Hides the navigation bar so the map fills the screen.
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();

        // The order here is the index passed to takeScreenshot: 0 is screenshot, 1 is normal map,
        // 2 is satellite map.
        menuItems = new String[] {getString(R.string.take_screenshot), getString(R.string.map_normal), getString(R.string.map_satellite)};

        backButton = findViewById(R.id.close_trace_btn);
        menuButton = findViewById(R.id.menu_button);
        titleEdit = findViewById(R.id.trace_title_edit);
        summaryText = findViewById(R.id.trace_summary_text);
        mapContainer = findViewById(R.id.trace_map_container);
        bottomLayout = findViewById(R.id.bottom_layout);

        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        String ptData = note.pt_data;
        if (ptData != null && !c_2.isNullOrEmpty(ptData)) {
            // MapAddressType supplies the Type that Gson uses to parse pt_data into a
            // MapAddress.
            Type type = new MapAddressType(this).getType();
            Gson gson = new Gson();
            MapAddress mapAddress = gson.fromJson(note.pt_data, type);
            // The summary is shown only for type 2 with a positive distance; otherwise summaryText
            // keeps its layout default.
            if (mapAddress.type == 2 && mapAddress.distance > 0) {
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                // UP rounding means any remainder raises the last decimal: 12345 gives 12.345,
                // which shows as 12.4, while 12000 gives 12.0.
                decimalFormat.setRoundingMode(RoundingMode.UP);//设置小数位数自动进位

                String distString = decimalFormat.format(mapAddress.distance / 1000f);
                // Combines the hours from c_2.hoursBetween over end_time and start_time with the
                // distance in kilometres. Both times must be numeric strings, because Long.valueOf
                // throws otherwise.
                String summary = new StringBuilder().append("投入").append(c_2.hoursBetween(Long.valueOf(note.end_time), Long.valueOf(note.start_time))).append("小时，完成了约").append(distString).append("公里").toString();
                summaryText.setText(summary);
            }
        }

        currentUser = User.getCurrentUser();

        pointList.clear();
        // Without a logged-in user no request is sent, and the lists stay empty.
        if (currentUser != null && currentUser.logined()) {
            okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
            // The request form carries the user's id and access token plus the note id.
            formBuilder.add("user_id", currentUser.user_id);
            formBuilder.add("access_token", currentUser.access_token);
            formBuilder.add("nid", note.nid);
            formBody = formBuilder.build();
            request = AppUtils2.buildApiRequest(new okhttp3.Request.Builder(), formBody, "note_traces");
            // The call runs asynchronously, and its reply is handed to RequestCallback wrapping
            // NoteTracesCallback with this activity.
            okhttp3.Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
            call.enqueue(new RequestCallback(new NoteTracesCallback(this)));
        }

        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // Starts at the map's maximum zoom level, with the built-in zoom buttons turned off.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()));
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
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
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.close_trace_btn:
                finish();
                break;
            case R.id.menu_button:
                new CircleDialog.Builder()
                        .setTitle(getString(R.string.menu))
                        .configTitle(new ConfigTitle() {
                            @Override
                            public void onConfig(TitleParams params) {
                                params.textColor = getResources().getColor(R.color.subtext_color);
                                params.textSize = c_2.spToPx(NoteTraceActivity.this, 14f);
                            }
                        })
                        .setSubTitle("")
                        .configSubTitle(new ConfigSubTitle() {
                            @Override
                            public void onConfig(SubTitleParams params) {
                                params.height = 1;
                                params.backgroundColor = getResources().getColor(R.color.light_gray);
                            }
                        })
                        .setItems(menuItems, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Every item, including the map-type choices, is routed through
                                // takeScreenshot with its index.
                                int intId = (int)id;
                                takeScreenshot(intId);
                            }
                        })
                        .setItemsViewBinder(new CircleItemViewBinder() {
                            @Override
                            public void onBinder(TextView holder, Object item, int position, int pos) {
                                // Each item row gets text_color here, since configItems below sets
                                // only the text size.
                                holder.setTextColor(ContextCompat.getColor(NoteTraceActivity.this, R.color.text_color));
                            }
                        })
                        .configItems(new ConfigItems() {
                            @Override
                            public void onConfig(ItemsParams params) {
                                params.textSize = c_2.spToPx(NoteTraceActivity.this, 18f);
                            }
                        })
                        .setNegative(getString(R.string.cancel), null)
                        .configNegative(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = getResources().getColor(R.color.text_color);
                                params.textSize = c_2.spToPx(NoteTraceActivity.this, 18f);
                            }
                        })
                        .show(getSupportFragmentManager());
                break;
            default:
                break;
        }
    }

    /**
     * On versions where ComMethod.CheckVersion is true and CheckPerssion reports true for both
     * storage permissions, the permissions are requested with code 2 and canCapture is left
     * unchanged. In every other case canCapture becomes true.
     */
    private void takeScreenshot(int which) {
        if (ComMethod.CheckVersion()) {
            if (ComMethod.CheckPerssion(Manifest.permission.WRITE_EXTERNAL_STORAGE, NoteTraceActivity.this) && ComMethod.CheckPerssion(Manifest.permission.READ_EXTERNAL_STORAGE, NoteTraceActivity.this)) {
                ActivityCompat.requestPermissions(NoteTraceActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                canCapture = true;
            }
        } else {
            canCapture = true;
        }

        if (canCapture) {
            // Hides the title field's cursor before the capture is requested. The chosen index
            // goes to ScreenshotCallback together with this activity.
            titleEdit.setCursorVisible(false);
            aMap.getMapScreenShot(new ScreenshotCallback(this, which));
        }
    }
}
