/*
 * Application subclass that, at startup, stores screen width, height and density, the app context,
 * an audio directory path and itself in static fields that other code reads. It keeps the text
 * scale at its default by overriding getResources. It also registers activity lifecycle callbacks.
 * When an activity stops and AppUtils.isBackground reports the app as backgrounded, a signed-in
 * user's unread count is read. For a signed-out device with a stored client id, each item in
 * Constants.item_rowids is instead summarised from the local SQLite store and posted as JSON
 * through OkHttp. The count is then applied as a launcher badge. Two static helpers show and
 * cancel one reminder notification with id 1, sharing a static NotificationManager.
 */
package com.zalnera.onetimer.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.AppUtils;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.ClientData;
import com.zalnera.onetimer.model.ContactManager;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.NetWorkChangReceiver;
import com.zalnera.onetimer.utils.ResultCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.AppUtils2;
import me.leolin.shortcutbadger.ShortcutBadger;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OneTimerApplication extends Application {

    /**
     * Written once in onCreate; screenDensity is the scaled density rounded to an int, so 2.75
     * becomes 3.
     */
    public  static int screenWidth,screenHeight,screenDensity;
    public  static Context appContext;
    public  static String audioPath;
    public static IWXAPI wxApi;
    /**
     * Assigned only inside showNotification, so cancelNotification does nothing until a reminder
     * has been shown once in this process.
     */
    private static NotificationManager notificationManager;

    /**
     * Rebuilt on every background transition that uploads data; only the latest request is held
     * here.
     */
    private RequestBody requestBody;
    private Request request;

    /**
     * Set to true when a stop leaves the app in the background, and back to false on the next
     * resume or on a stop that finds the app still in front.
     */
    private boolean isInBackground = false;  //是否处于后台
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, where the check keeps it from
     * going below zero.
     */
    private int startedActivityCount = 0; //Activity计数器

    /**
     * Uses id 1, the same id showNotification posts under, so only that reminder is removed.
     */
    public static void cancelNotification(){
        if (notificationManager != null){
            notificationManager.cancel(1);
        }
    }

    /**
     * Posts a high-priority, auto-cancelling reminder. From API 26 a channel must exist before
     * posting, so the "remind" channel is created on every call; creating an existing channel id
     * again updates it rather than adding a second one.
     */
    public  static void showNotification(Context context){
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT makes a matching PendingIntent under request code 1 take this
        // Intent's extras instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel("remind","提醒消息",NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "remind");
            // setDefaults(~0) passes -1, the value of DEFAULT_ALL, which turns on default sound,
            // vibration and lights together.
            notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("目标时长即将达成!")
                    .setAutoCancel(true)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(~0)
                    .setContentIntent(pendingIntent)
                    .build();
        }else{

            // Below API 26 there are no channels, so the framework builder is used with the same
            // title, text, priority and defaults.
            Notification.Builder builder = new Notification.Builder(context);
            notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("目标时长即将达成!")
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(~0)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .build();
        }
        // Assigning the field replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Posting again under id 1 replaces an earlier reminder instead of stacking a second one.
        notificationManager.notify( 1, notification );
    }

    /**
     * Null until onCreate runs.
     */
    public static OneTimerApplication instance;

    /**
     * When the current configuration carries any font scale other than 1, it is replaced with a
     * fresh Configuration. setToDefaults resets fontScale to 1 and leaves the other fields
     * undefined, so text sizes ignore the system font setting.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        //这里设置APP字体不随系统字体设置改变
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1){
            //非默认值
            configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Calls the overridden getResources first, so the resources are back at scale 1 before the
     * framework handles newConfig.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        //这里设置APP字体不随系统字体设置改变
        if (newConfig.fontScale != 1){
            //非默认值
            getResources();//这里调用的就是重写的那个方法
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The static fields are filled before the callbacks are registered, so they are set before any
     * activity starts.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Point screen = new Point();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Display.getSize reports the app's usable area, which can leave out system bars, while
        // getMetrics supplies the density values.
        wm.getDefaultDisplay().getSize(screen);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = screen.x;
        screenHeight = screen.y;
        screenDensity = Math.round(dm.scaledDensity);
        appContext = getApplicationContext();
        // The trailing slash lets callers append a file name straight onto audioPath.
        audioPath = ComMethod.getDataPath(this) + "/audio/";
        // Made here, once: WeChat sign-in (LoginChoseActivity, WXEntryActivity) can come before the
        // home screen, and every screen reads this one.
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        instance = this;
        // From Android 7 (8 for Wi-Fi state) these broadcasts reach only a receiver registered at run time.
        IntentFilter network = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        network.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(new NetWorkChangReceiver(), network);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            //后台切换到前台时触发
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // 应用从后台回到前台需要做的操作
                if (isInBackground) {
                    isInBackground = false;
                }
            }

            /**
             * 监听前后台切换
             */
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                startedActivityCount++;
            }
            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // 应用切后台，计数起作用了
                if (startedActivityCount > 0) {
                    startedActivityCount--;
                }
                // Whether the app is in the background is decided by AppUtils.isBackground, not by
                // startedActivityCount.
                if (AppUtils.isBackground(OneTimerApplication.this)) {
                    // 应用进入后台，需要做的操作
                    isInBackground = true;

                    // totalNum stays 0 for a signed-out user, so the badge code below receives 0
                    // on that path.
                    User cUser = User.getCurrentUser();
                    int totalNum = 0;
                    if (cUser != null && cUser.logined()) { //已登录账号，取未读消息数
                        totalNum = ContactManager.getInstance().getUnread_cnt(activity);
                    } else { //未登录账号，上传本地记录的各项目累计数据
                        SharedPreferences deviceData = getSharedPreferences("device_info",Context.MODE_PRIVATE);
                        String clientId = deviceData.getString("client_id", "");
                        // The upload is tried only when the isNullOrEmpty test on the stored client_id
                        // returns false.
                        if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(clientId)){
                            Set<String> upData = Constants.item_rowids;
                            if (upData != null && upData.size() > 0){
                                List<ClientData> new_data = new ArrayList<>();
                                // A rowid with no matching row is skipped. For example, three
                                // rowids with one missing row produce a JSON array of two entries.
                                for (String rowid : Constants.item_rowids){
                                    ClientData currentData = new ClientData();
                                    HashMap<String,Object> where = new HashMap<>();
                                    where.put("rowid",rowid);
                                    List itemData = DBSqliteManager.getCurrentSqlite(activity).getData(where, SQLiteData.ItemData(),"rowid",null,null);
                                    if (itemData != null && itemData.size() > 0){
                                        // A missing name column value is sent as an empty string
                                        // rather than null.
                                        currentData.name = ((Map) itemData.get(0)).get("name") == null ? "" : ((Map) itemData.get(0)).get("name").toString();
                                        currentData.time = DBSqliteManager.getCurrentSqlite(activity).getTotaltime(rowid);
                                        currentData.count = DBSqliteManager.getCurrentSqlite(activity).getTotalNote(rowid);
                                        new_data.add(currentData);
                                    }
                                }
                                // No request is sent when no rowid matched a row.
                                if (new_data.size() > 0) {
                                    String jsonData = new Gson().toJson(new_data);
                                    requestBody = new FormBody.Builder()
                                            .add("client_id",clientId)
                                            .add("data",jsonData)
                                            .build();
                                    request = AppUtils2.buildApiRequest(new Request.Builder(),requestBody,"client_data_upload");
                                    Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
                                    HttpResponseCallback httpResponseCallback = new HttpResponseCallback<>(new ResultCallback() {
                                        @Override
                                        public void onReqFailed(Object responseObj) {
                                        }

                                        @Override
                                        public void onReqSuccess(Object responseObj) {
                                            String result = (String) responseObj;
                                            if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(result)) {
                                                JSONResult resultObj = JSONCommonResult.fromJsonString(result);
                                                if (resultObj != null) {
                                                    // The pending rowids are cleared only when the
                                                    // server answers code 0. On failure or any other
                                                    // code they stay in the set and are sent again at
                                                    // the next background transition.
                                                    if (resultObj.code == 0) {
                                                        Constants.item_rowids.clear();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    // enqueue runs asynchronously, so the badge code below runs at
                                    // once, without waiting for the server's answer.
                                    call.enqueue(httpResponseCallback);
                                }
                            }
                        }
                    }
                    // The badge is left alone when the activity that stopped is MainActivity,
                    // compared by its local class name.
                    if (!activity.getLocalClassName().equals("activity.MainActivity")) {
                        // For this one manufacturer, the badge is set only for a positive count.
                        // Every other device goes through ShortcutBadger, where a count of 0
                        // removes the badge.
                        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                            if (totalNum > 0) {
                                ComMethod.setNotificationBadge(totalNum, activity);
                            }
                        } else {
                            ShortcutBadger.applyCount(activity, totalNum);
                        }
                    }
                } else {
                    // 应用从后台回到前台需要做的操作
                    isInBackground = false;
                }
            }

            //保存Activity状态时调用
            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            //从前台切换到后台时触发
            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

}
