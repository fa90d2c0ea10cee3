/*
 * Produces a device MAC address as a hex string. It first asks the interface that owns the given
 * IP, then falls back to the first up, non-loopback, non-virtual interface that reports a hardware
 * address. The bytes are formatted as lowercase hex with no separators, and null is returned when
 * nothing is found or a lookup fails.
 */
package org.syvarel.deepsupervise;

import android.content.Context;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

class MacUtil {
    private final static String LOG_TAG = "MacUtil";

    /**
     * 通过网络接口取
     */
    static String gerMacAddress(Context context, String ip) {
        try {
            byte[] macAddressBytes;
            // For an IP literal, getByName parses the string without a name lookup; a null string
            // yields the loopback address.
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
            if (networkInterface != null) {
                macAddressBytes = networkInterface.getHardwareAddress();
            } else {
                macAddressBytes = null;
            }
            // The fallback covers both no matching interface and an interface that reports no
            // hardware address.
            if (macAddressBytes == null) {
                macAddressBytes = getAvailableMacAddress();
            }
            if (macAddressBytes != null) {
                // 把mac地址拼装成String
                return byte2hex(macAddressBytes);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        return null;
    }

    /**
     * 遍历可用的物理硬件MAC地址
     */
    private static byte[] getAvailableMacAddress() {
        // Only SocketException is caught here; any other failure propagates to gerMacAddress,
        // which logs it and returns null.
        try {
            // 把当前机器上的访问网络接口的存入 Enumeration集合中
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                // 遍历所有的网络接口
                while (interfaces.hasMoreElements()) {
                    NetworkInterface ni = interfaces.nextElement();
                    // Returns the address of the first qualifying interface in enumeration order,
                    // so with several adapters up the result depends on that order.
                    if (ni != null && !ni.isLoopback() && !ni.isVirtual() && ni.isUp()
                            && ni.getHardwareAddress() != null) {
                        // The first interface that is up, non-loopback and non-virtual and has a
                        // hardware address ends the search.
                        return ni.getHardwareAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        return null;
    }

    /**
     * byte转换成16进制字符串
     */
    private static String byte2hex(byte[] bytes) {
        // The initial capacity is only a hint; the buffer grows to twice the byte count because
        // each byte adds two characters.
        StringBuffer buffer = new StringBuffer(bytes.length);
        String temp;
        for (byte aByte : bytes) {
            // Masking with 0xFF stops sign extension: byte -1 gives "ff" instead of "ffffffff". A
            // single-digit result such as "a" for 0x0A is padded to "0a", so {0x00, 0x1A, 0xFF}
            // becomes "001aff".
            temp = Integer.toHexString(0xFF & aByte);
            if (temp.length() == 1) {
                // 原来是1位的补0
                buffer.append("0");
                buffer.append(temp);
            } else {
                buffer.append(temp);
            }
        }
        return String.valueOf(buffer);
    }
}
