/*
 * Reports whether the active network is connected, and finds the IPv4 address of a non-loopback
 * network interface. The connection check gets its Context from LGResourceUtil, so it returns
 * false until LGResourceUtil.initialize has stored a Context. The address lookup needs no Context
 * and walks the device's interfaces directly.
 */
package com.linecorp.lgcore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.linecorp.game.commons.android.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state of the device.
 */
public class LGNetworkUtil {

    private static final String TAG = "LGNetworkUtil";

    /**
     * True when the ConnectivityManager of LGResourceUtil's Context reports a connected active
     * network; false without a Context.
     */
    public static boolean isNetworkConnected() {
        Context context = LGResourceUtil.getContext();
        if (context == null) {
            return false;
        }
        // getSystemService can return null when the service is unavailable, so the check below
        // returns false instead of throwing.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo is null when no network is active, and the conjunction turns that
        // case into false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The first IPv4 address of an interface other than loopback, or "" when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are walked in enumeration order and the first match
            // wins, so on a device with several interfaces the result depends on that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the interfaces is logged, and the method then falls
            // through to the empty-string result.
            Log.e(TAG, "could not read the network interfaces.", e);
        }
        return "";
    }
}
