/*
 * Screen where the user picks whether note "nid" is public or private before publishing it. The
 * note's settings live in a TempNoteContent taken from a static map keyed by note id, and it is
 * created there on first open, so choices made here are seen by any other code that reads that
 * map. On every resume it tries to fill in latitude and longitude from the last known location,
 * asking for location permission when it has to. The publish button first asks the "note_can_post"
 * API. Code 20030 while public is chosen forces the note to private and shows the wait interval.
 * Otherwise the user is sent to TakeNameActivity when they have no nickname, or PublicNoteSaveTask
 * starts on a new thread and the screen closes with RESULT_OK. A local broadcast receiver for
 * "action_save_note" is registered from onCreate until onDestroy.
 */
package com.zalnera.onetimer.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.TempNoteContent;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import app.util.AppUtils2;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PublicNoteActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener {

    private Button backButton, publishButton;
    private TextView titleView, privateOption, publicOption;
    private User currentUser;
    /**
     * One field reused for both options. It is reassigned before each setCompoundDrawables call,
     * so each TextView gets its own drawable instance.
     */
    private Drawable iconDrawable;
    private SharedPreferences userPrefs;
    /**
     * Taken from TempNoteContent.tempNoteContent in onCreate and never null after that, so
     * updateOpenState and the location code can write to it directly.
     */
    TempNoteContent noteContent;
    private String noteId;
    /**
     * shareType comes from the "share_type" extra (default 0) and only changes the private
     * option's label; openState is 1 for public and 0 for private, matching is_open.
     */
    private int shareType, openState;
    private Intent takeNameIntent;
    private RequestBody requestBody;
    private Request request;

    /**
     * Stay at 0 until requestLocation finds a cached fix.
     */
    private float longitude = 0;
    private float latitude = 0;
    /**
     * Held per instance of this screen; they are set in onCreate and the receiver is unregistered
     * in onDestroy.
     */
    private LocalBroadcastManager localBroadcastManager;
    private OTBroadcastReceiver broadcastReceiver;
    /**
     * Only firstSetup starts as true. permissionDenied starts false and is then loaded from the
     * "flag" preference in onCreate.
     */
    private boolean permissionDenied,firstSetup = true;

    /**
     * Any state other than 1 counts as private. Both options get their check icon and color
     * swapped, and is_open is written as "1" or "0". Choosing private always writes can_interact
     * "0". Public writes can_interact "1" only after the first call, so the setup call from
     * onCreate keeps whatever can_interact the note already held.
     */
    private void updateOpenState(int state){
        if (state == 1){
            //原力世界
            iconDrawable = getResources().getDrawable(R.drawable.btn_circle_check_blue);
            // Both options get bounds from dpToPx and spToPx with the argument 22, so the two icons are
            // always sized alike.
            iconDrawable.setBounds(0, 0, com.heytap.mcssdk.f.c_2.dpToPx(this, 22), com.heytap.mcssdk.f.c_2.spToPx(this,22));
            publicOption.setCompoundDrawables(iconDrawable, null, null, null);
            publicOption.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

            //私密
            iconDrawable = getResources().getDrawable(R.drawable.btn_circle_check_grey);
            iconDrawable.setBounds(0, 0, com.heytap.mcssdk.f.c_2.dpToPx(this, 22), com.heytap.mcssdk.f.c_2.spToPx(this,22));
            privateOption.setCompoundDrawables(iconDrawable, null, null, null);
            privateOption.setTextColor(ContextCompat.getColor(this, R.color.colorTextGrey6));

            noteContent.setIs_open("1");
            if (!firstSetup){
                noteContent.setCan_interact("1");
            }
            openState = 1;

        }else{
            //私密
            iconDrawable = getResources().getDrawable(R.drawable.btn_circle_check_blue);
            iconDrawable.setBounds(0, 0, com.heytap.mcssdk.f.c_2.dpToPx(this, 22), com.heytap.mcssdk.f.c_2.spToPx(this,22));
            privateOption.setCompoundDrawables(iconDrawable, null, null, null);
            privateOption.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

            //原力世界
            iconDrawable = getResources().getDrawable(R.drawable.btn_circle_check_grey);
            iconDrawable.setBounds(0, 0, com.heytap.mcssdk.f.c_2.dpToPx(this, 22), com.heytap.mcssdk.f.c_2.spToPx(this,22));
            publicOption.setCompoundDrawables(iconDrawable, null, null, null);
            publicOption.setTextColor(ContextCompat.getColor(this, R.color.colorTextGrey6));

            noteContent.setIs_open("0");
            noteContent.setCan_interact("0");
            openState = 0;
        }
        // Cleared after any call, so every later public choice also sets can_interact.
        firstSetup = false;
    }

    /**
     * Only cached fixes are read; no location updates are requested. Among enabled providers, the
     * fix with the smallest accuracy radius wins: a 15 m GPS fix beats a 40 m network fix.
     */
    @SuppressLint("MissingPermission")
    private void requestLocation() {
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // 获取所有可用的位置提供器
        List<String> providerList = locationManager.getProviders(true);

        // 选择精度最高的最近已知位置
        Location bestLocation = null;
        for (String provider : providerList) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        // 获得位置对象
        if(bestLocation == null){
            // Uses the calling thread's looper, which is the main thread when called from onResume
            // or the permission callback; the alert appears after one second.
            Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(new Runnable() {
                @Override
                                                public void run() {
                    ComMethod.setAlert(PublicNoteActivity.this, "无法获得当前的位置", R.color.alert_red);
                }
            }, 1000);
        }else{
            // A float keeps about seven significant digits, so a longitude such as 116.397128 is
            // stored to roughly five decimal places.
            latitude = (float) bestLocation.getLatitude();
            longitude = (float) bestLocation.getLongitude();
            noteContent.setLat(latitude);
            noteContent.setLng(longitude);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the TakeNameActivity launch in onClick; when it succeeds, the publish
        // result is passed back and this screen closes.
        if (requestCode == 1 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        // 接收广播后处理
        String action = intent.getAction();
        // An action that passes the isNullOrEmpty test is dropped before the switch.
        if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(action)) {
            return;
        }
        switch (action) {
            case "action_save_note":
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.publicOption:
                updateOpenState(1);
                break;
            case R.id.privateOption:
                updateOpenState(0);
                break;
            case R.id.publishButton:
                // A user who is not signed in only gets an alert; the screen stays open.
                if (currentUser != null && currentUser.logined()) {
                    // A note whose getNid value passes the isNullOrEmpty test cannot be published; an alert
                    // is shown and the screen closes.
                    if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(noteContent.getNid())){
                        ComMethod.setAlert(this, "未发布成功！", R.color.alert_red);
                        finish();
                    } else {
                        // The check sends only the user's id and token; the note itself is not
                        // part of this request.
                        FormBody.Builder builder = new FormBody.Builder()
                                .add("user_id", currentUser.getUser_id())
                                .add("access_token", currentUser.getAccess_token());
                        requestBody = builder.build();
                        Request.Builder rBuilder = new Request.Builder();
                        rBuilder.url(Api.getURLForApi("note_can_post"));
                        rBuilder.post(requestBody);
                        request = rBuilder.build();
                        Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                        HttpResponseCallback httpResponseCallback = new HttpResponseCallback<>(new ResultCallback() {
                            @Override
                            public void onReqFailed(Object responseObj) {
                                ComMethod.setAlert(PublicNoteActivity.this, "未发布成功！", R.color.alert_red);
                            }

                            @Override
                            public void onReqSuccess(Object responseObj) {
                                String result = (String) responseObj;
                                if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(result)) {
                                    return;
                                }
                                JSONResult resultObj;
                                Type type = new PublicNoteMapType(this).getType();
                                resultObj = AppUtils2.fromJson(result, type);
                                if (resultObj == null) {
                                    return;
                                }
                                // The server refuses only public posts here. If private was
                                // already chosen, code 20030 falls through to the else branch and
                                // publishing goes on.
                                if (resultObj.code == 20030 && openState > 0){
                                    noteContent.setIs_open("0");
                                    // Setting openState to 0 first makes updateOpenState take the
                                    // private branch, which also writes can_interact "0".
                                    openState = 0;
                                    updateOpenState(openState);
                                    publishButton.setText(R.string.Not_Public_Note_Text);
                                    // post_interval is cast to int and divided by 60 with integer
                                    // division before going to formatMinutes: 150 becomes 2 and 59 becomes 0.
                                    String intHour = com.heytap.mcssdk.f.c_2.formatMinutes(
                                            (int)AppUtils2.getDouble((Map) resultObj.data,"post_interval") / 60
                                    );
                                    ComMethod.setAlert(PublicNoteActivity.this, AppUtils2.newBuilder("每隔").append(intHour).append("才可以公开一则进展到原力世界！").toString(), R.color.alert_red);
                                }else{
                                    // A user without a nickname must pick one first;
                                    // TakeNameActivity returns under request code 1, which
                                    // onActivityResult handles.
                                    if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.getNickname())){
                                        takeNameIntent = new Intent(PublicNoteActivity.this, TakeNameActivity.class);
                                        takeNameIntent.putExtra("nid", noteId);
                                        startActivityForResult(takeNameIntent, 1);
                                    } else {
                                        if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(currentUser.getUser_id()) && noteContent != null) {
                                            // The save task runs on its own thread while this
                                            // screen closes at once; the screen does not wait for
                                            // the save to finish.
                                            Thread thread = new Thread(new PublicNoteSaveTask(PublicNoteActivity.this));
                                            thread.start();
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }
                                }
                            }
                        });
                        call.enqueue(httpResponseCallback);
                    }
                } else {
                    ComMethod.setAlert(this, "未登录！", R.color.alert_red);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_note);

        userPrefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Holds a location-permission denial stored on an earlier visit; onResume reads it to
        // decide between the alert and the permission prompt.
        permissionDenied = userPrefs.getBoolean("flag", false);

        noteId = getIntent().getStringExtra("nid");
        shareType = getIntent().getIntExtra("share_type",0);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new OTBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_save_note");
        // Registered here and removed in onDestroy, so broadcasts reach this screen only while it
        // exists.
        localBroadcastManager.registerReceiver(broadcastReceiver,filter);

        backButton = (Button) findViewById(R.id.backButton);
        titleView = (TextView) findViewById(R.id.titleText);
        publishButton = (Button) findViewById(R.id.publishButton);

        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        publishButton.setText(R.string.Public_Note_Text);
        titleView.setText(R.string.open_public);

        publicOption = (TextView) findViewById(R.id.publicOption);
        privateOption = (TextView) findViewById(R.id.privateOption);
        // Any positive share_type switches the private option to its alternate label.
        if(shareType > 0){
            privateOption.setText(R.string.Not_Private_Text);
        }else{
            privateOption.setText(R.string.Private_Text);
        }
        publicOption.setOnClickListener(this);
        privateOption.setOnClickListener(this);

        // The first open for a given nid creates its TempNoteContent and stores it in the shared
        // map; later opens reuse the same object and its earlier choices.
        if(TempNoteContent.tempNoteContent.get(noteId) != null){
            noteContent = TempNoteContent.tempNoteContent.get(noteId);
        }else{
            noteContent = new TempNoteContent();
            TempNoteContent.tempNoteContent.put(noteId, noteContent);
        }
        // is_open is read as a number, so "1" gives state 1 and "0" or "0.0" give 0; a value that
        // passes the isNullOrEmpty test also gives 0.
        openState = !com.heytap.mcssdk.f.c_2.isNullOrEmpty(noteContent.getIs_open()) && Double.parseDouble(noteContent.getIs_open()) > 0 ? 1 : 0;
        // Runs while firstSetup is still true, so a stored public choice keeps its can_interact
        // value.
        updateOpenState(openState);

        // onClick depends on this; it is read once, so a sign-in made while the screen is open is
        // not seen.
        currentUser = User.getCurrentUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null && localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            // Code 3 matches the requestPermissions call in onResume.
            case 3:
                // Location is read only when both location permissions were granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                } else {
                    // 没有获取到权限，显示权限被禁止的提示，做相关处理
                    SharedPreferences.Editor editor = userPrefs.edit();
                    // Storing the denial means later visits show the alert task instead of asking
                    // again.
                    editor.putBoolean("flag", true);
                    editor.apply();
                    permissionDenied = true;
                    ComMethod.setAlert(this, getString(R.string.loc_access_denied), R.color.alert_red);
                }
                break;
        }
    }

    /**
     * Runs on every return to the screen, so the note's coordinates are refreshed each time.
     */
    @Override
    protected  void onResume(){
        super.onResume();

        // 如果是6.0以下，直接获取经纬度，6.0或以上需要进行运行时权限申请
        if(Build.VERSION.SDK_INT < 23){
            requestLocation();
        }else{
            // 检查权限
            boolean hasPermission = !ComMethod.CheckPerssion("android.permission.ACCESS_FINE_LOCATION", this) &&
                    !ComMethod.CheckPerssion("android.permission.ACCESS_COARSE_LOCATION", this);

            if(hasPermission){
                // 有权限，直接获取位置信息
                requestLocation();
            }else {
                // 判断用户拒绝授权时是否点击了禁止再次提示选项
                boolean isGrantedSystemPermission = shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION") && shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION");
                if(isGrantedSystemPermission) {
                    // 没有权限，显示权限被拒正的提示，做相关处理
                    Handler handler = new Handler(Looper.myLooper());
                    handler.postDelayed(new PublicNoteAlertTask(this), 500);
                }else{
                    // 没有权限，但拿不到系统授权框，直接弹出对应提示
                    if(permissionDenied){
                        Handler handler = new Handler(Looper.myLooper());
                        handler.postDelayed(new PublicNoteAlertTask(this), 500);
                    }else{
                        // 可以进行授权的请求，授权窗口会弹出
                        ActivityCompat.requestPermissions(this,new String[]{
                                "android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"},3);
                    }

                }
            }
        }
    }
}
