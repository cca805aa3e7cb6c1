// Stand-in for the Xiaomi MiPush SDK (not served): the receiver base class. It turns the push
// broadcasts into the callbacks the app overrides.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMessageReceiver extends BroadcastReceiver {
    public static final String RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command != null) {
            MiPushCommandMessage result = new MiPushCommandMessage(command, intent.getStringArrayListExtra("arguments"), intent.getLongExtra("resultCode", 0));
            if ("register".equals(command)) {
                onReceiveRegisterResult(context, result);
            }
            onCommandResult(context, result);
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"), intent.getStringExtra("topic"), intent.getStringExtra("alias"));
        if (MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (intent.getBooleanExtra("notified", false)) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
