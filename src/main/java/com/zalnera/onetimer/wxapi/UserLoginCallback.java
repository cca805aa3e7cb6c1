/*
 * Runs after the app's user_login call. The answer fills the shared User and restarts its session.
 * Then each item in the shared "oneTimer" database is copied into a per-user database, together
 * with its notes, each note's records and the item's notifications, and every parent row id is
 * remapped to the newly inserted row. Only after the copy is the shared file deleted,
 * Constants.database switched and a sync started. The session fields are then saved, the push
 * token is registered and the login broadcast is sent, in that order.
 */
package com.zalnera.onetimer.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.SyncItem;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.sqlite.SQLiteManager;
import com.zalnera.onetimer.utils.BitmapSaver;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Completes a sign-in from the user_login answer, for WeChat (WXEntryActivity) and for phone
 * (LoginActivity): fills User, moves the guest's data into the user's database, saves the session
 * under "userInfo", registers the push token, broadcasts action_user_login and closes the screen.
 */
public class UserLoginCallback implements ResultCallback
{
    /**
     * A plain Activity, so the phone-login screen can reuse this callback; the activity is
     * finished on a failed request and at the end of a successful migration.
     */
    final Activity activity;
    
    public UserLoginCallback(final Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReqFailed(final Object o) {
        // A failed request closes the screen first and then shows the request-failed toast, with
        // the finished activity as context.
        this.activity.finish();
        Toast.makeText(this.activity, this.activity.getString(R.string.wx_login_request_failed), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onReqSuccess(final Object o) {
        final String s = (String)o;
        // An empty body ends here without finishing the activity or showing any message.
        if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(s)) {
            return;
        }
        try {
            final JSONResult jsonResult = new Gson().fromJson(s, new LoginResultTypeToken(this).getType());
            // A null result or any non-zero code also returns silently; only code 0 goes on to
            // fill the user and move the data.
            if (jsonResult == null || jsonResult.code != 0) {
                return;
            }
            final User currentUser = User.getCurrentUser();
            // data arrives from Gson as a raw map; fillWithMap reads its entries into the shared
            // user, whose user_id names the target database below.
            currentUser.fillWithMap((Map)jsonResult.data);
            currentUser.restartSession(this.activity);
            // For example, a user_id of 42 gives the database oneTimer_42, and that name later
            // becomes Constants.database.
            final String userDatabase = "oneTimer_" + currentUser.getUser_id();
            // The parent of the files directory plus /databases/, the folder where the shared
            // database file is deleted once the copy is done.
            final String databaseDir = this.activity.getApplicationContext().getFilesDir().getParent() + "/databases/";
            final SQLiteManager defaultManager = new SQLiteManager(this.activity, "oneTimer", null, 1);
            // Both managers are open at the same time: rows are read from defaultManager and
            // written through userManager.
            final SQLiteManager userManager = new SQLiteManager(this.activity, userDatabase, null, 1);
            // Copy items with their notes, records and notifications from the shared database into the user's database.
            final List<Map<String, Object>> items = defaultManager.getData(new HashMap<>(), SQLiteData.ItemData(), null, null, null);
            // When the shared database has no items, the copy is skipped, but the deletion, the
            // database switch and the sync below still run.
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); ++i) {
                    final Map<String, Object> item = items.get(i);
                    int oldItemRowId;
                    // rowid is read as an Object and may print as a decimal such as "7.0", so it
                    // is parsed as a double and then cast to int; a missing rowid becomes 0.
                    if (item.get("rowid") == null) {
                        oldItemRowId = 0;
                    }
                    else {
                        oldItemRowId = (int)Double.parseDouble(item.get("rowid").toString());
                    }
                    final HashMap<String, Object> itemValues = new HashMap<String, Object>();
                    // Each column falls back to 0 or to an empty string when it is absent, so a
                    // missing column never reaches the insert as null.
                    itemValues.put("item_id", (item.get("item_id") == null) ? Integer.valueOf(0) : item.get("item_id"));
                    itemValues.put("item_pid", (item.get("item_pid") == null) ? Integer.valueOf(0) : item.get("item_pid"));
                    // uid is not copied from the item; it is set to the signed-in user's id, so
                    // the items now belong to that user.
                    itemValues.put("uid", currentUser.getUser_id());
                    itemValues.put("tag_id", (item.get("tag_id") == null) ? Integer.valueOf(0) : item.get("tag_id"));
                    itemValues.put("sort", (item.get("sort") == null) ? Integer.valueOf(0) : item.get("sort"));
                    itemValues.put("target_time", (item.get("target_time") == null) ? Integer.valueOf(0) : item.get("target_time"));
                    itemValues.put("name", (item.get("name") == null) ? "" : item.get("name"));
                    itemValues.put("bgcolor", (item.get("bgcolor") == null) ? "" : item.get("bgcolor"));
                    itemValues.put("properties", (item.get("properties") == null) ? "" : item.get("properties"));
                    itemValues.put("update_time", (item.get("update_time") == null) ? Integer.valueOf(0) : item.get("update_time"));
                    itemValues.put("preset_time", (item.get("preset_time") == null) ? Integer.valueOf(0) : item.get("preset_time"));
                    itemValues.put("arch", (item.get("arch") == null) ? Integer.valueOf(0) : item.get("arch"));
                    itemValues.put("cups", (item.get("cups") == null) ? Integer.valueOf(0) : item.get("cups"));
                    itemValues.put("pt_type", (item.get("pt_type") == null) ? Integer.valueOf(0) : item.get("pt_type"));
                    itemValues.put("pt_on", (item.get("pt_on") == null) ? Integer.valueOf(0) : item.get("pt_on"));
                    userManager.insert(itemValues, SQLiteData.ItemData());
                    // Row id of the item just inserted, read through lastId and parsed the same
                    // way as rowid. The children point to this row instead of the old one: for
                    // example, an item whose old rowid is 3 and which is copied as new row 11
                    // gives its notes, records and notifications item_rowid 11.
                    final int newUserToken = (int)Double.parseDouble(userManager.lastId(SQLiteData.ItemData()));
                    // Children are looked up by the old rowid, so an item whose rowid read as 0 is
                    // copied without its notes and notifications.
                    if (oldItemRowId > 0) {
                        final HashMap<String, Object> itemQuery = new HashMap<String, Object>();
                        itemQuery.put("item_rowid", oldItemRowId);
                        // In the shared database, notes and notifications are matched on
                        // item_rowid alone.
                        final List<Map<String, Object>> notes = defaultManager.getData(itemQuery, SQLiteData.NoteData(), "item_rowid", null, null);
                        final List<Map<String, Object>> notifications = defaultManager.getData(itemQuery, SQLiteData.ItemNotificationData(), "item_rowid", null, null);
                        if (notes != null && notes.size() > 0) {
                            for (int j = 0; j < notes.size(); ++j) {
                                final Map<String, Object> note = notes.get(j);
                                int oldNoteRowId;
                                if (note.get("rowid") == null) {
                                    oldNoteRowId = 0;
                                }
                                else {
                                    oldNoteRowId = (int)Double.parseDouble(note.get("rowid").toString());
                                }
                                final HashMap<String, Object> noteValues = new HashMap<String, Object>();
                                noteValues.put("nid", (note.get("nid") == null) ? Integer.valueOf(0) : note.get("nid"));
                                noteValues.put("item_id", (note.get("item_id") == null) ? Integer.valueOf(0) : note.get("item_id"));
                                // The parent link is remapped to the new item row, not copied from
                                // the note.
                                noteValues.put("item_rowid", newUserToken);
                                noteValues.put("start_time", (note.get("start_time") == null) ? Integer.valueOf(0) : note.get("start_time"));
                                noteValues.put("end_time", (note.get("end_time") == null) ? Integer.valueOf(0) : note.get("end_time"));
                                noteValues.put("uid", currentUser.getUser_id());
                                noteValues.put("achievement", (note.get("achievement") == null) ? Integer.valueOf(0) : note.get("achievement"));
                                noteValues.put("duration", (note.get("duration") == null) ? Integer.valueOf(0) : note.get("duration"));
                                noteValues.put("content", (note.get("content") == null) ? "" : note.get("content"));
                                noteValues.put("audio", (note.get("audio") == null) ? "" : note.get("audio"));
                                noteValues.put("waveform", (note.get("waveform") == null) ? "" : note.get("waveform"));
                                noteValues.put("pt_data", (note.get("pt_data") == null) ? "" : note.get("pt_data"));
                                noteValues.put("update_time", (note.get("update_time") == null) ? Integer.valueOf(0) : note.get("update_time"));
                                userManager.insert(noteValues, SQLiteData.NoteData());
                                // The new note row, which the copied records use as their
                                // note_rowid.
                                final int newUserToken2 = (int)Double.parseDouble(userManager.lastId(SQLiteData.NoteData()));
                                // Records need the old note rowid as well, so a note without one
                                // brings no records along.
                                if (oldNoteRowId > 0) {
                                    final HashMap<String, Object> recordQuery = new HashMap<String, Object>();
                                    recordQuery.put("item_rowid", oldItemRowId);
                                    recordQuery.put("note_rowid", oldNoteRowId);
                                    // Records are matched on both the old item_rowid and the old
                                    // note_rowid.
                                    final List<Map<String, Object>> records = defaultManager.getData(recordQuery, SQLiteData.RecordData(), "item_rowid", "note_rowid", null);
                                    if (records != null && records.size() > 0) {
                                        for (int k = 0; k < records.size(); ++k) {
                                            final Map<String, Object> record = records.get(k);
                                            final HashMap<String, Object> recordValues = new HashMap<String, Object>();
                                            // Both parent links are remapped; the record's own
                                            // rowid is not carried over.
                                            recordValues.put("item_rowid", newUserToken);
                                            recordValues.put("note_rowid", newUserToken2);
                                            recordValues.put("name", (record.get("name") == null) ? "" : record.get("name"));
                                            recordValues.put("duration", (record.get("duration") == null) ? Integer.valueOf(0) : record.get("duration"));
                                            recordValues.put("create_time", (record.get("create_time") == null) ? Integer.valueOf(0) : record.get("create_time"));
                                            userManager.insert(recordValues, SQLiteData.RecordData());
                                        }
                                    }
                                }
                            }
                        }
                        if (notifications != null && notifications.size() > 0) {
                            for (int l = 0; l < notifications.size(); ++l) {
                                final Map<String, Object> notification = notifications.get(l);
                                final HashMap<String, Object> notificationValues = new HashMap<String, Object>();
                                // Only item_rowid is remapped; the identifier and schedule fields
                                // are copied as found, with 0 or an empty string in place of
                                // missing values.
                                notificationValues.put("item_rowid", newUserToken);
                                notificationValues.put("identifier", (notification.get("identifier") == null) ? "" : notification.get("identifier"));
                                notificationValues.put("period", (notification.get("period") == null) ? Integer.valueOf(0) : notification.get("period"));
                                notificationValues.put("month", (notification.get("month") == null) ? Integer.valueOf(0) : notification.get("month"));
                                notificationValues.put("weekday", (notification.get("weekday") == null) ? Integer.valueOf(0) : notification.get("weekday"));
                                notificationValues.put("day", (notification.get("day") == null) ? Integer.valueOf(0) : notification.get("day"));
                                notificationValues.put("hour", (notification.get("hour") == null) ? Integer.valueOf(0) : notification.get("hour"));
                                notificationValues.put("minute", (notification.get("minute") == null) ? Integer.valueOf(0) : notification.get("minute"));
                                notificationValues.put("sound", (notification.get("sound") == null) ? "" : notification.get("sound"));
                                userManager.insert(notificationValues, SQLiteData.ItemNotificationData());
                            }
                        }
                    }
                }
            }
            // The shared database file is deleted only after every item and its children have been
            // inserted, because deleting it earlier would drop the data that has not yet been
            // copied.
            BitmapSaver.deletePath(databaseDir + "oneTimer");
            // The new name is set first, so that updateCurrentSqlite and the item sync run after
            // the switch.
            Constants.database = userDatabase;
            DBSqliteManager.updateCurrentSqlite();
            SyncItem.getSyncItem().SynchItem(this.activity);
            // Saved under userInfo after the database switch; is_vip is stored as an int, and the
            // other fields as strings taken from the filled user.
            final SharedPreferences.Editor edit = this.activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
            edit.putString("user_id", currentUser.getUser_id());
            edit.putString("access_token", currentUser.getAccess_token());
            edit.putString("nickname", currentUser.getNickname());
            edit.putString("gender", currentUser.getGender());
            edit.putString("expires_in", currentUser.getExpires_in());
            edit.putInt("is_vip", currentUser.getIs_vip());
            edit.apply();
            // The device is registered only when a push token is known; the answer goes to
            // DeviceRegisterCallback.
            if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(Constants.pushToken)) {
                final FormBody.Builder formBodyBuilder = new FormBody.Builder();
                formBodyBuilder.add("token", Constants.pushToken);
                formBodyBuilder.add("app_type", "2");
                formBodyBuilder.add("app_ver", ComMethod.getVersionName(this.activity));
                // user_id and access_token are sent as empty strings when logined() returns false.
                formBodyBuilder.add("user_id", currentUser.logined() ? currentUser.user_id : "");
                formBodyBuilder.add("access_token", currentUser.logined() ? currentUser.access_token : "");
                formBodyBuilder.add("model", Build.MODEL);
                formBodyBuilder.add("brand", Build.BRAND);
                final RequestBody requestBody = formBodyBuilder.build();
                final Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.post(requestBody);
                requestBuilder.url(Api.getURLForApi("user_register_device"));
                OKHttpClientFactory.getAsyncHttpClient().newCall(requestBuilder.build()).enqueue(new HttpResponseCallback<String>(new DeviceRegisterCallback(this)));
            }
            // The broadcast is sent before the activity closes and does not wait for the device
            // registration, which is only enqueued.
            LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("action_user_login"));
            this.activity.finish();
        }
        catch (JsonParseException ex) {
            // A malformed answer is only logged; the activity stays open and no toast is shown.
            ex.printStackTrace();
        }
    }
}
