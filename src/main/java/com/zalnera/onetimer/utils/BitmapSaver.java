/*
 * Static helpers for request parameters, files and images. buildQueryString and signRequest both
 * turn a parameter map into "key=value" pairs joined by '&' through buildQueryParam. The first
 * URL-encodes values in map order; the second sorts keys, signs the raw text with an RSA private
 * key and returns a "sign=" parameter. The file helpers copy, append, delete and measure files and
 * directories. The image and copy paths write through MediaStore on SDK 29 and later and straight
 * to a file before that.
 */
package com.zalnera.onetimer.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalnera.onetimer.activity.OneTimerApplication;
import com.zalnera.onetimer.common.ComMethod;

import app.util.AppUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BitmapSaver {

    /**
     * Set by copyFile on each call and read only there, so it holds the context from the most
     * recent copy.
     */
    private static Context appContext;

    /**
     * Appends the current time in milliseconds to baseUrl through AppUtils2's builder, so
     * successive calls yield different strings.
     */
    static String appendTimestamp(String baseUrl) {
        return AppUtils2.newBuilder(baseUrl).append(System.currentTimeMillis()).toString();
    }

    /**
     * Produces "key=value". When isEncode is true the value is URL-encoded as UTF-8, so "a b&c"
     * becomes "a+b%26c". If UTF-8 were unsupported, the raw value would be used instead.
     */
    private static String buildQueryParam(String key, String value, boolean isEncode) {
        StringBuilder builder = AppUtils2.builderOfTwo(key, "=");

        try {
            if (isEncode) {
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } else {
                builder.append(value);
            }
        } catch (UnsupportedEncodingException e) {
            builder.append(value);
        }
        return builder.toString();
    }

    public static String buildQueryString(Map<String, String> params) {
        // Pairs follow the map's own key iteration order, which is stable only for a sorted or
        // insertion-ordered map.
        List<String> keyList = new ArrayList<>(params.keySet());
        StringBuilder builder = new StringBuilder();
        // The loop stops one short of the end so the last pair is appended below without a
        // trailing '&'. The map needs at least one entry, since an empty one makes get(-1) throw.
        for (int i = 0; i < keyList.size() - 1; ++i) {
            String key = keyList.get(i);
            String val = params.get(key);
            builder.append(buildQueryParam(key, val, true));
            builder.append("&");
        }
        String key = keyList.get(keyList.size() - 1);
        String val = params.get(key);
        builder.append(buildQueryParam(key, val, true));

        return builder.toString();
    }

    public static void clearCache(Context context) {
        // The internal cache is cleared unconditionally. The external cache and the files
        // directory are cleared only while external storage is mounted, and the external cache
        // only when the platform returns one.
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if(context.getExternalCacheDir() != null)
                deleteDir(context.getExternalCacheDir());
            deleteDir(context.getFilesDir());
        }
    }

    public static boolean copyFile(String fromFile, String toFile, Context context) {
        // Stored for the MediaStore branch below, which gets the content resolver from this field.
        appContext = context;
        InputStream fosfrom = null;
        OutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromFile);
        } catch (FileNotFoundException ex) {
            // A missing source surfaces as an unchecked exception rather than a false return.
            throw new RuntimeException("FileNotFoundException occurred. ", ex);
        }

        File srcFile = null;
        if (toFile != null)
            srcFile = new File(toFile);
        try {
            createParentDirs(srcFile.getAbsolutePath());
            // On SDK 29 and later, the copy goes into a new MediaStore image entry under DCIM
            // instead of toFile itself. Only the last path segment of toFile is kept as the
            // display name, and the MIME type is "image/" plus the file suffix with its dot
            // removed.
            if (Build.VERSION.SDK_INT >= 29) {
                String fileName = srcFile.getPath();
                String displayName = fileName.substring(fileName.lastIndexOf("/") + 1);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + ComMethod.suffixName(fileName).replace(".", ""));
                ContentResolver resolver = appContext.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    fosto = resolver.openOutputStream(uri);
                }
            } else {
                // Before SDK 29, the target file is opened for overwrite, not append.
                fosto = new FileOutputStream(srcFile, false);
            }
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at the end of the source.
            while ((len = fosfrom.read(buffer)) != -1) {
                fosto.write(buffer, 0, len);
            }
            fosto.flush();
        } catch (FileNotFoundException ex) {
            throw new RuntimeException("FileNotFoundException occurred. ", ex);
        } catch (IOException ex) {
            throw new RuntimeException("IOException occurred. ", ex);
        } finally {
            // Both streams are closed together, and only when an output stream was opened.
            if (fosto != null)
                try {
                    fosto.close();
                    fosfrom.close();
                } catch (IOException ex) {
                    throw new RuntimeException("IOException occurred. ", ex);
                }

        }
        // This is the only return, so failures are reported by exceptions and never by a false
        // result.
        return true;
    }

    private static boolean deleteDir(File dir) {
        // Children are deleted depth-first before the directory, because File.delete fails on a
        // non-empty directory. The first child that cannot be deleted stops the walk and returns
        // false.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static boolean deletePath(String path) {
        // 如果path为null或为空字符串，直接返回
        if (path == null || path.trim().length() == 0) {
            // Nothing to delete counts as success, as does a path that does not exist below.
            return true;
        }
        File file = new File(path);

        // 如果文件路径不存在，直接返回
        if (!file.exists()) {
            return true;
        }
        // 如果path表示的是文件，删除文件
        if (file.isFile()) {
            return file.delete();
        }

        // 如果path是文件夹，遍历文件夹
        if (!file.isDirectory()) {
            // A path that exists but is neither a file nor a directory is reported as failure.
            return false;
        }
        File[] files = file.listFiles();
        // Unlike deleteDir, this ignores failures of individual children. They show only as the
        // final directory delete returning false, because the directory is still non-empty.
        for (File f: files) {
            // 如果是文件，直接删除
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                // 如果是文件夹，递归删除
                deletePath(f.getAbsolutePath());
            }
        }
        // 删除文件夹
        return file.delete();
    }

    public static long getFolderSize(File dir) throws Exception {
        long size = 0;
        try {
            // A null or non-directory dir makes listFiles or the length access fail, and the catch
            // below then returns 0.
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    // Recurses into subdirectories and adds plain file lengths, so the result is
                    // the total bytes of all files beneath dir.
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String signRequest(Map<String, String> params, String privateKey) {
        List<String> keyList = new ArrayList<>(params.keySet());
        // Sorting the keys gives a fixed canonical order, so the same parameters produce the same
        // signed text whatever the map type.
        Collections.sort(keyList);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keyList.size() - 1; ++i) {
            String key = keyList.get(i);
            String val = params.get(key);
            // Values are signed unencoded, unlike in buildQueryString; for example, {b:"2", a:"x
            // y"} is signed as "a=x y&b=2".
            builder.append(buildQueryParam(key, val, false));
            builder.append("&");
        }
        String key = keyList.get(keyList.size() - 1);
        String val = params.get(key);
        builder.append(buildQueryParam(key, val, false));

        String sign = null;
        try {
            // privateKey is Base64 text of a PKCS#8-encoded RSA key, which Base64Util decodes
            // here.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Util.decode(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyFactory.generatePrivate(priPKCS8);

            Signature signature = Signature.getInstance("");

            signature.initSign(priKey);
            // The UTF-8 bytes of the canonical text are signed, and the signature bytes are then
            // Base64-encoded.
            signature.update(builder.toString().getBytes("UTF-8"));

            byte[] signed = signature.sign();

            sign = Base64Util.encode(signed);
        } catch (Exception e) {
            // Any failure in key parsing or signing leaves sign null, so the parameter below gets
            // an empty value.
            e.printStackTrace();
        }

        String urlEncodedSign = "";
        try {
            // The Base64 signature is URL-encoded because '+', '/' and '=' are reserved in query
            // strings.
            if (sign != null) urlEncodedSign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String signParam = AppUtils2.concatStrings("sign=", urlEncodedSign);
        return signParam;
    }

    public static String getCacheSize(Context context) throws Exception {
        // Measures the same directories clearCache deletes. The external ones are counted only
        // while external storage is mounted, and a null external cache adds 0 through
        // getFolderSize's catch.
        long byteCache = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            byteCache += getFolderSize(context.getExternalCacheDir());
            byteCache += getFolderSize(context.getFilesDir());
        }
        double kbCache = byteCache / 1024.0;
        double mbCache = kbCache / 1024.0;
        double gbCache = mbCache / 1024.0;
        double tbCache = gbCache / 1024.0;
        String cacheSize = "";
        // Under 1 KB, the result is an empty string.
        if (kbCache < 1) {
            return cacheSize;
        }
        // The branches pick the largest unit whose value is at least 1 and format it with two
        // decimals, rounding half up, with no unit in the string. Example: 1,572,864 bytes is 1536
        // KB and 1.5 MB, which is below 1 GB, so the result is "1.50".
        if (mbCache < 1) {
            // Going through Double.toString makes BigDecimal round the short decimal form rather
            // than the exact binary value of the double.
            BigDecimal bcache = new BigDecimal(Double.toString(kbCache));
            String sizeCache = bcache.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            cacheSize = sizeCache + "";
            return cacheSize;
        }
        if (gbCache < 1) {
            BigDecimal bcache = new BigDecimal(Double.toString(mbCache));
            String sizeCache = bcache.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            cacheSize = sizeCache + "";
            return cacheSize;
        }
        if (tbCache < 1) {
            BigDecimal bcache = new BigDecimal(Double.toString(gbCache));
            String sizeCache = bcache.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            cacheSize = sizeCache + "";
            return cacheSize;
        } else {
            BigDecimal bcache = new BigDecimal(tbCache);
            String sizeCache = bcache.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            cacheSize = sizeCache + "";
            return cacheSize;
        }
    }

    /**
     * 追加文件：使用FileOutputStream，在构造FileOutputStream时，把第二个参数设为true
     *
     * @param fromFile 源文件路径
     * @param fileName 追加到的目标文件名
     */
    public static void appendFile(String fromFile, String fileName) throws Exception {
        File ffile = new File(fromFile);
        // A missing source is ignored without any error.
        if (!ffile.exists()) { //判断src文件是否存在
            return;
        }

        // The target lives in OneTimerApplication.audioPath, which is created if absent, and
        // fileName is resolved inside it.
        File file = new File(OneTimerApplication.audioPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File cacheFile = new File(file, fileName);
        if (!cacheFile.exists()) { //判断cache文件是否存在
            cacheFile.createNewFile();
        }

        FileInputStream fis = new FileInputStream(ffile);//读取原文件
        // Earlier content is kept, so two calls with the same 10-byte source leave a 20-byte
        // target.
        FileOutputStream fos = new FileOutputStream(cacheFile, true);//构建追加流
        byte[] buffer = new byte[4096];
        int len;
        while ((len = fis.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
        }
        fis.close();
        fos.close();
    }

    public static boolean createParentDirs(String path) {
        if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(path)) {
            // Cuts path back to the text before its last separator, so "/sdcard/DCIM/a.png"
            // becomes "/sdcard/DCIM". A path without any separator becomes empty and returns false
            // below.
            int lastSlashIndex = path.lastIndexOf(File.separator);
            if (lastSlashIndex == -1) {
                path = "";
            } else {
                path = path.substring(0, lastSlashIndex);
            }
        }
        if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(path)) {
            return false;
        } else {
            File file = new File(path);
            // An existing directory counts as success without calling mkdirs. Otherwise the result
            // is whether mkdirs created the chain.
            return file.exists() && file.isDirectory() ?
                    true : file.mkdirs();
        }
    }

    public static void saveBitmapInBackground(int scene, Context context, Bitmap bitmap) {
        // Runs the image share task on a new plain thread and returns at once. The caller gets no
        // handle to its completion or errors.
        new Thread(new WeChatImageShareTask(bitmap, context, scene)).start();
    }

    public static void startBackgroundTask(int scene, Context context, String pageUrl, String title, String description, String localPicPath) {
        // Uses the same fire-and-forget threading for the page share task, built from the URL,
        // texts and local picture path.
        new Thread(new WeChatWebpageShareTask(pageUrl, title, description, context, localPicPath, scene)).start();
    }

    public static boolean saveBitmap(String imagePath, Bitmap bitmap, Context context){
        File target = new File(imagePath);
        // The result of parent creation is ignored. A missing parent shows up later as
        // FileNotFoundException on the pre-29 path.
        BitmapSaver.createParentDirs(target.getAbsolutePath());
        try {
            // On SDK 29 and later, the image is written into a new MediaStore entry under DCIM,
            // named after the last segment of imagePath. If insert returns null nothing is
            // written, but the method still broadcasts and returns true.
            if (Build.VERSION.SDK_INT >= 29) {
                String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + ComMethod.suffixName(imagePath).replace(".", ""));
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    OutputStream bos = resolver.openOutputStream(uri);
                    // PNG is chosen when "png" appears anywhere after the first character of the
                    // lowercased path, including directory names such as "/sdcard/pngs/a.jpg".
                    // Otherwise JPEG at quality 80 is used; PNG is lossless and ignores the
                    // quality value.
                    bitmap.compress(imagePath.toLowerCase().indexOf("png") > 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, bos);
                    bos.flush();
                    bos.close();
                }
            } else {
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(target));
                bitmap.compress(imagePath.toLowerCase().indexOf("png") > 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
            }
            //通知系统相册刷新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(target));
            context.sendBroadcast(intent);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // IO failures are printed and reported as false.
        return false;
    }
}
