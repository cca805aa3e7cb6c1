/*
 * Builds one share request for a web page and hands it to OneTimerApplication.wxApi. The
 * constructor only stores the values, and all decoding and sending happens in run, on the thread
 * that runs this task.
 */
package com.zalnera.onetimer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zalnera.onetimer.activity.OneTimerApplication;

/**
 * Sends a web page link with its title, description and the local picture as thumbnail to
 * WeChat (scene 0 = a chat, 1 = Moments); run on its own thread by BitmapSaver.startBackgroundTask.
 */
class WeChatWebpageShareTask implements Runnable {
    private final String pageUrl, title, description, localPicPath;
    private final int scene;

    WeChatWebpageShareTask(String pageUrl, String title, String description, Context context, String localPicPath, int scene) {
        this.pageUrl = pageUrl;
        this.title = title;
        this.description = description;
        this.localPicPath = localPicPath;
        this.scene = scene;
    }

    @Override
    public void run() {
        // The page URL becomes the message's media object; title and description are set on the
        // message itself.
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(pageUrl));
        message.title = title;
        message.description = description;
        // The thumbnail is decoded only when the path passes this check. A missing or unreadable
        // file makes decodeFile return null, and the message then goes out without a thumbnail.
        Bitmap thumb = com.heytap.mcssdk.f.c_2.isNullOrEmpty(localPicPath) ? null : BitmapFactory.decodeFile(localPicPath);
        if (thumb != null) {
            // Scaled to a fixed 150 x 150 whatever the source proportions, so a 300 x 200 picture
            // is squashed rather than cropped.
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is "webpage" followed by the current time in ms, so requests sent in different
        // milliseconds get different tags.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        OneTimerApplication.wxApi.sendReq(req);
    }
}
