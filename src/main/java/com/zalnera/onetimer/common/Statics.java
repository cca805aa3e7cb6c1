package com.zalnera.onetimer.common;

import com.heytap.mcssdk.f.c_2;

/**
 * The request path and emptiness test under the names MapClockInActivity uses.
 */
public class Statics {
    /** Api's base, ending with "/", so that REQ_PATH + name is that API's URL. */
    public static String REQ_PATH = Api.getURLForApi("");

    public static boolean emptyString(String s) { return c_2.isNullOrEmpty(s); }
}
