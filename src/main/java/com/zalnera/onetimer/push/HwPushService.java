/*
 * Receives Huawei HMS push callbacks for incoming messages, upstream send results and token
 * refreshes. The message and send callbacks log the details, then rebroadcast a summary as an
 * Intent with action "com.huawei.codelabpush.action". That Intent carries a "method" extra with
 * the callback name and a "msg" extra with a readable summary. A non-empty refreshed token is
 * written to the static Constants.pushToken. PushInitializer and the other vendor receivers write
 * the same field, so whichever source reports last sets its value.
 */
package com.zalnera.onetimer.push;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.mcssdk.f.c_2;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.hms.push.SendException;
import com.zalnera.onetimer.common.Constants;

import java.util.Arrays;

public class HwPushService extends HmsMessageService
{

    // 收到消息时调用，记录消息内容并广播出去
    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        Log.i("PushDemoLog", "onMessageReceived is called");

        // 获取消息内容
        Log.i("PushDemoLog", "getCollapseKey: " + message.getCollapseKey() + "\n getData: " + message.getData()
                             + "\n getFrom: " + message.getFrom() + "\n getTo: " + message.getTo() + "\n getMessageId: "
                             + message.getMessageId() + "\n getOriginalUrgency: " + message.getOriginalUrgency() + "\n getUrgency: "
                             + message.getUrgency() + "\n getSendTime: " + message.getSentTime() + "\n getMessageType: "
                             + message.getMessageType() + "\n getTtl: " + message.getTtl());

        // 获取消息是否包含 RemoteMessage.Notification 消息体
        RemoteMessage.Notification notification = message.getNotification();
        // Messages without a notification body give null here, and then only the general fields
        // above are logged.
        if (notification != null)
        {
            Log.i("PushDemoLog",
                  "\n getImageUrl: " + notification.getImageUrl() + "\n getTitle: " + notification.getTitle()
                  + "\n getTitleLocalizationKey: " + notification.getTitleLocalizationKey() + "\n getTitleLocalizationArgs: "
                  + Arrays.toString(notification.getTitleLocalizationArgs()) + "\n getBody: " + notification.getBody()
                  + "\n getBodyLocalizationKey: " + notification.getBodyLocalizationKey() + "\n getBodyLocalizationArgs: "
                  + Arrays.toString(notification.getBodyLocalizationArgs()) + "\n getIcon: " + notification.getIcon()
                  + "\n getSound: " + notification.getSound() + "\n getTag: " + notification.getTag() + "\n getColor: "
                  + notification.getColor() + "\n getClickAction: " + notification.getClickAction() + "\n getChannelId: "
                  + notification.getChannelId() + "\n getLink: " + notification.getLink() + "\n getNotifyId: "
                  + notification.getNotifyId());
        }
        // The broadcast is limited to this app's package, so only its own receivers registered for
        // this action string get the message id and payload.
        Intent intent = new Intent();
        intent.setAction("com.huawei.codelabpush.action");
        intent.setPackage(getPackageName());
        intent.putExtra("method", "onMessageReceived");
        intent.putExtra("msg", "onMessageReceived called, message id:" + message.getMessageId() + ", payload data:"
                               + message.getData());
        sendBroadcast(intent);

        Log.d("PushDemoLog", "Processing now.");
    }

    /**
     * Gets the id of an upstream message the SDK has sent; the id is only logged and rebroadcast
     * with method "onMessageSent".
     */
    @Override
    public void onMessageSent(String msgId) {
        Log.i("PushDemoLog", "onMessageSent called, Message id:" + msgId);

        Intent intent = new Intent();
        intent.setAction("com.huawei.codelabpush.action");
        intent.putExtra("method", "onMessageSent");
        intent.putExtra("msg", "onMessageSent called, Message id:" + msgId);
        sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        Log.i("PushDemoLog", "received refresh token:" + token);

        // TextUtils.isEmpty is true for both null and "", so neither reaches
        // refreshedTokenToServer and the previous Constants.pushToken is kept.
        if(!TextUtils.isEmpty(token)) {
            refreshedTokenToServer(token);
        }
    }

    /**
     * Both the log line and the broadcast cast the exception to SendException to read
     * getErrorCode(), so this callback expects that type; any other Exception subclass throws
     * ClassCastException at the first cast, before anything is logged or broadcast.
     */
    @Override
    public void onSendError(String msgId, Exception exception) {
        Log.i("PushDemoLog", "onSendError called, message id:" + msgId + ", ErrCode:"
                + ((SendException) exception).getErrorCode() + ", description:" + exception.getMessage());

        Intent intent = new Intent();
        intent.setAction("com.huawei.codelabpush.action");
        intent.putExtra("method", "onSendError");
        intent.putExtra("msg","onSendError called, message id:" + msgId + ", ErrCode:"
                + ((SendException) exception).getErrorCode() + ", description:" + exception.getMessage());
        sendBroadcast(intent);
    }

    /**
     * Defers entirely to the HmsMessageService default, so a token failure leaves
     * Constants.pushToken unchanged.
     */
    @Override
    public void onTokenError(Exception exception) {
        super.onTokenError(exception);
    }

    /**
     * Stores the token in the static Constants.pushToken and logs it; every call overwrites the
     * field, so the newest token wins.
     */
    private void refreshedTokenToServer(String token) {
        Constants.pushToken = token;
        Log.i("PushDemoLog", "sending token to server. token:" + token);
        // Assigns the same value as the line above, so the outcome does not depend on what c_2.isNullOrEmpty
        // returns.
        if (!c_2.isNullOrEmpty(token)) Constants.pushToken = token;
    }
}
