package com.heytap.mcssdk.f;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zalnera.onetimer.common.ComMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * The app's own static helpers (its name is the decompiler's): emptiness, dp/sp/px conversion,
 * time texts, bitmap files under the data path and the clipboard. Timestamps made here (toUnixSeconds) are
 * Unix seconds; durations are seconds unless a caller passes milliseconds as said below.
 */
public class c_2 {

    /** Null or empty. */
    public static boolean isNullOrEmpty(String s) { return s == null || s.length() == 0; }

    /** Null-safe equality. */
    public static boolean nullSafeEquals(Object a, Object b) { return Objects.equals(a, b); }

    /** dp to px. */
    public static int dpToPx(Context context, float dp) { return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f); }

    /** sp to px. */
    public static int spToPx(Context context, float sp) { return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f); }

    /** px to dp. */
    public static int pxToDp(Context context, int px) { return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f); }

    /** Unix seconds of a time in milliseconds (callers pass System.currentTimeMillis()). */
    public static long toUnixSeconds(long millis) { return millis / 1000; }

    /** Seconds as a clock text: "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatClock(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    /** The clock text of formatClock(long) for a value in seconds, or in milliseconds (a player position) when !inSeconds. */
    public static String formatClock(long time, boolean inSeconds) { return formatClock(inSeconds ? time : time / 1000); }

    /** Elapsed seconds as "HH:mm:ss". */
    public static String formatHms(int seconds) { return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60); }

    /** Minutes as "x小时y分钟" (parts that are 0 left out; 0 gives "0分钟"). */
    public static String formatMinutes(int minutes) {
        if (minutes < 60) return minutes + "分钟";
        return minutes / 60 + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "");
    }

    /** Seconds as hours with at most one decimal, e.g. 5400 gives "1.5". */
    public static String formatHours(long seconds) { return new DecimalFormat("0.#").format(seconds / 3600.0); }

    /** Hours between two timestamps in seconds, as formatHours writes them. */
    public static String hoursBetween(long end, long start) { return formatHours(end - start); }

    /**
     * Formats a timestamp with a SimpleDateFormat pattern. Callers pass both Unix seconds (stored
     * note and comment times) and milliseconds (System.currentTimeMillis()); values below 10^11
     * are taken as seconds.
     */
    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time < 100000000000L ? time * 1000 : time));
    }

    /** A post time (Unix seconds) relative to now: "刚刚", "x分钟前", "x小时前", "x天前", then the date (with the year if withYear). */
    public static String formatPostTime(String postTime, boolean withYear) {
        if (isNullOrEmpty(postTime)) return "";
        long t = (long) Double.parseDouble(postTime), diff = System.currentTimeMillis() / 1000 - t;
        if (diff < 60) return "刚刚";
        if (diff < 3600) return diff / 60 + "分钟前";
        if (diff < 86400) return diff / 3600 + "小时前";
        if (diff < 86400 * 7) return diff / 86400 + "天前";
        return formatTime(t, withYear ? "yyyy-MM-dd" : "MM-dd");
    }

    /** A chat time line (milliseconds) as a header: "HH:mm" today, "MM月dd日 HH:mm" this year, else with the year. */
    public static String formatChatTime(String timeline) {
        long t = (long) Double.parseDouble(timeline);
        Calendar then = Calendar.getInstance(), now = Calendar.getInstance();
        then.setTimeInMillis(t);
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) return formatTime(t, "yyyy年MM月dd日 HH:mm");
        return formatTime(t, then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM月dd日 HH:mm");
    }

    /** The app's version name. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The clipboard's text, or "". */
    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) return "";
        return clip.getItemAt(0).getText().toString();
    }

    /** Clears the clipboard. */
    public static void clearClipboard(Context context) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", ""));
    }

    /** Saves a bitmap as <data path>/img/<name>, PNG for a .png name, else JPEG. */
    public static void saveBitmap(Bitmap bitmap, String name, Context context) throws IOException {
        File dir = new File(ComMethod.getDataPath(context) + "/img");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Like saveBitmap, scaled down first so that neither side exceeds maxSize. */
    public static void saveScaledBitmap(Bitmap bitmap, String name, Context context, int maxSize) throws IOException {
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        saveBitmap(scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true) : bitmap, name, context);
    }

    /**
     * The bytes of an image (a content/file Uri or a plain path): as stored when original is set or
     * the image is a GIF, else re-encoded (PNG for "png", JPEG otherwise). Null when unreadable.
     */
    public static byte[] readImageBytes(Uri uri, boolean original, String ext, Context context) {
        try (InputStream in = uri.getScheme() == null ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (original || "gif".equalsIgnoreCase(ext)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } else {
                android.graphics.BitmapFactory.decodeStream(in).compress("png".equalsIgnoreCase(ext) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
