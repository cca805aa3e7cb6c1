/*
 * Handles callbacks from the Baidu push service, keeping shared state in static fields of
 * Constants. A successful bind stores the channel id, each arrived notification raises a badge
 * counter shown on the launcher icon, and a notification click calls logined on the current user.
 * Message callbacks are only logged, and the unbind and tag callbacks do nothing.
 */
package com.zalnera.onetimer.push;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.model.User;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.List;

public class BaiduPushMsgRecevier extends PushMessageReceiver {
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d("PushMessageReceiver", responseString);
        // Only errorCode 0 stores the channel id; after a failed bind Constants.channelId keeps
        // whatever value it had before.
        if (errorCode == 0) {
            Log.d("PushMessageReceiver", "绑定成功" + channelId);
            Constants.channelId = channelId;
        }
    }

    @Override
    public void onUnbind(Context context, int i, String s) {

    }

    @Override
    public void onDelTags(Context context, int i, List<String> list, List<String> list1, String s) {

    }

    @Override
    public void onListTags(Context context, int i, List<String> list, String s) {

    }

    @Override
    public void onSetTags(Context context, int i, List<String> list, List<String> list1, String s) {

    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        Log.d("PushMessageReceiver", "onMessage: " + message + "/" + customContentString);

    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        // The increment comes before applyCount, so with the counter at 0 the first notification
        // shows a badge of 1.
        Constants.badgeCount++;
        ShortcutBadger.applyCount(context.getApplicationContext(), Constants.badgeCount);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        User user = User.getCurrentUser();
        // When getCurrentUser returns null, the click has no effect.
        if (user != null) {
            user.logined();
        }
    }
}
