/*
 * Starts the vendor push SDK that matches the device maker. The maker comes from
 * Build.MANUFACTURER, lowercased and compared exactly against "huawei", "xiaomi", "oppo" and
 * "vivo"; any other maker gets no push setup. Callers first get the shared instance through
 * getInstance(context), which records the context, and then call initPush. Each branch leads
 * asynchronously to a token in Constants.pushToken: the OPPO and vivo callbacks here set it
 * directly, and the Xiaomi and Huawei tokens arrive through XmMessageReceiver and HwPushService.
 */
package com.zalnera.onetimer.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.hms.push.HmsMessaging;
import com.zalnera.onetimer.common.Constants;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PushInitializer
{
    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static PushInitializer instance;
    /**
     * Static and shared by all callers; each getInstance call replaces it with the latest
     * argument, and initPush uses whichever context was stored last.
     */
    private static Context appContext;

    public static PushInitializer getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PushInitializer();
        }
        appContext = context;
        return instance;
    }

    public void initPush()
    {
        // Only exact lowercase matches count; a maker reported under any other name falls through
        // every branch, and nothing is initialised.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (manufacturer.equals("huawei"))
        {
            // 适用于华为机型，开启自动初始化

            HmsMessaging.getInstance(appContext).setAutoInitEnabled(true);

        }
        else if (manufacturer.equals("xiaomi"))
        {
            // 适用于小米机型（小米），仅在主进程中注册
            boolean shouldInit = false;
            ActivityManager am = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = appContext.getPackageName();
            int myPid = android.os.Process.myPid();
            // Looks for this process's pid among the running processes and accepts it only when
            // that process's name equals the package name; a separate named process of the same
            // app fails the test, so registration is skipped there.
            for (ActivityManager.RunningAppProcessInfo info : processInfos)
            {
                if (info.pid == myPid && mainProcessName.equals(info.processName))
                {
                    shouldInit = true;
                    break;
                }
            }
            if (shouldInit)
            {
                MiPushClient.registerPush(appContext, Constants.xmAppId, Constants.xmAppKey);
            }
        }
        else if (manufacturer.equals("oppo"))
        {
            // 适用于OPPO机型
            HeytapPushManager.init(appContext, true);
            // 检查系统是否支持
            if (HeytapPushManager.isSupportPush())
            {
                // 注册接口
                ICallBackResultService mPushCallback = new ICallBackResultService()
                {
                    @Override
                    public void onRegister(int responseCode, String registerID)
                    {
                        // Zero is taken as success; with any other code the token stays as it was.
                        if (responseCode == 0)
                        {
                            Constants.pushToken = registerID;
                        }
                    }

                    @Override
                    public void onUnRegister(int responseCode)
                    {

                    }

                    @Override
                    public void onSetPushTime(int responseCode, String s)
                    {

                    }

                    @Override
                    public void onGetPushStatus(int i, int i1)
                    {

                    }

                    @Override
                    public void onGetNotificationStatus(int i, int i1)
                    {

                    }
                };

                // The result comes back later through mPushCallback.onRegister, so
                // Constants.pushToken is not yet set when initPush returns.
                HeytapPushManager.register(appContext, Constants.opAppKey, Constants.opAppSecret, mPushCallback);
            }

        }
        else if (manufacturer.equals("vivo"))
        {
            // 适合于VIVO机型（vivo）
            try
            {
                // 初始化push
                PushClient.getInstance(appContext).initialize();
                // 打开推送
                PushClient.getInstance(appContext).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state)
                    {
                        // 状态：0表示成功，非0表示失败
                        if (state == 0)
                        {
                            // The reg id is read only after turnOnPush reports state 0.
                            Constants.pushToken = PushClient.getInstance(appContext).getRegId();
                        }
                    }
                });

            }
            catch (VivoPushException e)
            {
                // If initialize throws, turnOnPush is never reached and no vivo token is set.
                e.printStackTrace();
            }
        }
    }
}
