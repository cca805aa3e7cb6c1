/*
 * Builds the account settings screen as a fixed fourteen-row list of menu items and divider rows,
 * where each row's position doubles as its item id and drives both how the row is drawn and what a
 * click does. onViewCreated registers a local broadcast receiver, loads the current User, and
 * wires up the adapter and click listener. All three read the shared user field, which
 * onBroadcastReceive reloads on login, logout, nickname and session events before redrawing the
 * list. Clicks open other activities, clear the image cache, or confirm a logout. A logout clears
 * stored credentials and broadcasts the logout action, which this fragment's own receiver also
 * handles.
 */
package com.zalnera.onetimer.itemlist;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.binaryfork.spanny.Spanny;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.activity.AccountActivity;
import com.zalnera.onetimer.activity.DocumentActivity;
import com.zalnera.onetimer.activity.FeedBackActivity;
import com.zalnera.onetimer.activity.LoginChoseActivity;
import com.zalnera.onetimer.activity.UserProfileActivity;
import com.zalnera.onetimer.activity.VipActivity;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.User;
import com.zalnera.onetimer.utils.BitmapSaver;
import com.zalnera.onetimer.views.alertview.AlertView;
import com.zalnera.onetimer.views.alertview.OnItemClickListener;

/**
 * Implements the receiver callback so the OTBroadcastReceiver built in onViewCreated can pass
 * matching local broadcasts back to this fragment.
 */
public class MineFragment extends Fragment implements OTBroadcastReceiver.OnBroadcastReceiveListener {

    private ListView listView;
    private MenuAdapter adapter;
    /**
     * Per-instance fields; onViewCreated replaces them each time the view is built, after
     * unregistering the previous receiver.
     */
    private LocalBroadcastManager broadcastManager;
    private OTBroadcastReceiver receiver;
    /**
     * Reused by every click branch; it only holds the most recently built Intent and carries no
     * state between clicks.
     */
    private Intent intent;
    /**
     * Snapshot of the current user that both the adapter and the click listener read; it is
     * refreshed only in onViewCreated and in the broadcast handler.
     */
    private User user;

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents with an action that c_2.isNullOrEmpty rejects are ignored before the switch.
        if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(action))
            return;
        switch (action) {
            case "action_user_login":
            case "action_user_logout":
            case "action_nickname_update":
            case "action_user_restart_session":
                // Each of these four actions can change the login state or the shown profile, so
                // the user is reloaded. notifyDataSetChanged then rebuilds rows 1, 4 and 12 from
                // it.
                user = User.getCurrentUser();
                adapter.notifyDataSetChanged();
                break;
            case "action_feedback_save":
                // Feedback saves only show a confirmation alert in the theme color; the list is
                // not redrawn.
                ComMethod.setAlert(getActivity(), "已提交，感谢反馈", R.color.style_color_theme);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this instance's current receiver.
        if (receiver != null)
            broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the view is rebuilt on the same instance, for example after returning from the back
        // stack, the old receiver is removed first. Without this, two receivers would each call
        // onBroadcastReceive for every broadcast.
        if (receiver != null)
            broadcastManager.unregisterReceiver(receiver);
        // LocalBroadcastManager delivers only broadcasts sent within this app's process, such as
        // the logout broadcast sent below.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        receiver = new OTBroadcastReceiver(this);
        // The actions in this filter must match the cases in onBroadcastReceive; a new action
        // needs an entry in both places.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_user_login");
        intentFilter.addAction("action_user_logout");
        intentFilter.addAction("action_feedback_save");
        intentFilter.addAction("action_user_restart_session");
        intentFilter.addAction("action_nickname_update");
        broadcastManager.registerReceiver(receiver, intentFilter);

        listView = view.findViewById(R.id.list_settings);
        // The adapter reads the fragment's user field while drawing rows. Setting it right after
        // setAdapter is enough, because rows are laid out only after this method returns.
        adapter = new MenuAdapter(getActivity());
        listView.setAdapter(adapter);
        user = User.getCurrentUser();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the position as the id, so these cases are the item
                // positions used in getView. Divider positions 0, 3, 5, 8, 11 and 13 match no case
                // and do nothing.
                switch ((int) id) {
                    case -1:
                        break;
                    case 1:
                        // Users who are not logged in are sent to the login chooser instead of the
                        // profile; row 2 follows the same rule for the account screen.
                        if (user != null && user.logined()) {
                            intent = new Intent(getActivity(), UserProfileActivity.class);
                            startActivity(intent);
                        } else {
                            intent = new Intent(getActivity(), LoginChoseActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 2:
                        if (user != null && user.logined()) {
                            intent = new Intent(getActivity(), AccountActivity.class);
                            startActivity(intent);
                        } else {
                            intent = new Intent(getActivity(), LoginChoseActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 4:
                        intent = new Intent(getActivity(), VipActivity.class);
                        startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(getActivity(), DocumentActivity.class);
                        // The "type" extra selects the document: row 6, titled terms of service,
                        // passes 1, and row 7, titled privacy protocol, passes 2.
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        break;
                    case 7:
                        intent = new Intent(getActivity(), DocumentActivity.class);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                        break;
                    case 9:
                        intent = new Intent(getActivity(), FeedBackActivity.class);
                        startActivity(intent);
                        break;
                    case 10:
                        BitmapSaver.clearCache(getActivity());
                        // Redraws the list so that row 10 reads the cache size again after
                        // clearing.
                        adapter.notifyDataSetChanged();
                        break;
                    case 12:
                        // For a logged-in user this row asks for confirmation before logging out;
                        // otherwise it acts as the login entry. This matches the title that
                        // getView row 12 picks from the same check.
                        if (user.logined()) {
                            new AlertView.Builder().setContext(getActivity())
                                    .setTitle("警告")
                                    .setStyle(AlertView.Style.Alert)
                                    .setMessage("您确定要退出登录吗？")
                                    .setCancelText(getString(R.string.cancel))
                                    .setDestructive(getString(R.string.confirm))
                                    .setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o, int position) {
                                            // Only position 0 runs the logout; any other position
                                            // leaves the user and stored credentials unchanged.
                                            if (position == 0) {
                                                //清空用户id、token设为null
                                                user.logout();
                                                SharedPreferences userInfo = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = userInfo.edit();
                                                // Putting null for a key in SharedPreferences
                                                // removes it, so both stored credentials are
                                                // dropped. apply then writes the change in the
                                                // background.
                                                editor.putString("user_id", null);
                                                editor.putString("access_token", null);
                                                editor.apply();
                                                //notify data change
                                                adapter.notifyDataSetChanged();
                                                //广播发送userlogout信息
                                                intent = new Intent();
                                                // This broadcast also reaches this fragment's own
                                                // receiver, which reloads the user and redraws the
                                                // list a second time, as well as any other screen
                                                // registered for the action.
                                                intent.setAction("action_user_logout");
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            }
                                        }
                                    }).build()
                                    .show();
                        } else {
                            intent = new Intent(getActivity(), LoginChoseActivity.class);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Declared as an inner class so getView can read the fragment's user field and call getString
     * and getActivity.
     */
    private class MenuAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        public MenuAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Fourteen rows: eight menu items at positions 1, 2, 4, 6, 7, 9, 10 and 12, plus six
            // dividers. Changing this count means updating the divider positions, the getView
            // cases and the click cases together.
            return 14;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, and the click listener switches on it.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the ListView hand a recycled item row only to another item row,
            // never to a divider.
            return 2;
        }

        // type 0 rows are dividers, type 1 rows are menu items
        @Override
        public int getItemViewType(int pos) {
            // Position 3, for example, separates the account row from the VIP row, and position 13
            // closes the list.
            if (pos == 0 || pos == 3 || pos == 5 || pos == 8 || pos == 11 || pos == 13)
                return 0;
            else
                return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Item rows reuse convertView through the ViewHolder tag. Each case sets both title
            // and subtitle, because a recycled row still carries the text of the row it last
            // showed.
            if (getItemViewType(position) == 1) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.mine_list_item, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                switch (position) {
                    case 1:
                        holder.titleView.setText(R.string.title_userprofile);
                        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.style_color_primary));
                        if (user == null || !user.logined()) {
                            holder.subtitleView.setText("");
                        } else {
                            // The subtitle is built as age group, gender label and nickname joined
                            // by a full-width comma, skipping empty parts. For example, age_group
                            // "18-24", gender "M" and nickname "nick" gives "18-24，男，nick", while
                            // an empty age_group with the same gender and nickname gives "男，nick".
                            String result = "";
                            if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(user.age_group))
                                result = "" + user.age_group;
                            if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(user.gender)) {
                                // A gender of "NONE" adds nothing. "M" maps to one label and any
                                // other non-empty value maps to the other.
                                if (!user.gender.equals("NONE")) {
                                    if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(result))
                                        result = result + "，";
                                    result = result + (user.gender.equals("M") ? "男" : "女");
                                }
                            }
                            if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(user.nickname)) {
                                if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(result))
                                    result = result + "，";
                                result = result + user.nickname;
                            }
                            holder.subtitleView.setText(result);
                        }
                        break;
                    case 2:
                        holder.titleView.setText(R.string.title_account);
                        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.style_color_primary));
                        holder.subtitleView.setText("");
                        break;
                    case 4:
                        holder.titleView.setText(R.string.title_vip);
                        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.style_color_primary));
                        Spanny spanny = new Spanny();
                        // A logged-in user with is_vip above 0 sees expires_in followed by the
                        // expiry suffix. Everyone else sees the not_vip string colored with the
                        // theme color through a ForegroundColorSpan.
                        if (user != null && user.logined() && user.getIs_vip() > 0) {
                            spanny.append(user.expires_in + "到期");
                        } else {
                            spanny.append(getString(R.string.not_vip), new ForegroundColorSpan(ContextCompat.getColor(context, R.color.style_color_theme)));
                        }
                        holder.subtitleView.setText(spanny);
                        break;
                    case 6:
                        holder.titleView.setText(R.string.title_terms_of_service);
                        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.style_color_primary));
                        holder.subtitleView.setText("");
                        break;
                    case 7:
                        holder.titleView.setText(R.string.title_privacy_protocol);
                        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.style_color_primary));
                        holder.subtitleView.setText("");
                        break;
                    case 9:
                        holder.titleView.setText(R.string.title_contact_us);
                        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.style_color_primary));
                        holder.subtitleView.setText("");
                        break;
                    case 10:
                        holder.titleView.setText(R.string.title_clear_cache);
                        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.style_color_primary));
                        // "0k" is set first so that, if getCacheSize throws, the row shows this
                        // fallback instead of text left over from a recycled row.
                        holder.subtitleView.setText("0k");
                        try {
                            holder.subtitleView.setText(BitmapSaver.getCacheSize(getActivity()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 12:
                        // The title and its color depend on the login state, which mirrors how
                        // click case 12 chooses between logging out and opening login.
                        if (user.logined()) {
                            holder.titleView.setText(R.string.title_logout);
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.style_color_accent));
                        } else {
                            holder.titleView.setText(R.string.title_go_to_login);
                            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.style_color_theme));
                        }
                        holder.subtitleView.setText("");
                        break;
                }
            } else {
                // Divider rows are inflated fresh each time rather than reusing convertView, so
                // they keep no ViewHolder tag.
                convertView = inflater.inflate(R.layout.mine_list_divider, parent, false);
            }
            return convertView;
        }

        /**
         * Holds the title and subtitle lookups so a recycled item row does not search its views
         * again.
         */
        class ViewHolder {
            private TextView titleView;
            private TextView subtitleView;

            public ViewHolder(View view) {
                titleView = view.findViewById(R.id.item_title);
                subtitleView = view.findViewById(R.id.item_subtitle);
            }
        }
    }
}
