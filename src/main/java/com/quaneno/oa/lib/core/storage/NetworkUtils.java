/*
 * Reads the device's connection state from ConnectivityManager's active NetworkInfo.
 * isNetworkAvailable and getNetworkType share that lookup, and getIpAddress uses it through
 * getNetworkType. Proxy detection reads JVM system properties instead. getIpAddress prefers
 * WifiManager's address and otherwise walks all network interfaces.
 */
package com.quaneno.oa.lib.core.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Connectivity, proxy, network type and IP address of the device.
 */
public final class NetworkUtils {

    /** No network. */
    public static final int TYPE_NONE = 0;
    /** A mobile data network. */
    public static final int TYPE_MOBILE = 1;
    /** Wi-Fi (or any other unmetered network). */
    public static final int TYPE_WIFI = 2;

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network can be active but still connecting; only a connected one counts.
        return info != null && info.isConnected();
    }

    /**
     * True when the system has an HTTP proxy set.
     */
    public static boolean isProxyEnabled(Context context) {
        // The context is not used. The answer comes from the http.proxyHost and http.proxyPort
        // system properties.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // Both values must be non-empty and the port must not be "-1". A host with no port counts
        // as no proxy.
        return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(port) && !"-1".equals(port);
    }

    public static boolean isProxied(Context context) {
        return isProxyEnabled(context);
    }

    /**
     * {@link #TYPE_NONE}, {@link #TYPE_MOBILE} or {@link #TYPE_WIFI}.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected type other than mobile, Ethernet for example, is reported as TYPE_WIFI.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? TYPE_MOBILE : TYPE_WIFI;
    }

    /**
     * The device's IPv4 address: the Wi-Fi one when on Wi-Fi, else the first non-loopback one;
     * "" when there is none.
     */
    public static String getIpAddress(Context context) {
        if (getNetworkType(context) == TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // An address of 0 means Wi-Fi has none yet, and the code falls through to the
            // interface scan.
            int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                // The int holds the first octet in its low byte. For example, 0x0101A8C0 gives
                // 0xC0, 0xA8, 0x01, 0x01, which prints as 192.168.1.1.
                return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
            }
        }
        try {
            // Interfaces are taken in the order the system lists them, so the first non-loopback
            // IPv4 address wins and IPv6 addresses are skipped. A null interface list throws
            // inside Collections.list and leads to "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interface can be read
        }
        return "";
    }

    private static NetworkInfo activeNetwork(Context context) {
        // The service is looked up on the application context.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
