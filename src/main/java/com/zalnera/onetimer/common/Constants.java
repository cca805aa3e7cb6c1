package com.zalnera.onetimer.common;

import android.os.Environment;

import com.zalnera.onetimer.model.NotePhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;

/**
 * The app's global constants and shared run-time state. The fields without final are written at
 * run time (session, push, server config).
 */
public class Constants {
    /** Per-user database name: "oneTimer" signed out, "oneTimer_<user id>" signed in. */
    public static String database = "oneTimer";
    /** Where pictures are saved and cropped; ends with a separator. */
    public static String StoragePath = Environment.getExternalStorageDirectory().getPath() + "/OneTimer/";
    /** The FileProvider authority, the one the screens also name literally. */
    public static final String fileProvider = "com.zalnera.onetimer.activity.fileprovider";
    public static final String GIF = ".gif";
    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    public static final int maxPhotoCnt = 6;

    /** Server config (app_config) and device state. */
    public static double vip_fee = 12.0;
    public static int share = 0;
    public static String Version = "";
    public static String cityCode = "";
    public static String pushToken = "";
    public static String channelId = "";
    public static int badgeCount = 0;

    /** Push SDK keys: none are held, the push stand-ins need none. */
    public static final String xmAppId = "";
    public static final String xmAppKey = "";
    public static final String opAppKey = "";
    public static final String opAppSecret = "";

    /** Items created while signed out, uploaded after sign-in. */
    public static Set<String> item_rowids = new HashSet<>();
    /** Item rowids whose upload is in flight. */
    public static ArrayList<String> uploadItems = new ArrayList<>();
    /** Photos picked for a note, handed from ChosePhotoActivity to the note editor. */
    public static List<NotePhoto> tempNotePhotoList = new ArrayList<>();
    /** Photo paths picked for the chat, handed from SelectPhotoActivity to the chat. */
    public static List<String> chat_photo_temp = new ArrayList<>();

    /** Item colours: five grids of 6, 5, 6, 5 and 6 swatches (indexes 0 to 27). */
    public static final String[] default_bgcolor_arr = {
            "#F25C54", "#F27059", "#F4845F", "#F79D65", "#F7B267", "#F9C74F",
            "#90BE6D", "#43AA8B", "#4D908E", "#577590", "#277DA1",
            "#2EC4B6", "#3A86FF", "#5E60CE", "#7400B8", "#9D4EDD", "#C77DFF",
            "#FF6392", "#FF85A1", "#E5989B", "#B5838D", "#6D6875",
            "#8D99AE", "#2B2D42", "#606C38", "#BC6C25", "#DDA15E", "#3D405B"};
    /** Reminder periods, in the order daily, weekly, monthly, yearly (their index is stored). */
    public static final String[] period_arr = {"每天", "每周", "每月", "每年"};
    /** Weekdays from Sunday, so that index = Calendar.DAY_OF_WEEK - 1. */
    public static final String[] weekday_arr = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /** Share kinds by Item.share_type: none, read, read-write, fork, manage. */
    public static final String[] shared_typeArr = {"不共享", "只读", "读写", "复刻", "管理"};

    /** Item templates offered on the first start and in ItemAddActivity: "id" is the server's level-1 tag id, "name" the label. */
    public static List<Map<String, String>> getItemArr() {
        String[] names = {"学习", "阅读", "运动", "工作", "写作", "绘画", "乐器", "冥想"};
        List<Map<String, String>> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Map<String, String> item = new HashMap<>();
            item.put("id", String.valueOf(i + 1));
            item.put("name", names[i]);
            items.add(item);
        }
        return items;
    }
}
