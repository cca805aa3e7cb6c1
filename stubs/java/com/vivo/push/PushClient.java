// Stand-in for the vivo Push SDK (not served). The device push service is not rebuilt: turning
// push on makes a registration id on this machine, reports success and hands the id to the app's
// receiver, as the device service would.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private final Context context;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize() throws VivoPushException {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (regId == null) {
            regId = UUID.randomUUID().toString();
        }
        listener.onStateChanged(0);
        context.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION).setPackage(context.getPackageName()).putExtra("regId", regId));
    }

    public String getRegId() {
        return regId;
    }
}
