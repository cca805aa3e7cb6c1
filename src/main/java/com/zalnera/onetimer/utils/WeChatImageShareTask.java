package com.zalnera.onetimer.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.zalnera.onetimer.activity.OneTimerApplication;

/**
 * Sends a bitmap to WeChat (scene 0 = a chat, 1 = Moments) through OneTimerApplication.wxApi,
 * with a small copy as its thumbnail; run on its own thread by BitmapSaver.saveBitmapInBackground.
 */
class WeChatImageShareTask implements Runnable {
    private final Bitmap bitmap;
    private final int scene;

    WeChatImageShareTask(Bitmap bitmap, Context context, int scene) {
        this.bitmap = bitmap;
        this.scene = scene;
    }

    @Override
    public void run() {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150 * bitmap.getHeight() / bitmap.getWidth(), true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        OneTimerApplication.wxApi.sendReq(req);
    }
}
