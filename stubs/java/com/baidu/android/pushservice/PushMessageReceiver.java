// Stand-in for the Baidu Push SDK (not served): the receiver base class, whose callbacks the app
// overrides; the unbind and tag results are not delivered here.
// It turns the push broadcasts into the bind, message and notification callbacks.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Sorts each broadcast into one callback, checked in this order: the RECEIVE action goes to
 * onBind, the CLICK action to onNotificationClicked, any other intent with a "message" extra to
 * onMessage, and everything else to onNotificationArrived; a missing errorCode reads as 0.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        String custom = intent.getStringExtra("customContent");
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onBind(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("appid"), intent.getStringExtra("userId"),
                    intent.getStringExtra("channelId"), intent.getStringExtra("requestId"));
        } else if (ACTION_CLICK.equals(intent.getAction())) {
            onNotificationClicked(context, title, description, custom);
        } else if (intent.hasExtra("message")) {
            onMessage(context, intent.getStringExtra("message"), custom);
        } else {
            onNotificationArrived(context, title, description, custom);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);
}
