/*
 * Lists the comments and likes left on one shared item, lets the user page through them and lets
 * the user clear them. onCreate takes the item from the "item_data" extra and loads page 1. It
 * then sets the item's share_unread to 0 in the local database and broadcasts
 * "action_shared_item_message_clear" with the item id. loadMessages posts a paged request, and its
 * callback either replaces or extends the shared messages list that MessageAdapter draws. The
 * clear button posts a clear request and empties that list when the server accepts it. Network
 * calls are made only when a logged-in user exists.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.binaryfork.spanny.Spanny;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.model.JSONCommonResult;
import com.zalnera.onetimer.model.JSONResult;
import com.zalnera.onetimer.model.OKHttpClientFactory;
import com.zalnera.onetimer.model.SharedMessage;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.utils.HttpResponseCallback;
import com.zalnera.onetimer.utils.ResultCallback;
import com.zalnera.pulltoRefresh.PullToRefreshBase;
import com.zalnera.pulltoRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SharedMessageActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;
    private Button clearButton;
    private TextView titleView;
    private PullToRefreshListView pullListView;
    private ListView messageListView;
    private MessageAdapter adapter;
    private User user;
    private Item item;
    private Request request;
    private RequestBody formBody;
    /**
     * The page most recently requested. loadMessages sets it before sending, and the callback
     * reads it later to decide between replacing and appending. A newer request sent before an
     * older one returns therefore changes how the older response is merged.
     */
    private int currentPage = 1;
    private String itemId = "";
    /**
     * The backing list for MessageAdapter. Only the network callbacks change it, clearing it for
     * page 1 or after a successful clear.
     */
    List<SharedMessage> messages = new ArrayList<SharedMessage>();
    
    /**
     * Posts user_id, access_token, item_id and the page number as form fields to
     * "shared_item_messages" and returns at once; rows arrive later in the callback. Without a
     * logged-in user nothing is sent and currentPage keeps its old value.
     */
    final void loadMessages(int page) {

        if (this.user != null && this.user.logined()) {

            currentPage = page;

            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            formBodyBuilder.add("user_id", this.user.user_id);
            formBodyBuilder.add("access_token", this.user.access_token);
            formBodyBuilder.add("item_id", this.itemId);
            formBodyBuilder.add("page", currentPage + "");

            formBody = formBodyBuilder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.post(formBody);
            requestBuilder.url(Api.getURLForApi("shared_item_messages"));
            this.request = requestBuilder.build();

            Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(this.request);

            HttpResponseCallback httpResponseCallback = new HttpResponseCallback<String>(new ResultCallback() {
                @Override
                public void onReqFailed(Object errString) {
                    pullListView.onRefreshComplete();
                }
                @Override
                public void onReqSuccess(Object result) {
                    String respString = (String)result;
                    // The body is handled only when isNullOrEmpty returns false for it; otherwise neither the
                    // list nor the pull indicator is touched.
                    if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(respString)) {

                        Gson gson = new Gson();
                        // SharedMessageListType supplies the generic type Gson uses for data,
                        // which the List<SharedMessage> casts below depend on.
                        JSONResult jsonResult = gson.fromJson(respString, new SharedMessageListType(this).getType());

                        if (jsonResult != null && jsonResult.code == 0 && jsonResult.data != null) {
                            // Page 1 replaces the list and later pages extend it. Loading page 3
                            // keeps the rows of pages 1 and 2 and adds page 3's rows after them.
                            if (currentPage == 1) {
                                messages.clear();
                            }
                            
                            if (jsonResult.data != null) {
                                messages.addAll((List<SharedMessage>)jsonResult.data);
                                if (((List<SharedMessage>)jsonResult.data).size() > 0) {
                                    int loadedPage = currentPage;
                                }
                            }
                        }
                        // Runs for every body that passed the isNullOrEmpty check, including non-zero codes,
                        // so the pull indicator stops and the rows are redrawn from the current
                        // list.
                        pullListView.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            call.enqueue(httpResponseCallback);

        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            // nav_left closes the screen and nav_right is the clear button.
            case R.id.nav_left:
                finish();
                break;
            case R.id.nav_right:
                // The clear request sends item.item_id, the same id loadMessages uses. Only code 0
                // empties the local list.
                if (this.user !=null && this.user.logined()) {
                    FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    formBodyBuilder.add("user_id", this.user.user_id);
                    formBodyBuilder.add("access_token", this.user.access_token);
                    formBodyBuilder.add("item_id", this.item.item_id);
                    formBody = formBodyBuilder.build();

                    Request.Builder builder = new Request.Builder();
                    builder.post(formBody);
                    builder.url(Api.getURLForApi("shared_item_message_clear"));
                    this.request = builder.build();

                    Call call = OKHttpClientFactory.getAsyncHttpClient().newCall(request);

                    HttpResponseCallback httpResponseCallback = new HttpResponseCallback<String>(new ResultCallback() {
                        @Override
                        public void onReqFailed(Object errString) {
                        }
                        @Override
                        public void onReqSuccess(Object result) {
                        String respString = (String)result;
                        if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(respString)) {

                            // JSONCommonResult is enough here because only the code is read, not a
                            // data payload.
                            JSONResult jsonResult = JSONCommonResult.fromJsonString(respString);
                            if (jsonResult != null && jsonResult.code == 0) {
                                messages.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

                    call.enqueue(httpResponseCallback);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_message);

        // The "item_data" extra must be present: item_id is read immediately and is used again by
        // the clear request and the unread update.
        this.item = (Item)this.getIntent().getParcelableExtra("item_data");
        this.itemId = item.item_id;

        this.backButton = (Button)this.findViewById(R.id.nav_left);
        this.titleView = (TextView)findViewById(R.id.title);
        this.clearButton = (Button)findViewById(R.id.nav_right);

        backButton.setOnClickListener(this);
        titleView.setText(R.string.view_shared_message);
        clearButton.setText(R.string.clear_shared_message);
        clearButton.setOnClickListener(this);

        pullListView = (PullToRefreshListView)this.findViewById(R.id.shim_message_list);

        messageListView = (ListView)pullListView.getRefreshableView();
        // PULL_FROM_END puts the refresh gesture at the bottom of the list, where further pages
        // are requested through SharedMessageRefreshListener.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullListView.setOnRefreshListener(new SharedMessageRefreshListener(this));

        // The adapter must exist before loadMessages, because the callback calls
        // notifyDataSetChanged on it.
        adapter = new MessageAdapter(this);
        messageListView.setAdapter(adapter);

        // The user must be assigned before loadMessages, which checks the login state and reads
        // the token.
        this.user = User.getCurrentUser();
        loadMessages(currentPage);

        messageListView.setOnItemClickListener(new SharedMessageItemClickListener(this));

        // item_id goes both in the map and as the last argument of update, and share_unread
        // carries the new value 0 for this item.
        HashMap<String, Object> conditions = new HashMap<>();
        conditions.put("item_id", item.item_id);
        conditions.put("share_unread", 0);
        DBSqliteManager.getCurrentSqlite(this).update(SQLiteData.ItemData(), conditions, "item_id");

        // Lets local receivers registered for this action learn that this item's unread shared
        // messages were seen. The action string and the "item_id" extra must match what those
        // receivers expect.
        Intent unreadIntent = new Intent();
        unreadIntent.setAction("action_shared_item_message_clear");
        unreadIntent.putExtra("item_id", item.item_id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(unreadIntent);
    }

    /**
     * Caches the five views of a message_cell row, so each inflated row is searched with
     * findViewById only once.
     */
    protected class MessageViewHolder {

        private TextView nicknameView;
        private TextView contentView;
        private TextView timeView;
        private TextView noteView;
        private ImageView photoView;

        public MessageViewHolder(View v) {
            nicknameView = (TextView)v.findViewById(R.id.nickname);
            contentView = (TextView)v.findViewById(R.id.message);
            timeView = (TextView)v.findViewById(R.id.time);
            photoView = (ImageView)v.findViewById(R.id.photo);
            noteView = (TextView)v.findViewById(R.id.note);
        }
    }

    private class MessageAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public MessageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so callers cannot read rows through getItem; getView reads them
            // straight from messages by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            MessageViewHolder holder;

            // A new row gets its holder stored as the tag. A recycled row takes its holder back
            // from the tag, and all of its views are overwritten below.
            if (v == null) {
                v = inflater.inflate(R.layout.message_cell, parent, false);
                holder = new MessageViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (MessageViewHolder)v.getTag();
            }

            SharedMessage message = messages.get(position);

            holder.nicknameView.setText(message.nickname);

            Spanny spanny = new Spanny();

            // The message type decides the content view: "COMMENT" shows text and "LIKE" shows
            // only a like icon with no text.
            if (message.type.equals("COMMENT")) {
                // A reply prefix is added when reply_uid passes the isNullOrEmpty check and parses to a value
                // above 0. For example, "12" produces "回复", the current user's nickname in the
                // main colour, "：" and then the content. "0" produces the content alone.
                if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(message.reply_uid) && Double.parseDouble(message.reply_uid) > 0) {
                    spanny.append("回复");
                    spanny.append(user.nickname, new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main)));
                    spanny.append("：");
                }
                spanny.append(message.content);
                holder.contentView.setText(spanny);
                // Removes any like icon a recycled row may still carry from an earlier LIKE
                // message.
                holder.contentView.setCompoundDrawables(null, null, null, null);
            } else if (message.type.equals("LIKE")) {
                holder.contentView.setText("");
                Drawable likeDrawable = getDrawable(R.drawable.tool_btn_like_high_light);
                // setCompoundDrawables draws the icon at its bounds, so they must be set first;
                // both sides come from dpToPx(context, 25).
                likeDrawable.setBounds(0, 0, com.heytap.mcssdk.f.c_2.dpToPx(context, 25), com.heytap.mcssdk.f.c_2.dpToPx(context, 25));
                holder.contentView.setCompoundDrawables(likeDrawable, null, null, null);
            }

            // create_time must be a numeric string: Long.parseLong throws NumberFormatException
            // otherwise. The value is then formatted by formatTime with the year-to-seconds pattern.
            holder.timeView.setText(com.heytap.mcssdk.f.c_2.formatTime(Long.valueOf(Long.parseLong(message.create_time)), "yyyy年MM月dd日 HH:mm:ss"));


            // A note with a photo shows the image in photoView; otherwise note_text is written to
            // noteView.
            if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(message.note_photo)) {
                ImageLoader.getInstance().displayImage(message.note_photo, holder.photoView);
            } else {
                holder.noteView.setText(message.note_text);
            }

            return v;
        }
    }
}
