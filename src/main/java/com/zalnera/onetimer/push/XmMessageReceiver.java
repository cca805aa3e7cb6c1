/*
 * Handles Xiaomi push callbacks. The three message callbacks only log the message. The two command
 * callbacks read the first command argument, which after a successful "register" command is the
 * registration id. Only onCommandResult copies that id into the shared Constants.pushToken;
 * onReceiveRegisterResult keeps it in the instance field regId alone.
 */
package com.zalnera.onetimer.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalnera.onetimer.common.Constants;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

/**
 * Xiaomi push receiver.
 */
public class XmMessageReceiver extends PushMessageReceiver
{
    private String tag = "XmMessageReceiver";
    /**
     * Belongs to each instance, so a value set in one receiver object is not seen by another; it
     * stays null until a successful register result arrives.
     */
    private String regId;

    // 透传消息回调
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(tag, "onReceivePassThroughMessage is called. " + message.toString());
        if (TextUtils.isEmpty(message.getTopic())) {
            TextUtils.isEmpty(message.getAlias());
        }
    }

    // 通知消息到达回调
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(tag, "onNotificationMessageArrived is called. " + message.toString());
        if (TextUtils.isEmpty(message.getTopic())) {
            TextUtils.isEmpty(message.getAlias());
        }
    }

    // 通知消息点击回调
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v(tag, "onNotificationMessageClicked is called. " + message.toString());
        if (TextUtils.isEmpty(message.getTopic())) {
            TextUtils.isEmpty(message.getAlias());
        }
    }

    // 注册结果回调
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(tag, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Null when the argument list is null or empty, so a successful register with no arguments
        // stores null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)){
            // Only result code 0 is accepted; any other code leaves regId as it was.
            if (message.getResultCode() == 0) {
                regId = cmdArg1;
            }
        }
        Log.d(tag, "onReceiveRegisterResult: " + regId);
    }

    // 命令执行结果回调
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(tag, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)){
            if (message.getResultCode() == 0) {
                regId = cmdArg1;
                // This is the only path in this class that publishes the Xiaomi id to the app-wide
                // token.
                Constants.pushToken = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
        } else if ("unset-alias".equals(command)) {
        } else if ("set-account".equals(command)) {
        } else if ("unset-account".equals(command)) {
        } else if ("subscribe-topic".equals(command)) {
        } else if ("unsubscibe-topic".equals(command)) {
        } else if ("accept-time".equals(command)) {
        }
        Log.d(tag, "onCommandResult: " + regId);
    }
}
