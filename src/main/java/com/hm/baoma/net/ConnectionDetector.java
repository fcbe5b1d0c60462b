/*
 * Reports whether the device has an active, connected network.
 */
package com.hm.baoma.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 检测网络是否可用 */
public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
