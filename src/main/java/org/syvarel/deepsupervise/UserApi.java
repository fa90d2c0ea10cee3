/*
 * Takes a one-off snapshot of the device into a LocalSysInfo, then copies it into an
 * insertion-ordered map of string fields. The snapshot holds manufacturer, model, the first
 * non-loopback IPv4 address and its MAC, location and OS release. With phone-state permission it
 * also holds the serial number and SIM and line identifiers. If every field except the time and OS
 * version is empty, the record is flagged with EXCEPTION_FLAG_TERMINAL_INFO_NULL.
 */
package org.syvarel.deepsupervise;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alvoto.ctp.info.LocationUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Collects the terminal record for see-through supervision and hands it on as named String fields.
 */
public class UserApi {

    private final Context mContext;

    private UserApi(Context context) {
        // Holding the application context means the instance never keeps an Activity alive.
        mContext = context.getApplicationContext();
    }

    public static UserApi getInstance(Context context) {
        // Each call returns a new instance; nothing is cached between calls.
        return new UserApi(context);
    }

    /**
     * 采集终端信息。定位最多等待两秒，不可在主线程调用。
     */
    public LinkedHashMap<String, String> getTerminalInfo() {
        LocalSysInfo info = new LocalSysInfo();
        info.setAcquireTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        info.setDeviceName(Build.MANUFACTURER);
        info.setDeviceType(Build.MODEL);
        String ip = getLocalIp();
        info.setMobileTerminalIP(ip);
        // Without an IPv4 address the MAC lookup is skipped and the field stays null.
        info.setDeviceMacAddress(ip == null ? null : MacUtil.gerMacAddress(mContext, ip));
        info.setGpsInfo(LocationUtil.INSTANCE.getLocation(mContext));
        info.setOsVersion("Android " + Build.VERSION.RELEASE);
        boolean phoneState = mContext.checkSelfPermission("android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE or a telephony service, the seven phone fields stay null, and
        // the emptiness check below counts them as empty.
        if (phoneState && tm != null) {
            info.setDeviceSerialNumber(read(Build::getSerial));
            info.setICCID(read(tm::getSimSerialNumber));
            // Slot indexes 0 and 1 read the IMEI of the first and second SIM slots.
            info.setIMEI1(read(() -> tm.getImei(0)));
            info.setIMEI2(read(() -> tm.getImei(1)));
            info.setIMSI(read(tm::getSubscriberId));
            info.setMEID(read(tm::getMeid));
            info.setMobilePhoneNumber(read(tm::getLine1Number));
        }
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("acquireTime", info.getAcquireTime());
        fields.put("deviceName", info.getDeviceName());
        fields.put("deviceType", info.getDeviceType());
        fields.put("deviceMacAddress", info.getDeviceMacAddress());
        fields.put("deviceSerialNumber", info.getDeviceSerialNumber());
        fields.put("gpsInfo", info.getGpsInfo());
        fields.put("ICCID", info.getICCID());
        fields.put("IMEI1", info.getIMEI1());
        fields.put("IMEI2", info.getIMEI2());
        fields.put("IMSI", info.getIMSI());
        fields.put("MEID", info.getMEID());
        fields.put("mobilePhoneNumber", info.getMobilePhoneNumber());
        fields.put("mobileTerminalIP", info.getMobileTerminalIP());
        fields.put("osVersion", info.getOsVersion());
        boolean empty = true;
        for (String key : fields.keySet()) {
            // acquireTime and osVersion are always set, so they are left out; any other non-empty
            // field clears the flag.
            if (!"acquireTime".equals(key) && !"osVersion".equals(key) && !TextUtils.isEmpty(fields.get(key))) {
                empty = false;
            }
        }
        if (empty) {
            info.setExceptionFlag(LocalSysInfo.EXCEPTION_FLAG_TERMINAL_INFO_NULL);
        }
        // The flag value is cast to char, so this field is a single character whose code is that
        // value.
        fields.put("exceptionFlag", String.valueOf((char) info.getExceptionFlag()));
        return fields;
    }

    /**
     * 读取一项终端信息；无权读取时留空
     */
    private static String read(Callable<String> field) {
        try {
            // Any exception, such as a SecurityException when a read needs more than the checked
            // permission, gives null for that field and lets collection go on.
            return field.call();
        } catch (Exception e) {
            return null;
        }
    }

    private static String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Interfaces and addresses are checked in enumeration order; IPv6 and loopback
                    // addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // 无网络接口
        }
        // Reached when no interface has a qualifying address or enumeration throws.
        return null;
    }
}
