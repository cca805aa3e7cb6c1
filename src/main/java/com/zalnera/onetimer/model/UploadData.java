/*
 * Sends locally stored item rows to the server, one form POST per row, and writes the server's
 * answer back into the local item and note tables. Callers take the shared instance from
 * getCurrentUpload, then call UploadItemData, which reads the matching rows and passes each row
 * not already in flight to doUpload. Constants.uploadItems is the shared in-flight list: doUpload
 * adds a rowid before sending, and either callback removes it. A logged-in current user is needed,
 * since its id and token go with every request.
 */
package com.zalnera.onetimer.model;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;

import okhttp3.Request;
import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.FormBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadData {
    private List<Map<String, Object>> itemList = new ArrayList<>();
    private Intent intent;
    private User current_user;
    private Map<String, Object> map;
    private RequestBody requestBody;
    private Request request;

    private static UploadData uploadData;
    private static Context mContext;

    /**
     * Creates the instance on the first call and returns that same one afterwards. mContext is
     * replaced on every call, so the latest caller's Context is what later database access and
     * broadcasts use.
     */
    public static UploadData getCurrentUpload(Context context) {
        mContext = context;
        if (uploadData == null) {
            uploadData = new UploadData();
        }
        return uploadData;
    }

    public void UploadItemData(final String rowid, String item_id) {
        current_user = User.getCurrentUser();
        map = new HashMap<>();
        if (!c_2.isNullOrEmpty(rowid)) {
            map.put("rowid", rowid);
        }
        map.put("item_id", item_id);
        // The map passed to getData carries rowid only when one is given. itemList and map are
        // instance fields, so each pass of the loop below overwrites the shared map with the
        // current row.
        itemList = DBSqliteManager.getCurrentSqlite(mContext).getData(map, SQLiteData.ItemData(), "item_id", c_2.isNullOrEmpty(rowid) ? null : "rowid", "");
        if (itemList != null && itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                map = itemList.get(i);
                // This check depends only on current_user, so with no logged-in user every row is
                // skipped.
                if (current_user != null && current_user.logined()) {
                    String itemRowId = map.get("rowid").toString();
                    if (Constants.uploadItems == null)
                        Constants.uploadItems = new ArrayList<>();
                    // isUploading reaches size - 1 only when no entry equals itemRowId. With
                    // uploadItems ["3","5"] and rowid "7" it ends at 1 and the upload starts. With
                    // rowid "5" the loop breaks with isUploading at 0, so the row is skipped. With
                    // an empty list both sides are -1 and the upload starts.
                    int isUploading = -1;
                    for (int j = 0; j < Constants.uploadItems.size(); j++) {
                        if (Constants.uploadItems.get(j).equals(itemRowId)) {
                            break;
                        } else
                            isUploading = j;
                    }
                    if (isUploading == Constants.uploadItems.size() - 1) {
                        doUpload(itemRowId, map);
                    }
                }
            }
        }
    }

    /**
     * The rowid is recorded as in flight before the request is built, and removed when the answer
     * (or the failure) comes back.
     */
    private void doUpload(final String rowid, Map<String, Object> map) {
        Constants.uploadItems.add(rowid);
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Each item column falls back to a default when the row lacks it (0, an empty name or a
        // fixed bgcolor), so every column is always sent. user_id and access_token are sent as
        // they stand.
        formBuilder.add("user_id", current_user.getUser_id())
                .add("access_token", current_user.getAccess_token())
                .add("item_id", map.get("item_id") == null ? "0" : map.get("item_id").toString())
                .add("bgcolor", map.get("bgcolor") == null ? "#F1F2F3" : map.get("bgcolor").toString())
                .add("tag_id", map.get("tag_id") == null ? "0" : map.get("tag_id").toString())
                .add("name", map.get("name") == null ? "" : map.get("name").toString())
                .add("target_time", map.get("target_time") == null ? "0" : map.get("target_time").toString())
                .add("preset_time", map.get("preset_time") == null ? "0" : map.get("preset_time").toString())
                .add("pt_type", map.get("pt_type") == null ? "0" : map.get("pt_type").toString())
                .add("pt_on", map.get("pt_on") == null ? "0" : map.get("pt_on").toString())
                .add("sort", map.get("sort") == null ? "0" : map.get("sort").toString());
        requestBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(Api.getURLForApi("item_upload"));
        requestBuilder.post(requestBody);
        request = requestBuilder.build();
        Call mCall = OKHttpClientFactory.getAsyncHttpClient().newCall(request);
        HttpResponseCallback mCallBack = new HttpResponseCallback<>(new ResultCallback<String>() {
            @Override
            public void onReqFailed(String errorMsg) {
                // Freeing the rowid on failure lets a later UploadItemData call send the row
                // again.
                Constants.uploadItems.remove(rowid);
            }

            @Override
            public void onReqSuccess(String result) {
                // The rowid is freed before the answer is checked, so an empty or unparsable
                // answer also leaves the row free to resend.
                Constants.uploadItems.remove(rowid);
                if (c_2.isNullOrEmpty(result))
                    return;
                try {
                    Type type = new TypeToken<JSONResult<Map<String, Integer>>>() {
                    }.getType();
                    JSONResult<Map<String, Integer>> jsonObject = new Gson().fromJson(result, type);
                    // Only code 0 with non-null data changes the database; any other answer is
                    // dropped without notice.
                    if (jsonObject != null && jsonObject.code == 0 && jsonObject.data != null) {
                        Map<String, Integer> mp = (Map<String, Integer>) jsonObject.data;
                        // Reuses the shared map field. The item row matching rowid gets the
                        // server's item_id when present, and update_time is put into the map even
                        // when the answer lacks it.
                        UploadData.this.map = new HashMap<>();
                        UploadData.this.map.put("rowid", rowid);
                        if (mp.get("item_id") != null) {
                            UploadData.this.map.put("item_id", mp.get("item_id"));
                        }
                        UploadData.this.map.put("update_time", mp.get("update_time"));
                        DBSqliteManager.getCurrentSqlite(mContext).update(SQLiteData.ItemData(), UploadData.this.map, "rowid");
                        //再更新记事的ID
                        UploadData.this.map = new HashMap<>();
                        // Notes point to their item through item_rowid, so all notes of this row
                        // receive the server's item_id.
                        UploadData.this.map.put("item_rowid", rowid);
                        if (mp.get("item_id") != null) {
                            UploadData.this.map.put("item_id", mp.get("item_id"));
                        }
                        DBSqliteManager.getCurrentSqlite(mContext).update(SQLiteData.NoteData(), UploadData.this.map, "item_rowid");
                        // The done broadcast is sent only when the server returned an item_id,
                        // which travels as text in the item_id extra.
                        if (!c_2.isNullOrEmpty(rowid) && mp.get("item_id") != null) {
                            intent = new Intent();
                            intent.setAction("action_upload_item_done");
                            intent.putExtra("item_id", mp.get("item_id").toString());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    }
                } catch (JsonParseException e) {
                    // A parse failure is only logged, and nothing local changes.
                    e.printStackTrace();
                }

            }
        });
        // The call is enqueued, so doUpload returns at once and the callbacks apply the results
        // later.
        mCall.enqueue(mCallBack);
    }
}
