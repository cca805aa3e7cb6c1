// Stand-in for the OPPO (HeyTap) Push SDK (not served). The device push service is not rebuilt:
// registering makes a registration id on this machine and hands it to the app's callback.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static Context context;

    public static void init(Context appContext, boolean debug) {
        context = appContext.getApplicationContext();
    }

    public static boolean isSupportPush() {
        return context != null;
    }

    public static void register(Context appContext, String appKey, String appSecret, ICallBackResultService callback) {
        callback.onRegister(0, UUID.randomUUID().toString());
    }
}
