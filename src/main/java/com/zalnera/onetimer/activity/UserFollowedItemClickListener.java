/*
 * Opens UserNoteActivity for the tapped followed user and passes its user_id as uid. The index
 * into follows is the row id l, not the position i, and negative ids such as -1 are ignored.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalnera.onetimer.model.FollowedUser;

class UserFollowedItemClickListener implements AdapterView.OnItemClickListener {
    final UserFollowedActivity activity;

    UserFollowedItemClickListener(UserFollowedActivity userFollowedActivity) {
        activity = userFollowedActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        int j = (int) l;
        if (j > -1) {
            Intent intent = new Intent(activity, UserNoteActivity.class);
            intent.putExtra("uid", ((FollowedUser) activity.follows.get(j)).user_id);
            activity.startActivity(intent);
        }
    }
}
