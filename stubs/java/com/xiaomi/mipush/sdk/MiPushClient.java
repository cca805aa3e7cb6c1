// Stand-in for the Xiaomi MiPush SDK (not served): MiPushClient, whose registerPush(context, appId,
// appKey) the app calls. The device push service is not rebuilt: the registration id is made
// on this machine, once per install, and handed to the app's receiver as the "register" command result.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
        if (!prefs.contains("regId")) prefs.edit().putString("regId", UUID.randomUUID().toString()).apply();
        Intent intent = new Intent(PushMessageReceiver.RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra("command", "register");
        intent.putStringArrayListExtra("arguments", new ArrayList<>(Collections.singletonList(prefs.getString("regId", null))));
        context.sendBroadcast(intent);
    }
}
