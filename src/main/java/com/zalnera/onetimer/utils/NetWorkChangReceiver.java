/*
 * Listens for network broadcasts. When a connectivity change carries a network that is not both
 * connected and available, it shows the no-network alert after a short delay.
 */
package com.zalnera.onetimer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;

public class NetWorkChangReceiver extends BroadcastReceiver {
    /**
     * Fallback returned when the Wi-Fi state extra is missing from the intent.
     */
    public final static int DEFAULT_VALUE = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){
            // WIFI开关
            int i = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, DEFAULT_VALUE);
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
            //获取联网状态的NetworkInfo对象
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // A connectivity broadcast without a NetworkInfo extra produces no alert.
            if (info != null){
                //如果当前的网络连接成功并且网络连接可用
                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()){
                    // 网络可用，无需提示
                } else {
                    // The alert runs 300 ms later on the looper of the thread running onReceive,
                    // which is the main thread for a registered receiver.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ComMethod.setAlert(null, "", R.string.none_network_tip);
                        }
                    }, 300);
                }
            }
        }
    }
}
