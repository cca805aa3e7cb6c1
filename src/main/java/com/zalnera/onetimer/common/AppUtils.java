/*
 * Finds this app's entry among the running processes and reports whether its importance is
 * anything other than foreground.
 */
package com.zalnera.onetimer.common;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Whether the app's process is no longer in the foreground.
 */
public class AppUtils {
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // With no process list, the app counts as foreground.
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only a process named exactly like the package is checked; if none matches, the
            // result is also false.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
