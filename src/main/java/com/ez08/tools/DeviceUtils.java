/*
 * Reads the screen width, measures how many lines a string wraps to in a TextView, and finds the
 * Wi-Fi MAC address, first from the network interfaces and then from WifiManager.
 */
package com.ez08.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {
    /** What Android reports when the hardware address is hidden from apps. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The number of lines text takes in the view: at the view's width once laid out, before that
     * at the screen width, less the view's padding.
     */
    public static int measureLineNum(Context context, TextView view, String text) {
        if (text == null || text.length() == 0)
            return 0;
        int width = view.getWidth();
        // getWidth() is 0 before the first layout pass, so the screen width stands in. For
        // example, with a screen of 1080 and padding of 24 on each side, the text is wrapped at
        // 1032 px.
        if (width <= 0)
            width = getScreenWidth(context);
        width -= view.getPaddingLeft() + view.getPaddingRight();
        if (width <= 0)
            return 0;
        // Line spacing of 1.0 plus 0 and no font padding leave the line count unchanged. Only the
        // width and the view's paint (text size and typeface) decide where lines break.
        StaticLayout layout = new StaticLayout(text, view.getPaint(), width,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
        return layout.getLineCount();
    }

    /**
     * The wlan0 hardware address, else the Wi-Fi manager's, as "xx:xx:..".
     */
    public static String getMacAddr(Context context) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null || bytes.length == 0)
                    continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0)
                        sb.append(':');
                    // Masking with 0xff turns a byte such as -1 into 255, printed as "ff", so each
                    // octet is two lowercase hex digits.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null)
                return info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no wlan0 interface has an address and WifiManager gives none. On recent
        // Android versions WifiManager can itself return this same value.
        return HIDDEN_MAC;
    }
}
