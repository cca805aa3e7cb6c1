/*
 * Lists chat contacts from the current local database and opens a private chat for the tapped row.
 * The list is read again from the Contact table on each resume and on each local broadcast about a
 * received message, a login, a logout or a contact update. Each reload replaces the whole list and
 * then notifies the inner adapter. The adapter reads the fragment's contacts field directly, so
 * both share that one list. The receiver is registered when the view is created and unregistered
 * when it is destroyed.
 */
package com.zalnera.onetimer.itemlist;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.heytap.mcssdk.f.c_2;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.activity.PrivateChatActivity;
import com.zalnera.onetimer.common.OTBroadcastReceiver;
import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.sqlite.SQLiteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Messages tab: the chat contacts of the Contact table, newest message first, with the last
 * text and the unread count. A tap opens the chat with that contact; the system users "1" and "2"
 * open their read-only notice streams (from 2 and 4).
 */
public class ConversationFragment extends Fragment implements OTBroadcastReceiver.OnBroadcastReceiveListener {
    /**
     * Reassigned on every reload rather than edited in place; the adapter always reads whatever
     * list this field currently holds.
     */
    private List<Map<String, Object>> contacts = new ArrayList<>();
    private ContactAdapter adapter;
    private OTBroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is built with this fragment as its listener, which is how the broadcasts
        // reach onBroadcastReceive below.
        receiver = new OTBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter("action_reciver_message");
        filter.addAction("action_user_login");
        filter.addAction("action_user_logout");
        filter.addAction("action_update_contact");
        // Registered with the local broadcast manager, so only broadcasts sent in-app through it
        // arrive; this registration pairs with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        ListView listView = view.findViewById(R.id.chatList);
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Map<String, Object> contact = contacts.get(position);
                // String.valueOf turns the stored id into text, so the comparisons below work
                // whether the column came back as a number or a string.
                String userId = String.valueOf(contact.get("user_id"));
                Intent intent = new Intent(getActivity(), PrivateChatActivity.class);
                intent.putExtra("user_id", userId);
                // A missing nickname is passed as "" instead of null.
                intent.putExtra("nickname", contact.get("nickname") == null ? "" : contact.get("nickname").toString());
                // For example, a contact with user_id "5" opens with from 3.
                intent.putExtra("from", userId.equals("1") ? 2 : userId.equals("2") ? 4 : 3);
                startActivity(intent);
            }
        });
    }

    /** Read again on each return, since a chat marks its contact read and adds messages. */
    @Override
    public void onResume() {
        super.onResume();
        reloadContacts();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same manager and receiver instance that were registered in onViewCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        reloadContacts();
    }

    private void reloadContacts() {
        // The order clause puts the contact with the latest last_time at position 0, and tap
        // positions index this same list.
        contacts = DBSqliteManager.getCurrentSqlite(getActivity()).getData(null, SQLiteData.ContactData(), null, null, " order by last_time desc");
        // Must follow the reassignment, since the adapter only redraws from the field when
        // notified.
        adapter.notifyDataSetChanged();
    }

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever a reload reorders the contacts.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, which is why every text and the badge visibility below are set on
            // each call, not only for new views.
            if (convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.conversation_item, parent, false);
            Map<String, Object> contact = contacts.get(position);
            // If the nickname is empty or missing, the row title falls back to user_id.
            String nickname = contact.get("nickname") == null ? "" : contact.get("nickname").toString();
            // A missing unread_count counts as 0; otherwise the count is parsed from its text, so
            // both 3 and "3" give 3.
            int unread = contact.get("unread_count") == null ? 0 : Integer.parseInt(contact.get("unread_count").toString());
            ((TextView) convertView.findViewById(R.id.name_textview)).setText(c_2.isNullOrEmpty(nickname) ? String.valueOf(contact.get("user_id")) : nickname);
            ((TextView) convertView.findViewById(R.id.content_textview)).setText(contact.get("last_text") == null ? "" : contact.get("last_text").toString());
            ((TextView) convertView.findViewById(R.id.tv_ctime)).setText(contact.get("last_time") == null ? "" : c_2.formatChatTime(contact.get("last_time").toString()));
            TextView unreadView = convertView.findViewById(R.id.msg_unreadtv);
            unreadView.setText(String.valueOf(unread));
            // At zero the badge is GONE rather than INVISIBLE, so it takes up no space in the row.
            unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
