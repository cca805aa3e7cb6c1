// Stand-in for the vivo Push SDK (not served): the receiver base class, turning the push
// broadcast into the registration-id and notification-click callbacks the app overrides.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("regId")) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
        } else if (intent.hasExtra("msgId")) {
            onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getLongExtra("msgId", 0), intent.getStringExtra("skipContent")));
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
