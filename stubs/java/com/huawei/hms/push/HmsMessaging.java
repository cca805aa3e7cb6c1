// Stand-in for the Huawei HMS Push SDK (not served): with auto-init on, hands a token made on this
// machine, once per install, to the app's HmsMessageService, as the device push service would.
package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsMessaging {
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enabled) {
        if (enabled) {
            SharedPreferences prefs = context.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
            if (!prefs.contains("token")) prefs.edit().putString("token", UUID.randomUUID().toString()).apply();
            context.startService(new Intent(HmsMessageService.ACTION).setPackage(context.getPackageName())
                    .putExtra("token", prefs.getString("token", null)));
        }
    }
}
