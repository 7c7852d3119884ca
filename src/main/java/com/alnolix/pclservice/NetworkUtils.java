/*
 * Reports whether the device has a usable network, and whether it is Wi-Fi or cellular, by reading
 * the transport types of the active network's capabilities. Each public check gets the
 * ConnectivityManager from the given Context and returns false when it is unavailable. It then
 * asks getNetworkCapabilities for the active network, and a null there also gives false. A private
 * check instead walks every network and compares the legacy NetworkInfo type and connected state.
 */
package com.alnolix.pclservice;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * Network utils
 * In order to check a network connection
 */
class NetworkUtils {

    /**
     * Returns true when the active network uses any of the seven listed transports. Only
     * transports are checked, so an active Wi-Fi network gives true whether or not it reaches the
     * internet.
     */
    public static boolean isConnected(Context context)
    {
        final ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return false;
        }

        NetworkCapabilities capabilities = getNetworkCapabilities(connMgr);
        return capabilities != null &&
                (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)     ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));

    }


    public static boolean isWifiConnected(Context context)
    {
        final ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return false;
        }

        NetworkCapabilities capabilities = getNetworkCapabilities(connMgr);
        // Wi-Fi Aware counts as Wi-Fi here, so either transport on the active network gives true.
        return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE));
    }

    public static boolean isMobileConnected(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return false;
        }

        NetworkCapabilities capabilities = getNetworkCapabilities(connMgr);
        return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    }

    /**
     * Returns null both when there is no active network and when it has no capabilities, so
     * callers treat the two cases alike.
     */
    private static NetworkCapabilities getNetworkCapabilities(ConnectivityManager connMgr) {
        if (connMgr == null){
            return null;
        }

        Network network = connMgr.getActiveNetwork();
        if (network != null) {
            return connMgr.getNetworkCapabilities(network);
        }

        return null;
    }

    @TargetApi(21)
    private static boolean isConnected(ConnectivityManager connMgr, int type)
    {
        for (Network network : connMgr.getAllNetworks())
        {
            // A NullPointerException from getNetworkInfo skips only that network. The loop goes
            // on, and false comes back only if no network matches the type while connected.
            try {
                final NetworkInfo networkInfo = connMgr.getNetworkInfo(network);

                if (networkInfo!=null && networkInfo.getType() == type && networkInfo.isConnected())
                {
                    return true;
                }
            } catch (NullPointerException npe) {
                //catch  getNetworkInfo(network) NullPointerException
            }
        }
        return false;
    }
}
