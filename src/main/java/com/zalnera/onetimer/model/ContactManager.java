package com.zalnera.onetimer.model;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import app.util.AppUtils2;
import okhttp3.FormBody;
import okhttp3.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat contacts of the Contact table: last message of each peer and its unread count.
 */
public class ContactManager {
    private static ContactManager instance;

    public static synchronized ContactManager getInstance() {
        if (instance == null)
            instance = new ContactManager();
        return instance;
    }

    /**
     * The number of contacts with unread messages.
     */
    public int getUnread_cnt(Context context) {
        return DBSqliteManager.getCurrentSqlite(context).SearchUnreadData(SQLiteData.ContactData());
    }

    /**
     * Stores the last message with a peer, adding the peer on its first message; a "receive"
     * message counts one more unread. A peer with no name yet gets it from the server.
     */
    public synchronized void editContact(Context context, String userId, String lastText, Long time, String type) {
        DBSqliteManager db = DBSqliteManager.getCurrentSqlite(context);
        Map<String, Object> contact = new HashMap<>();
        contact.put("user_id", userId);
        List<Map<String, Object>> rows = db.getData(contact, SQLiteData.ContactData(), "user_id", null, null);
        int unread = rows.isEmpty() ? 0 : Integer.parseInt(rows.get(0).get("unread_count").toString());
        contact.put("unread_count", "receive".equals(type) ? unread + 1 : unread);
        contact.put("last_text", lastText);
        contact.put("last_time", time);
        if (rows.isEmpty())
            db.insert(contact, SQLiteData.ContactData());
        else
            db.update(SQLiteData.ContactData(), contact, "user_id");
        if (rows.isEmpty() || c_2.isNullOrEmpty((String) rows.get(0).get("nickname")))
            loadNickname(context, userId);
        if ("receive".equals(type))
            broadcast(context, OTBroadcastReceiver.ACTION_CONTACT_UNREAD);
    }

    /**
     * Marks every message of the peer as read.
     */
    public void editUnRead(Context context, String userId) {
        Map<String, Object> contact = new HashMap<>();
        contact.put("user_id", userId);
        contact.put("unread_count", 0);
        DBSqliteManager.getCurrentSqlite(context).update(SQLiteData.ContactData(), contact, "user_id");
        broadcast(context, OTBroadcastReceiver.ACTION_CONTACT_UNREAD);
    }

    private static void broadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /** Stores the peer's nickname from the server's user_info (which has no avatar to store). */
    private void loadNickname(final Context context, final String userId) {
        User user = User.getCurrentUser();
        if (!user.logined())
            return;
        FormBody body = new FormBody.Builder().add("user_id", user.getUser_id()).add("access_token", user.getAccess_token()).add("uid", userId).build();
        OKHttpClientFactory.getAsyncHttpClient().newCall(AppUtils2.buildApiRequest(new Request.Builder(), body, "user_info")).enqueue(new HttpResponseCallback<>(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                JSONResult<UserInfo> info = AppUtils2.fromJson(result, new TypeToken<JSONResult<UserInfo>>() {
                }.getType());
                if (info == null || info.code != 0 || c_2.isNullOrEmpty(info.data.nickname))
                    return;
                Map<String, Object> contact = new HashMap<>();
                contact.put("user_id", userId);
                contact.put("nickname", info.data.nickname);
                DBSqliteManager.getCurrentSqlite(context).update(SQLiteData.ContactData(), contact, "user_id");
                broadcast(context, OTBroadcastReceiver.ACTION_UPDATE_CONTACT);
            }

            @Override
            public void onReqFailed(String reason) {
            }
        }));
    }
}
