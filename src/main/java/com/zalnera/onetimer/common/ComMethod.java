package com.zalnera.onetimer.common;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.heytap.mcssdk.f.c_2;

import org.w3c.dom.Document;

import app.crypto.HexUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The app's shared static helpers: alerts, permissions, keyboard, files, bitmaps, dates, versions
 * and the network state.
 */
public class ComMethod {

    /** Shows message in a banner over the top of the activity for two seconds (see setAlert_time). */
    public static void setAlert(Activity activity, String message, int resId) {
        setAlert_time(activity, message, resId, 2000, true);
    }

    /**
     * Shows message in a banner over the top of the activity. resId is its colour, or its
     * background drawable, or an animation played on a red banner. With autoHide the banner goes
     * after duration ms. Without an activity (a receiver's alert) the text, or the string resId
     * when the text is empty, shows as a toast.
     */
    public static void setAlert_time(Activity activity, String message, int resId, int duration, boolean autoHide) {
        if (activity == null) {
            Context app = ActivityThread.currentApplication();
            Toast.makeText(app, message.isEmpty() ? app.getString(resId) : message, Toast.LENGTH_SHORT).show();
            return;
        }
        final TextView alert = new TextView(activity);
        alert.setText(message);
        alert.setTextColor(Color.WHITE);
        alert.setGravity(Gravity.CENTER);
        int pad = c_2.dpToPx(activity, 12);
        alert.setPadding(pad, getStatusBarHeight(activity) + pad, pad, pad);
        String type = activity.getResources().getResourceTypeName(resId);
        if (type.equals("color")) {
            alert.setBackgroundColor(ContextCompat.getColor(activity, resId));
        } else if (type.equals("anim")) {
            alert.setBackgroundColor(0xFFE64340);
            alert.startAnimation(AnimationUtils.loadAnimation(activity, resId));
        } else {
            alert.setBackgroundResource(resId);
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(alert, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (autoHide) alert.postDelayed(() -> decor.removeView(alert), duration);
    }

    public static void showNoNetworkAlert(Activity activity) {
        setAlert_time(activity, "网络连接不可用，请检查网络设置", android.R.color.holo_red_light, 2000, true);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Runtime permissions exist (Android 6 on). */
    public static boolean CheckVersion() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M; }

    /** True when the permission is not granted yet, so it has to be requested. */
    public static boolean CheckPerssion(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNotificationEnabled(Context context) { return NotificationManagerCompat.from(context).areNotificationsEnabled(); }

    /** Dims (alpha below 1) or restores the window behind a popup. */
    public static void backgroundAlpha(float alpha, Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public static void hideSoftKeyBord(Context context, View view) {
        if (view != null) ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyBord(Context context, View view) {
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** A touch outside the focused EditText, after which the keyboard is hidden. */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (!(v instanceof EditText)) return false;
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return event.getX() < loc[0] || event.getX() > loc[0] + v.getWidth() || event.getY() < loc[1] || event.getY() > loc[1] + v.getHeight();
    }

    public static int d2p(Context context, int dp) { return c_2.dpToPx(context, dp); }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Height of the on-screen navigation bar: the real display height less the usable one. */
    public static int getVirtualBarHeigh(Activity activity) {
        DisplayMetrics real = new DisplayMetrics(), usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return real.heightPixels - usable.heightPixels;
    }

    public static boolean hasNavigationBarFun(Activity activity) { return getVirtualBarHeigh(activity) > 0; }

    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersionName(Context context) { return c_2.getVersionName(context); }

    /** True when remote (dotted numbers) is newer than local. */
    public static boolean isHigherVersion(String local, String remote) {
        String[] l = local.split("\\."), r = remote.split("\\.");
        for (int i = 0; i < Math.max(l.length, r.length); i++) {
            int a = i < l.length ? Integer.parseInt(l[i].trim()) : 0, b = i < r.length ? Integer.parseInt(r[i].trim()) : 0;
            if (a != b) return b > a;
        }
        return false;
    }

    /**
     * For a "yyyy-MM-dd" VIP date: true while it has not passed (the VIP screen then says it
     * "will expire" on that day), false once it has.
     */
    public static boolean isExpired(String date) {
        return date.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0;
    }

    /** The app's data folder, without a trailing separator. */
    public static String getDataPath(Context context) { return context.getFilesDir().getPath(); }

    public static void deleteFile(File file) {
        if (file.exists()) file.delete();
    }

    /** Renames a file to newName in the same folder. */
    public static void renameFile(String path, String newName) {
        File file = new File(path);
        file.renameTo(new File(file.getParent(), newName));
    }

    /** ".ext" of a file name or URL, or "" without one. */
    public static String suffixName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot).toLowerCase();
    }

    public static String toFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return df.format(size / 1024.0) + "K";
        return df.format(size / 1024.0 / 1024.0) + "M";
    }

    /** "width,height" of an image file. */
    public static String getWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth + "," + options.outHeight;
    }

    /** Rotation in degrees recorded in the image's EXIF data. */
    public static int getPictureDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotaingBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The whole content of the scroll view on a background colour, with rounded corners of radius px. */
    public static Bitmap convertViewToBitmapRadiu(ScrollView scrollView, int colorRes, Context context, int radius) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) height += scrollView.getChildAt(i).getHeight();
        Bitmap content = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(content);
        canvas.drawColor(ContextCompat.getColor(context, colorRes));
        scrollView.draw(canvas);
        Bitmap rounded = Bitmap.createBitmap(content.getWidth(), height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(content, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, content.getWidth(), height), radius, radius, paint);
        return rounded;
    }

    /** A rounded rectangle filled with color, or outlined with it strokeWidth px wide. */
    public static GradientDrawable getRoundRectDrawable(int radius, int color, boolean fill, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        if (fill) drawable.setColor(color);
        else drawable.setStroke(strokeWidth, color);
        return drawable;
    }

    /** color with its alpha scaled by alpha (0 to 1). */
    public static int getColorWithAlpha(float alpha, int color) {
        return (Math.round(Color.alpha(color) * alpha) << 24) | (color & 0xFFFFFF);
    }

    /** A new, empty picture in the media store, for a camera or crop result. */
    public static Uri createImageUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The media store's content Uri of an image file, adding the file there if it is not yet. */
    public static Uri getImageContentUri(Context context, String path) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(0)));
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Shows count as the launcher badge through a notification (the MIUI way). */
    public static void setNotificationBadge(int count, Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) manager.createNotificationChannel(new NotificationChannel("badge", "badge", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new NotificationCompat.Builder(activity, "badge").setSmallIcon(activity.getApplicationInfo().icon)
                .setContentTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager())).setContentText(count + "条未读消息").setNumber(count).build();
        ShortcutBadger.applyNotification(activity, notification, count);
        manager.notify(0, notification);
    }

    public static byte[] getMd5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static String bytesToHexString(byte[] bytes) {
        return HexUtil.bytesToHex(bytes);
    }

    /** 32 hex digits of the MD5 of text. */
    public static String md5Decode32(String text) { return bytesToHexString(getMd5(text)); }

    /** Random digits, to make file names unique. */
    public static String getRandom() { return String.valueOf(new Random().nextInt(100000)); }

    public static String getMyUUID() { return UUID.randomUUID().toString(); }

    public static String getTwoString(int n) { return String.format("%02d", n); }

    /** Days in the month (1 to 12) of the current year. */
    public static int getMonth_bs(int month) {
        return new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * First time (ms) of a repeating reminder at hour:minute whose day this period has passed:
     * mode 2 (weekly) offset days ago plus a week, mode 3 (monthly) offset days ago plus a month,
     * mode 4 (yearly) offset months and dayOffset days from today.
     */
    public static long getBeginTime(int mode, int offset, int hour, int minute, int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (mode == 2) {
            c.add(Calendar.DATE, 7 - offset);
        } else if (mode == 3) {
            c.add(Calendar.DATE, -offset);
            c.add(Calendar.MONTH, 1);
        } else if (mode == 4) {
            c.add(Calendar.MONTH, offset);
            c.add(Calendar.DATE, dayOffset);
        }
        return c.getTimeInMillis();
    }

    /** Great-circle distance in km between two points given as longitude, latitude. */
    public static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Parses an XML text (a chat media element). */
    public static Document StringTOXml(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}
