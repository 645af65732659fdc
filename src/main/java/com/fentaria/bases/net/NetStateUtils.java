/*
 * Reports whether the device has a connected active network of any kind. Returns false when the
 * connectivity service is unavailable.
 */
package com.fentaria.bases.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetStateUtils {

    /**
     * 是否有可用的网络连接 (有线, WiFi 等)
     */
    public static boolean isNetworkAvalible(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null, which also counts as offline.
        return info != null && info.isConnected();
    }
}
