/*
 * Handles vivo push callbacks: a notification click is only logged with its message id and skip
 * content, and a received registration id is stored in the shared Constants.pushToken, replacing
 * any earlier value.
 */
package com.zalnera.onetimer.push;

import android.content.Context;
import android.util.Log;

import com.zalnera.onetimer.common.Constants;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoMessageReceiver extends OpenClientPushMessageReceiver
{
    public static final String TAG = VivoMessageReceiver.class.getSimpleName();

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg)
    {
        String customContentString = msg.getSkipContent();
        String notifyString = "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContentString;
        Log.d(TAG, notifyString);
    }

    @Override
    public void onReceiveRegId(Context context, String regId)
    {
        Constants.pushToken = regId;
    }
}
