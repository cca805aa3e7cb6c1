// Stand-in for the Xiaomi MiPush SDK (not served): the receiver base class. It turns the push
// broadcasts into the callbacks the app overrides, under the one-letter names it uses:
// e = pass-through message, b = notification arrived, c = notification clicked,
// f = register result, a = command result.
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
                f(context, result);
            }
            a(context, result);
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"), intent.getStringExtra("topic"), intent.getStringExtra("alias"));
        if (MESSAGE_ARRIVED.equals(intent.getAction())) {
            b(context, message);
        } else if (intent.getBooleanExtra("notified", false)) {
            c(context, message);
        } else {
            e(context, message);
        }
    }

    public void e(Context context, MiPushMessage message) {
    }

    public void b(Context context, MiPushMessage message) {
    }

    public void c(Context context, MiPushMessage message) {
    }

    public void f(Context context, MiPushCommandMessage message) {
    }

    public void a(Context context, MiPushCommandMessage message) {
    }
}
