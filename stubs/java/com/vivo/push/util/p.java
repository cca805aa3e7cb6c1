// Stand-in for the vivo Push SDK's logger (not served), under the one-letter name the app uses:
// a(tag, msg) writes to the Android log.
package com.vivo.push.util;

import android.util.Log;

public class p {
    public static int a(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
