package ru.dortaria.engster.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.dortaria.engster.logic.App;

public class NetworkUtils {

    /**
     * True when the active connection is Wi-Fi, where the phone number cannot be detected.
     */
    public static boolean isWifiEnabled() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when any network is connected.
     */
    public static boolean isNetworkEnabled() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
