// Stand-in for the OPPO (HeyTap) Push SDK's string helper (not served): the emptiness test the
// app imports statically.
package com.heytap.mcssdk.utils;

import android.text.TextUtils;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
