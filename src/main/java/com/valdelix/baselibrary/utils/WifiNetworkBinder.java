/*
 * Holds one lazily made shared instance; each createSocket call looks up a Wi-Fi network through
 * ConnectivityManager and makes the socket from that network's factory, or a plain Socket if none
 * is found, then connects it with the given timeout.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Makes sockets on the Wi-Fi network, where the drone is, even while mobile data is the default
 * route; without a Wi-Fi network the socket takes the default route.
 */
public class WifiNetworkBinder {

    private static WifiNetworkBinder instance;

    /**
     * Synchronized so that callers racing on the first call get the same instance.
     */
    public static synchronized WifiNetworkBinder getInstance() {
        if (instance == null) {
            instance = new WifiNetworkBinder();
        }
        return instance;
    }

    public Socket createSocket(String host, int port, int connectTimeoutMs) throws IOException {
        Network wifi = findWifiNetwork();
        Socket socket = wifi != null ? wifi.getSocketFactory().createSocket() : new Socket();
        socket.connect(new InetSocketAddress(host, port), connectTimeoutMs);
        return socket;
    }

    private Network findWifiNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppUtils.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service the socket falls back to the default route.
        if (manager == null) {
            return null;
        }
        // The first Wi-Fi network in list order wins; networks with null capabilities are skipped.
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return network;
            }
        }
        return null;
    }
}
