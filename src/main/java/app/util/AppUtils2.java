/*
 * Static one-line helpers that build strings and StringBuilders, write log lines through several
 * loggers, parse JSON with Gson and assemble POST requests. None of them keeps state. The helpers
 * that take a StringBuilder, list or map change it in place.
 */
package app.util;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.huawei.hms.support.log.HMSLog;
import com.zalnera.onetimer.common.Api;
import com.zalnera.onetimer.model.InterActiveActSelection;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtils2 {
    /**
     * Numbers are joined as decimal text, for example ("a", 3, "b") gives "a3b".
     */
    public static String sandwichInt(String a, int x, String b) { return a + x + b; }
    public static String concatLong(String s, long k) { return s + k; }
    /**
     * The key must be present: a missing key throws NullPointerException, and a non-numeric value
     * throws NumberFormatException.
     */
    public static double getDouble(Map m, String k) { return Double.parseDouble(m.get(k).toString()); }
    public static StringBuilder buildString(String a, int x, String b) { return new StringBuilder().append(a).append(x).append(b); }
    public static Intent createActionIntent(String action) { Intent i = new Intent(); i.setAction(action); return i; }
    /**
     * The exception is added through its toString, so the line shows its class name and message
     * after the prefix.
     */
    public static void logException(String prefix, Exception e) { Log.e("AppUtils2", prefix + e); }
    public static void appendMixed(StringBuilder sb, String a, char c, String b) { sb.append(a); sb.append(c); sb.append(b); }
    public static void appendFour(StringBuilder sb, String a, String b, String c, String d) { sb.append(a); sb.append(b); sb.append(c); sb.append(d); }
    public static StringBuilder newBuilder(String a) { return new StringBuilder().append(a); }
    public static StringBuilder newBuilderChar(char c) { return new StringBuilder().append(c); }
    public static String sandwichFragment(String a, Fragment f, String b) { return a + f + b; }
    public static void logHmsInfo(String suffix, int val, String tag) { HMSLog.i(tag, suffix + val); }
    public static void logVerbose(String prefix, Fragment f, String tag) { Log.v(tag, prefix + f); }
    public static void logWarning(String prefix, String msg, String tag) { com.google.android.exoplayer2.util.Log.w(tag, prefix + msg); }
    public static String concatStrings(String a, String b) { return a + b; }
    /**
     * Subtracts the offset, then scales, then adds. Example: v=5, offset=1, scale=2, add=3 gives
     * (5−1)×2+3 = 11.
     */
    public static float scaleAndOffset(float v, float offset, float scale, float add) { return (v - offset) * scale + add; }
    public static StringBuilder builderFromString(String s, String a) { return new StringBuilder(s).append(a); }
    /**
     * A new Gson instance is created on every call, and t gives the target type, which can be
     * generic.
     */
    public static <T> T fromJson(String json, Type t) { return new Gson().fromJson(json, t); }
    public static String concatThree(String a, String b, String c) { return a + b + c; }
    /**
     * The given selection is added to the list, but a fresh empty instance is returned, not the
     * one that was added.
     */
    public static InterActiveActSelection addToListAndCreate(List l, InterActiveActSelection sel) { l.add(sel); return new InterActiveActSelection(); }
    public static StringBuilder builderOfTwo(String a, String b) { return new StringBuilder().append(a).append(b); }
    /**
     * The caller's builder is changed: its body is set as a POST, its URL comes from
     * Api.getURLForApi, and then it is built.
     */
    public static Request buildApiRequest(Request.Builder r, RequestBody body, String url) { r.post(body); r.url(Api.getURLForApi(url)); return r.build(); }
    public static StringBuilder builderOfThree(String a, String b, String c) { return new StringBuilder().append(a).append(b).append(c); }
    /**
     * Each string key maps to the int passed just before it. A repeated key keeps the later value,
     * because each put overwrites the earlier one.
     */
    public static void putIntEntries(int k1, HashMap m, String s1, int k2, String s2, int k3, String s3, int k4, String s4) { m.put(s1, k1); m.put(s2, k2); m.put(s3, k3); m.put(s4, k4); }
    /**
     * The exception message is appended to the caller's builder, which keeps it after the call. A
     * null message is appended as "null".
     */
    public static void logPushError(Exception e, StringBuilder sb, String tag) { sb.append(e.getMessage()); Log.e(tag, sb.toString()); }
    public static String appendInt(String s, int val) { return s + val; }
    /**
     * Same as logPushError, but it logs through HMSLog.
     */
    public static void logHmsError(Exception e, StringBuilder sb, String tag) { sb.append(e.getMessage()); HMSLog.e(tag, sb.toString()); }
    public static StringBuilder builderOfFive(String a, String b, String c, String d, String e) { return new StringBuilder().append(a).append(b).append(c).append(d).append(e); }
    /**
     * The text is appended to the caller's builder, so the returned string is its whole content,
     * including what was there before.
     */
    public static String appendIntAndString(StringBuilder sb, int i, String s) { sb.append(i); sb.append(s); return sb.toString(); }
    public static String appendTwo(StringBuilder sb, String a, String b) { sb.append(a); sb.append(b); return sb.toString(); }
}
