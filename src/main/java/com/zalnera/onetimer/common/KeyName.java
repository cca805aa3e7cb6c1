/*
 * Holds a flat set of public string constants, each a fixed key that other code can reference by
 * name instead of retyping the literal. Most values are lowercase with underscores, a few are
 * camel case, and one contains a digit. There is no logic, state or call order: every member is a
 * static final String initialized from a literal. The Java compiler therefore inlines each value
 * into any class that uses it, so a changed value only reaches callers after they are recompiled.
 */
package com.zalnera.onetimer.common;

/**
 * The class has only static members but keeps Java's implicit public constructor, so it can be
 * instantiated even though an instance carries nothing.
 */
public class KeyName {
    public final static String TOKEN = "token";
    public final static String ID = "id";
    public final static String ROWID = "rowid";
    public final static String NID = "nid";
    public final static String USER_ID = "user_id";

    // 用户信息相关
    public final static String AVATAR = "avatar";
    public final static String NICKNAME = "nickname";
    public final static String GENDER = "gender";
    public final static String SIGNATURE = "signature";
    public final static String DEVICE_NAME = "device_name";
    public final static String MOBILE_PHONE = "mobile_phone";
    public final static String BIND_PHONE = "bind_phone";
    /**
     * UID ("uid") and UIDS ("uids") are distinct values, and code that compares keys with String
     * equality treats them as unrelated.
     */
    public final static String UID = "uid";
    public final static String UIDS = "uids";
    public final static String AGE_GROUP = "age_group";
    /**
     * IS_OPEN, IS_CLOSE, OPEN and CLOSE are four different strings; the "is_" prefix is part of
     * the value, so "is_open" never equals "open".
     */
    public final static String IS_OPEN = "is_open";
    public final static String IS_CLOSE = "is_close";
    public final static String CLOSE = "close";
    public final static String OPEN = "open";
    public final static String BLOCK_UID = "block_uid";
    public final static String BLOCK_END = "block_end";
    public final static String LAT = "lat";
    public final static String LNG = "lng";
    public final static String CITYCODE = "citycode";
    public final static String LEVEL = "level";
    public final static String CAN_INTERACT = "can_interact";
    public final static String IS_INTERACT = "is_interact";
    public final static String VIP_PRICE = "vip_price";
    public final static String SHARE_UNREAD = "share_unread";
    // 第三方登录
    public final static String UNIONID = "unionid";
    public final static String OPENID = "openid";
    public final static String ACCESS_TOKEN = "access_token";
    public final static String NAME = "name";
    public final static String CREATE_TIME = "create_time";
    public final static String EXPIRES_IN = "expires_in";


    public final static String SESSION_ID = "session_id";
    public final static String IMAGE = "image";
    public final static String BODY = "body";


    // 用户信息
    public final static String USERINFO = "userInfo";
    public final static String PROPERTIES = "properties";
    public final static String ACHIEVEMENT = "achievement";
    public final static String PASSWORD = "password";

    public final static String CLIENT_ID = "client_id";
    public final static String COMMAND = "command";


    public final static String FOLLOW_TIMELINE = "follow_timeline";


    public final static String T = "t";
    public final static String IS_SEND = "is_send";
    public final static String NOTE_ROWID = "note_rowid";
    public final static String ITEM_PID = "item_pid";

    public final static String PT_ON = "pt_on";
    public final static String PT_TYPE = "pt_type";
    public final static String PT_DATA = "pt_data";

    // 返回状态
    public final static String CODE = "code";
    public final static String ACTION = "action";

    public final static String SOUND = "sound";
    public final static String RECEIVE = "receive";
    public final static String UTYPE = "utype";
    public final static String TYPE = "type";
    public final static String REFERER = "referer";
    public final static String INFO = "info";
    /**
     * ITEM_ID ("item_id") and ITEMID further down ("itemid") differ only by the underscore, and
     * ITEM_ROWID ("item_rowid") is a third variant, so pick the constant whose exact spelling the
     * other side expects.
     */
    public final static String ITEM_ID = "item_id";
    public final static String KIND = "kind";
    public final static String STATE = "state";
    public final static String TOTAL = "total";
    public final static String COUNT = "count";
    public final static String FOLLOWER = "follower";
    public final static String FOLLOWED = "followed";
    public final static String UNREAD_COUNT = "unread_count";
    public final static String FILE = "file";
    public final static String POST = "post";
    /**
     * APP_VERSION ("app_version") is a different string from APP_VER ("app_ver") in the app keys
     * group, so the two cannot be swapped.
     */
    public final static String APP_VERSION = "app_version";

    public final static String IS_REPLY = "is_reply";
    public final static String IDENTIFIER = "identifier";
    public final static String LAST_TIME = "last_time";
    public final static String LEFT = "left";
    public final static String RIGHT = "right";

    public final static String LAST_TEXT = "last_text";
    public final static String MINUTE = "minute";
    public final static String CIPHER = "cipher";
    public final static String START_TIME = "start_time";
    public final static String COMMENT = "comment";
    public final static String TAG_NAME = "tag_name";

    public final static String PRESET_TIME = "preset_time";
    public final static String MAX_TIME = "max_time";
    public final static String VIEWED = "viewed";
    public final static String ORDER = "order";


    /**
     * Camel case like USERINFO: the value is "errorInfo", with a capital I.
     */
    public final static String ERRORINFO = "errorInfo";
    public final static String MONTH = "month";
    public final static String DAY = "day";
    public final static String WEEKDAY = "weekday";

    public final static String REMAIN_COUNT = "remain_count";
    public final static String ACTUSER = "actuser";
    public final static String ACTUID = "actuid";
    /**
     * The name is all caps but the value is "isGuide"; only the value takes part in any
     * comparison.
     */
    public final static String ISGUIDE = "isGuide";

    public final static String SORT = "sort";

    public final static String TARGET_TIME = "target_time";
    public final static String STARTP = "startp";
    public final static String ENDP = "endp";

    public final static String ITEMID = "itemid";
    public final static String UPDATE_TIME = "update_time";
    public final static String BEFORE = "before";
    public final static String AFTER = "after";
    public final static String TO_UID = "to_uid";
    public final static String FROM_UID = "from_uid";
    public final static String REPLY_UID = "reply_uid";
    public final static String REPLY_CID = "reply_cid";

    /**
     * In this group the names and values diverge: ISHINT_LEFTSLIDE holds "hint_left_slide", with
     * no "is" and an extra underscore, and SHOWED_LEFTSLIDE_IV holds "showed_left_slide_iv", so a
     * value cannot be found by guessing it from the constant name.
     */
    public final static String ISHINT_LEFTSLIDE = "hint_left_slide";
    public final static String ISHINT_LONGCLICK = "hint_longclick";
    public final static String ISHINT_LONGCLICK_ITEM = "hint_longclick_item";
    public final static String SHOWED_LEFTSLIDE_IV = "showed_left_slide_iv";

    public final static String CONTENT = "content";
    public final static String AUDIO = "audio";
    public final static String IS_VIP = "is_vip";
    public final static String TIMESTAMP = "timestamp";
    public final static String SHARE = "share";
    public final static String FLAG = "flag";
    public final static String LIKE_FLAG = "like_flag";
    public final static String URL = "url";
    public final static String RATE = "rate";
    public final static String MEDIA = "media";
    public final static String SMS_TOKEN = "sms_token";
    public final static String THREAD = "thread";
    public final static String PHONE = "phone";
    public final static String POSTTIME = "posttime";
    public final static String DESC = "desc";
    public final static String KEYWORD = "keyword";
    public final static String GROUP = "group";
    public final static String V2 = "v2";
    public final static String PERIOD = "period";
    public final static String IM = "im";
    public final static String HEADERBG = "headerbg";
    public final static String BGCOLOR = "bgcolor";
    public final static String FROM = "from";
    public final static String REPORT = "report";
    public final static String SHARE_TYPE = "share_type";


    // app keys

    public final static String APP_VER = "app_ver";
    public final static String OS_VERSION = "os_version";
    public final static String MODEL = "model";
    public final static String BRAND = "brand";
    public final static String ARCH = "arch";
    public final static String APP_TYPE = "app_type";


    public final static String ACT = "act";
    public final static String PAGE = "page";


    /**
     * ITEMDATA has no underscore in its name, but its value "item_data" does.
     */
    public final static String ITEMDATA = "item_data";


    public final static String DISTANCE = "distance";
    public final static String DATA = "data";
    public final static String TIME = "time";
    public final static String CUPS = "cups";


    public final static String PID = "pid";
    public final static String CID = "cid";
    public final static String NUM = "num";

    public final static String POSITION = "position";
    public final static String SCALE = "scale";

    public final static String BRIEF = "brief";
    public final static String DURATION = "duration";
    public final static String END_TIME = "end_time";
    public final static String HOUR = "hour";
    public final static String ITEM_ROWID = "item_rowid";
    public final static String OBJ_ID = "obj_id";
    public final static String OBJ_TYPE = "obj_type";
    public final static String ORIGIN_PHOTO = "origin_photo";
    public final static String PHOTO_ID = "photo_id";
    public final static String PHOTO_IDS = "photo_ids";
    public final static String REGION = "region";
    public final static String REQUEST = "request";
    public final static String SUB_TYPE = "sub_type";
    public final static String TAG_ID = "tag_id";
    public final static String THUMB = "thumb";
    public final static String TIMELINE = "timeline";
    public final static String TITLE = "title";
    public final static String TRACE_ID = "trace_id";
    /**
     * USER_TOKEN ("user_token") is separate from TOKEN ("token") and SMS_TOKEN ("sms_token"); each
     * constant carries its own full string.
     */
    public final static String USER_TOKEN = "user_token";
    public final static String VERSION = "version";
    public final static String WAVEFORM = "waveform";
}
