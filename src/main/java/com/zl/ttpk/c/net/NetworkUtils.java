/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected and to
 * classify the connection with small integer codes. getNetworkType2 checks Wi-Fi first; on mobile,
 * a set system proxy host takes precedence over the radio type reported by TelephonyManager.
 */
package com.zl.ttpk.c.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import com.zl.ttpk.core.util.StringUtils;

public final class NetworkUtils {
    /**
     * 网络状态是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as not connected.
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (null == info) {
            return false;
        }
        return info.isConnected();
    }

    /**
     * 0: 无网络或未知, 1: 移动网络且有代理, 2: 2G 类移动网络, 3: 其他移动网络, 4: WIFI
     */
    public static int getNetworkType2(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (null != info && info.isConnected()) {
            String name = info.getTypeName();
            // Type names are compared case-insensitively with "WIFI" and "MOBILE"; any other type
            // name falls through to 0.
            if (name.equalsIgnoreCase("WIFI_zl.cs".replace("_zl.cs", ""))) {
                return 4;
            } else if(name.equalsIgnoreCase("MOBILE_zl.cs".replace("_zl.cs", ""))){
                // A mobile connection with a default proxy host returns 1 before the radio type is
                // examined.
                if (!StringUtils.isEmpty(Proxy.getDefaultHost())) {
                    return 1;
                }
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                boolean slowNetwork = false;
                // Only the five listed radio types count as slow and return 2; every other mobile
                // type returns 3.
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        slowNetwork = true;
                        break;
                    default:
                        break;
                }

                if (slowNetwork) {
                    return 2;
                }
                return 3;
            }
        }
        return 0;

    }
}
