package com.zalnera.onetimer.common;

import android.app.ActivityThread;

import com.zalnera.onetimer.R;

/**
 * Every URL of the app server, all under one base URL: the setting R.string.api_base_url (the
 * replacement server on this machine), which a test may replace through setBaseUrl. API calls
 * are POSTs to <base>/<name>; the WeChat OAuth stand-in, the documents and the note share page
 * are served under the same base. The setting is read from the running application (found
 * through ActivityThread, so that Api needs no screen class).
 */
public class Api {
    private static String baseUrl;
    public static String API_SHARE_NOTE;
    public static String API_WECHAT_TOKEN;
    public static String API_WECHAT_AUTH;
    public static String API_WECHAT_REFRESH_TOKEN;

    static {
        setBaseUrl(ActivityThread.currentApplication().getString(R.string.api_base_url));
    }

    /** Points every URL, Statics.REQ_PATH included, at base (no trailing "/"). */
    public static void setBaseUrl(String base) {
        baseUrl = base;
        API_SHARE_NOTE = base + "/share/note?nid=";
        API_WECHAT_TOKEN = base + "/wechat/oauth2/access_token?";
        API_WECHAT_AUTH = base + "/wechat/auth?";
        API_WECHAT_REFRESH_TOKEN = base + "/wechat/oauth2/refresh_token?";
        Statics.REQ_PATH = base + "/";
    }

    public static String getURLForApi(String name) { return baseUrl + "/" + name; }

    public static String getUrlOfAgreement() { return baseUrl + "/doc/agreement"; }

    public static String getUrlOfPrivacy() { return baseUrl + "/doc/privacy"; }

    public static String getUrlOfChildProtect() { return baseUrl + "/doc/child_protect"; }
}
