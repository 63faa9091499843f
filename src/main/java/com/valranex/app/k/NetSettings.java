/*
 * Supplies net-play identity: the device model as the player name and the WLAN IPv4 address as
 * dotted text.
 */
package com.valranex.app.k;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.valranex.app.EmuApplication;

public class NetSettings {

    public static String getPlayerName() {
        // The player name is the device's Build.MODEL string.
        return Build.MODEL;
    }

    /**
     * 本机的 WLAN 地址，低字节在前
     */
    public static int getIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getIpAddress();
    }

    public static String getLocalIp() {
        int ip = getIpAddress(EmuApplication.instance);
        // Each byte is masked after shifting, so the sign bit cannot leak; 0x0100A8C0 gives
        // 192.168.0.1.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
