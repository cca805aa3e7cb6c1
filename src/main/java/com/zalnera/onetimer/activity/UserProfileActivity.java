/*
 * Lists the logged-in user's nickname, age group, gender and signature as label/value rows, with
 * item taps handled by ProfileItemClickListener. onCreate builds the labels array and, only when
 * the user is logged in, the values array and the adapter, both read from User.getCurrentUser().
 * Local signature and nickname broadcasts rewrite one entry of values and refresh the adapter, and
 * onDestroy unregisters the receiver.
 */
package com.zalnera.onetimer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.binaryfork.spanny.Spanny;
import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.User;

import java.util.HashMap;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener, OTBroadcastReceiver.OnBroadcastReceiveListener {
    private OTBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    private Button backButton;
    private Button actionButton;
    private TextView titleView;
    private ListView listView;
    private ProfileAdapter adapter;

    /**
     * labels and values are parallel arrays: index 0 is nickname, 1 age group, 2 gender and 3
     * signature. getView and onBroadcastReceive depend on this order.
     */
    private String[] labels, values;
    private User user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        registerReceivers();

        backButton = (Button) findViewById(R.id.back_button);
        actionButton = (Button) findViewById(R.id.action_button);
        titleView = (TextView) findViewById(R.id.title_view);
        backButton.setOnClickListener(this);
        titleView.setText(R.string.title_user_profile);
        actionButton.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.user_profile_list);

        labels = new String[]{getString(R.string.label_profile_nickname), getString(R.string.label_profile_age), getString(R.string.label_profile_gender), getString(R.string.label_profile_signature)};

        user = User.getCurrentUser();

        HashMap<String, String> genderMap = new HashMap<String, String>();
        // Turns the stored gender code into a display word; a code not in the map gives null,
        // which shows as an empty value.
        genderMap.put("F", "女"); genderMap.put("M", "男"); genderMap.put("NONE", "未知");

        // When not logged in, values and adapter stay null and no adapter is set, so the list
        // shows no rows.
        if (user.logined()) {
            // Missing fields fall back to an empty string for nickname and age, the gender label
            // itself for gender, and the signature hint for signature.
            values = new String[] {
                    c_2.isNullOrEmpty(user.getNickname()) ? "" : user.getNickname(),
                    !c_2.isNullOrEmpty(user.getAge_group()) ? user.getAge_group() : "",
                    c_2.isNullOrEmpty(user.getGender()) ? labels[2] : genderMap.get(user.getGender()),
                    c_2.isNullOrEmpty(user.getSignature()) ? getString(R.string.hint_user_signature) : user.getSignature()
            };

            adapter = new ProfileAdapter();
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new ProfileItemClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastManager != null && receiver != null) broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    private class ProfileAdapter extends BaseAdapter {
        private Context context;
        private class ProfileViewHolder {
            private TextView labelView, valueView;
            public ProfileViewHolder(View itemView) {
                labelView = (TextView) itemView.findViewById(R.id.label_view);
                valueView = (TextView) itemView.findViewById(R.id.value_view);
            }
        }
        ProfileAdapter() {
            context = UserProfileActivity.this;
        }
        @Override
        public int getCount() {
            // Row count comes from labels, so values must have at least as many entries.
            return labels.length;
        }

        @Override
        public Object getItem(int i) {
            // getItem always returns null, so click handling has to work from the position, not
            // from an item object.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ProfileViewHolder profileViewHolder;
            // Rows are inflated once and then reused; the holder kept in the tag saves repeated
            // findViewById lookups.
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.listitem_user_profile, viewGroup, false);
                profileViewHolder = new ProfileViewHolder(view);
                view.setTag(profileViewHolder);
            } else {
                profileViewHolder = (ProfileViewHolder) view.getTag();
            }
            profileViewHolder.labelView.setText(labels[i]);
            // The signature row is tinted darker when a real signature exists and lighter when it
            // shows the hint, keyed on user.getSignature(), not on values[3].
            if (i == 3) {
                Spanny spanny = new Spanny();
                if (!c_2.isNullOrEmpty(user.getSignature()))
                    spanny.append(values[i], new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.text_black_color_dark)));
                else
                    spanny.append(values[i], new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.text_black_color)));
                profileViewHolder.valueView.setText(spanny);
            } else {
                profileViewHolder.valueView.setText(values[i]);
            }

            return view;
        }
    }

    private void registerReceivers() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new OTBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_signature_update");
        filter.addAction("action_nickname_update");
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (c_2.isNullOrEmpty(action)) return;

        // Reads the new signature from the user object, not from the intent, and falls back to the
        // hint when it is missing.
        if (action.equals("action_signature_update")) {
            values[3] = c_2.isNullOrEmpty(user.getSignature()) ? getString(R.string.hint_user_signature) : user.getSignature();
            adapter.notifyDataSetChanged();


        } else if (action.equals("action_nickname_update")) {
            // An empty nickname in the broadcast is ignored, so the old value stays on screen.
            if (!c_2.isNullOrEmpty(user.getNickname())) {
                values[0] = user.getNickname();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
