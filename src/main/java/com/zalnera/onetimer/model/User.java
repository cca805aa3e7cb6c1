/*
 * Holds the signed-in account as one shared instance and keeps it in step with the server.
 * fillWithMap merges server maps into the fields. logined decides whether the instance counts as
 * signed in. logout clears the fields, resets the database name and closes the XMPP connection.
 * restartSession re-checks the session with the stored id and token, merges the answer, reconnects
 * XMPP when needed and announces the refresh with a local broadcast, and it always fetches the app
 * config to update the VIP price.
 */
package com.zalnera.onetimer.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.onetimer.xmpp.XmppConnection;

import okhttp3.Request;
import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.FormBody;

import java.lang.reflect.Type;
import java.util.Map;

public class User {
    /**
     * getCurrentUser hands this out, but the public constructor can still make separate instances.
     */
    private static User mInstance;
    public String user_id;
    public String gender;
    public String nickname;
    public String access_token;
    public String expires_in;
    public int is_vip;
    public int bind_phone;
    public String age_group;
    public UserIM im;
    public String headerbg;
    public String signature;
    public String utype;

    public String block_end;

    /**
     * Only logout writes this field here, setting it back to 0.
     */
    public int user_action;

    public int remain_count;

    /**
     * Creates the instance on the first call and returns the same one afterwards. logout clears
     * its fields but keeps the instance.
     */
    public static User getCurrentUser() {
        if (mInstance == null)
            mInstance = new User();

        return mInstance;
    }

    public User() {

    }

    /**
     * Merges a server map into this user. Most fields change only when their key is present. A
     * missing gender key becomes "NONE". age_group and headerbg are likewise gated on their own
     * keys, so a missing key keeps the stored value. Numeric fields throw
     * NumberFormatException on non-integer text.
     */
    public void fillWithMap(Map<String, Object> map) {
        String user_id = map.get("user_id") == null ? null : map.get("user_id").toString();
        if (user_id != null)
            this.user_id = user_id;
        String access_token = map.get("access_token") == null ? null : map.get("access_token").toString();
        if (access_token != null)
            this.access_token = access_token;
        String nickname = map.get("nickname") == null ? null : map.get("nickname").toString();
        if (nickname != null)
            this.nickname = nickname;
        String gender = map.get("gender") == null ? "NONE" : map.get("gender").toString();
        if (gender != null)
            this.gender = gender;
        String expires_in = map.get("expires_in") == null ? null : map.get("expires_in").toString();
        if (expires_in != null)
            this.expires_in = expires_in;
        String is_vip = map.get("is_vip") == null ? null : map.get("is_vip").toString();
        if (is_vip != null)
            this.is_vip = Integer.parseInt(is_vip);
        String bind_phone = map.get("bind_phone") == null ? null : map.get("bind_phone").toString();
        if (bind_phone != null)
            this.bind_phone = Integer.parseInt(bind_phone);
        String age_group = map.get("age_group") == null ? null : map.get("age_group").toString();
        if (age_group != null)
            this.age_group = age_group;
        // im arrives as an object, so it is turned back into text and parsed by Gson into UserIM.
        // A missing key or a null parse result leaves the stored im in place.
        UserIM im = null;
        if (map.get("im") != null) {
            Type type = new TypeToken<UserIM>() {
            }.getType();
            im = new Gson().fromJson(map.get("im").toString(), type);
        }
        if (im != null)
            this.im = im;
        String headerbg = map.get("headerbg") == null ? null : map.get("headerbg").toString();
        if (headerbg != null)
            this.headerbg = headerbg;
        String signature = map.get("signature") == null ? null : map.get("signature").toString();
        if (signature != null)
            this.signature = signature;
        String utype = map.get("utype") == null ? null : map.get("utype").toString();
        if (utype != null)
            this.utype = utype;
        String block_end = map.get("block_end") == null ? null : map.get("block_end").toString();
        if (block_end != null)
            this.block_end = block_end;
        String remain_count = map.get("remain_count") == null ? null : map.get("remain_count").toString();
        if (remain_count != null)
            this.remain_count = Integer.parseInt(remain_count);
    }

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getAccess_token() {
        return access_token;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public int getBind_phone() {
        return bind_phone;
    }

    public String getAge_group() {
        return age_group;
    }

    public String getHeaderbg() {
        return headerbg;
    }

    public String getSignature() {
        return signature;
    }

    public String getUtype() {
        return utype;
    }

    public String getBlock_end() {
        return block_end;
    }

    public int getRemain_count() {
        return remain_count;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public void setBind_phone(int bind_phone) {
        this.bind_phone = bind_phone;
    }

    public void setAge_group(String age_group) {
        this.age_group = age_group;
    }

    public void setHeaderbg(String headerbg) {
        this.headerbg = headerbg;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUtype(String utype) {
        this.utype = utype;
    }

    public void setIm(UserIM im) {
        this.im = im;
    }

    public UserIM getIm() {
        return im;
    }

    public void setBlock_end(String block_end) {
        this.block_end = block_end;
    }

    public void setRemain_count(int remain_count) {
        this.remain_count = remain_count;
    }

    /**
     * Returns true only for a user_id that parses as an integer above zero. "42" gives true, "0"
     * or null gives false, and "abc" throws inside the try and is caught, which gives false.
     */
    public boolean logined() {
        try {
            if (user_id != null && !c_2.isNullOrEmpty(user_id) && Integer.parseInt(user_id) > 0)
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resets every field: strings become null except age_group, which becomes "", and int fields
     * become 0. The instance is kept, so later getCurrentUser calls return this cleared object.
     */
    public void logout() {
        setUser_id(null);
        setGender(null);
        setAccess_token(null);
        setNickname(null);
        setExpires_in(null);
        setIm(null);
        setIs_vip(0);
        setBind_phone(0);
        setAge_group("");
        setHeaderbg(null);
        setSignature(null);
        setUtype(null);
        setHeaderbg(null);
        setSignature(null);
        setBlock_end(null);
        setRemain_count(0);
        user_action = 0;
        // The database name is set back before updateCurrentSqlite runs, so that call sees the new
        // name.
        Constants.database = "oneTimer";
        DBSqliteManager.updateCurrentSqlite();
        //退出xmpp
        XmppConnection.getInstance().closeConnection();
    }

    /**
     * Sends two independent requests. The session refresh is skipped when user_id is empty, but
     * the app config request goes out in every case. Both are enqueued, so the method returns
     * before either answer arrives.
     */
    public void restartSession(final Context context) {
        if (!TextUtils.isEmpty(getUser_id())) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("user_id", getUser_id()).add("access_token", getAccess_token());
            RequestBody requestBody = formBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(Api.getURLForApi("user_refresh"));
            requestBuilder.post(requestBody);
            Request request = requestBuilder.build();
            Call mCall = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
            HttpResponseCallback mCallBack = new HttpResponseCallback<>(new ResultCallback<String>() {
                @Override
                public void onReqSuccess(String result) {
                    if (c_2.isNullOrEmpty(result))
                        return;
                    try {
                        Type type = new TypeToken<JSONResult<Map<String, Object>>>() {
                        }.getType();
                        JSONResult<Map<String, Object>> jsonObject = new Gson().fromJson(result, type);
                        // Unlike the config answer, code is not checked here, and any non-null
                        // data is merged into this user.
                        if (jsonObject != null && jsonObject.data != null) {
                            fillWithMap(jsonObject.data);
                            // XMPP login runs only when checkConnection reports no connection, so
                            // an existing connection is reused.
                            XmppConnection xmConn = XmppConnection.getInstance();
                            if (!xmConn.checkConnection()) {
                                xmConn.login(context);
                            }
                            // The broadcast needs a non-null context, so it is skipped when none
                            // was given.
                            if (context != null) {
                                Intent intent = new Intent();
                                intent.setAction("action_user_restart_session");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                    } catch (JsonParseException e) {
                        // Only JSON parse failures are caught. They happen before fillWithMap, so
                        // the user stays as it was.
                        e.printStackTrace();
                    }
                }

                // A failed refresh is ignored and the stored session stays as it was.
                @Override
                public void onReqFailed(String errorMsg) {

                }
            });
            mCall.enqueue(mCallBack);
        }

        //请求app config!
        RequestBody requestBody = new FormBody.Builder().build();
        // An empty form body is still attached, so the config request goes out as a POST.
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.post(requestBody);
        requestBuilder.url(Api.getURLForApi("app_config"));
        Request request = requestBuilder.build();
        Call mCall = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
        HttpResponseCallback mCallBack = new HttpResponseCallback<>(new ResultCallback<String>() {
            @Override
            public void onReqFailed(String errorMsg) {

            }

            @Override
            public void onReqSuccess(String result) {
                if (c_2.isNullOrEmpty(result))
                    return;
                JSONResult<Map<String, Object>> jsonObject = new Gson().fromJson(result, new TypeToken<JSONResult<Map<String, Object>>>() {
                }.getType());
                // Config applies only when code is 0. A missing vip_price keeps the current
                // Constants.vip_fee, while "12.5" sets it to 12.5. Non-numeric text throws
                // NumberFormatException, and nothing here catches it.
                if (jsonObject == null || jsonObject.code != 0)
                    return;
                if (jsonObject.data != null) {
                    Constants.vip_fee = jsonObject.data.get("vip_price") == null ? Constants.vip_fee : Double.parseDouble(jsonObject.data.get("vip_price").toString());
                }
            }
        });
        mCall.enqueue(mCallBack);
    }
}
