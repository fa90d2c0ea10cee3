/*
 * Combines two roles. Instances carry a raw HTTP response (body bytes, header map, cache flag),
 * which toCacheEntry turns into a Volley cache entry. Static helpers read device facts from the
 * Android platform and from Linux /proc and /sys files. The device helpers are independent of each
 * other and mostly catch their failures, returning a fallback such as null, "UNKNOW", "0" or 1
 * instead of throwing. getSignatureFingerprint chains loadCertificate, sha1 and toHexString to
 * build a colon-separated SHA-1 of an app's first signing certificate.
 */
package com.priderex.caesar.sdksync.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Map;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * HTTP 工具相关 util
 */
public class SystemInfoUtils {

    public byte[] data;
    public Map headers;
    /**
     * This is set only through the three-argument constructor and is false otherwise.
     */
    public boolean fromCache;

    public SystemInfoUtils() {
    }

    public SystemInfoUtils(byte[] data, Map headers) {
        this(data, headers, false);
    }

    public SystemInfoUtils(byte[] data, Map headers, boolean fromCache) {
        this.data = data;
        this.headers = headers;
        this.fromCache = fromCache;
    }

    /**
     * An unparsable date gives 0, which toCacheEntry treats the same as a missing header.
     */
    private static long parseHttpDate(String dateText) {
        try {
            return DateUtils.parseDate(dateText).getTime();
        } catch (DateParseException e) {
            return 0L;
        }
    }

    /**
     * 根据响应头 (Date / Cache-Control / Expires / ETag) 生成缓存条目，no-cache / no-store 时返回 null
     */
    public static com.android.volley.Cache.Entry toCacheEntry(SystemInfoUtils response) {
        // Both expiry branches add a duration to this local clock reading rather than storing
        // server times directly.
        long now = System.currentTimeMillis();
        Map headers = response.headers;
        long serverDate = 0L;
        long maxAge = 0L;
        String dateHeader = (String) headers.get("Date");
        if (dateHeader != null) {
            serverDate = parseHttpDate(dateHeader);
        }

        String cacheControl = (String) headers.get("Cache-Control");
        boolean hasCacheControl = false;
        if (cacheControl != null) {
            hasCacheControl = true;
            String[] tokens;
            tokens = cacheControl.split(",");

            // A no-cache or no-store token returns null at once, so nothing is cached.
            // must-revalidate or proxy-revalidate resets maxAge to 0, so token order matters:
            // "max-age=60, must-revalidate" ends with 0, while "must-revalidate, max-age=60" ends
            // with 60.
            for (int i = 0; i < tokens.length; ++i) {
                String token = tokens[i].trim();
                if (!token.equals("no-cache") && !token.equals("no-store")) {

                    if (token.startsWith("max-age=")) {

                        try {
                            // A malformed value such as "max-age=abc" is ignored and keeps the
                            // previous maxAge.
                            maxAge = Long.parseLong(token.substring(8));
                        } catch (Exception e) {
                            ;
                        }
                    } else if (!token.equals("must-revalidate") && !token.equals("proxy-revalidate")) {
                        ;
                    } else {
                        maxAge = 0L;
                    }
                } else {
                    return null;
                }
            }
        }

        long serverExpires = 0L;
        String expiresHeader = (String) headers.get("Expires");
        if (expiresHeader != null) {
            serverExpires = parseHttpDate(expiresHeader);
        }

        String etag = (String) headers.get("ETag");
        long ttl;
        // Cache-Control wins over Expires even without max-age: "Cache-Control: public" with any
        // Expires gives ttl = now. Without Cache-Control, a Date of 12:00 and an Expires of 12:10
        // gives now + 600000 ms. A missing Date, or an Expires earlier than Date, gives 0.
        if (hasCacheControl) {
            ttl = now + maxAge * 1000L;
        } else if (serverDate > 0L && serverExpires >= serverDate) {
            ttl = now + (serverExpires - serverDate);
        } else {
            ttl = 0L;
        }

        com.android.volley.Cache.Entry entry = new com.android.volley.Cache.Entry();
        entry.data = response.data;
        entry.etag = etag;
        entry.softTtl = ttl;
        // ttl always receives the same value as softTtl.
        entry.ttl = entry.softTtl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;
        return entry;
    }

    /**
     * Returns the trimmed first line of cpu0's scaling_cur_freq as the kernel writes it, or
     * "UNKNOW" when the file cannot be opened or read.
     */
    public static String readCpuFrequency() {
        String defaultValue = "UNKNOW";

        String frequency;
        try (FileReader fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
             BufferedReader reader = new BufferedReader(fileReader)) {
            frequency = reader.readLine();
            frequency = frequency.trim();
        } catch (IOException e) {
            return defaultValue;
        }

        return frequency;
    }

    /**
     * A colon goes after every second hex digit except the last pair, so "A1B2C3" becomes
     * "A1:B2:C3", and 20 digest bytes give 40 digits and 19 colons. A null certificate or digest
     * makes a later call throw, and the catch turns that into null.
     */
    public static String getSignatureFingerprint(Context context, String packageName) {
        try {
            X509Certificate certificate = loadCertificate(context, packageName);
            String hex = toHexString(certificate);
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < hex.length(); i++) {
                buffer.append(hex.charAt(i));
                if (i > 0 && i % 2 == 1 && i < hex.length() - 1) {
                    buffer.append(":");
                }
            }

            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHexString(X509Certificate certificate) {
        try {
            byte[] digest = sha1(certificate.getEncoded());
            char[] hexChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            StringBuilder builder = new StringBuilder(digest.length << 1);

            for (int i = 0; i < digest.length; ++i) {
                // Masking with 240 before the shift keeps a negative byte from sign-extending, so
                // the byte 0xAB yields 'A' then 'B'.
                builder.append(hexChars[(digest[i] & 240) >> 4]);
                builder.append(hexChars[digest[i] & 15]);
            }
            return builder.toString();
        } catch (CertificateEncodingException e) {
            return null;
        }
    }

    /**
     * Looks at each parameter after the first ';' of Content-Type for an exact, case-sensitive
     * "charset=value" and returns the value. For example, "text/html; charset=ISO-8859-1" yields
     * "ISO-8859-1", and "Charset=..." or no parameter falls back to "UTF-8".
     */
    public static String getCharset(Map headers) {
        String contentType = (String) headers.get("Content-Type");
        if (contentType != null) {
            String[] parts;
            parts = contentType.split(";");
            for (int i = 1; i < parts.length; i++) {
                parts[i] = parts[i].trim();
                parts = parts[i].split("=");
                if (parts.length == 2 && parts[0].equals("charset")) {
                    return parts[1];
                }
                // parts was overwritten by the key/value split, so it is rebuilt before the loop
                // indexes it with the next i.
                parts = contentType.split(";");
            }
        }
        return "UTF-8";
    }
    /**
     * A null result here makes toHexString throw on digest.length, so getSignatureFingerprint
     * returns null.
     */
    private static byte[] sha1(byte[] input) {
        try {
            MessageDigest digest;
            digest = MessageDigest.getInstance("SHA1");
            return digest.digest(input);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Only the first line of /proc/cpuinfo is read. The text after its first colon and following
     * whitespace is returned, so "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1".
     */
    public static String readCpuModel() {
        try (FileReader fileReader = new FileReader("/proc/cpuinfo");
             BufferedReader reader = new BufferedReader(fileReader)) {
            String line = reader.readLine();
            String[] parts = line.split(":\\s+", 2);
            line = parts[1];
            return line;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Only the first entry of the package's signatures is used. Any failure, such as an unknown
     * package, yields null.
     */
    private static X509Certificate loadCertificate(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 64);
            Signature signature = packageInfo.signatures[0];
            ByteArrayInputStream input = new ByteArrayInputStream(signature.toByteArray());
            Certificate certificate;
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(input);
            return (X509Certificate) certificate;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Counts the entries that CpuDirFilter accepts. If listFiles returns null, the resulting
     * NullPointerException is caught and 1 is returned.
     */
    public static int getCpuCount() {
        try {
            return (new File("/sys/devices/system/cpu/")).listFiles(new CpuDirFilter()).length;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Strips the first /proc/meminfo line of everything up to ':' and its last three characters,
     * then divides by 1000. For example, "MemTotal:        2048000 kB" gives "2048", and an
     * unreadable file leaves "0".
     */
    public static String getTotalMemory() {
        long totalMemory = 0;

        try (FileReader fileReader = new FileReader("/proc/meminfo");
             BufferedReader reader = new BufferedReader(fileReader, 8192)) {
            String line = reader.readLine();
            line = line.substring(line.indexOf(':') + 1, line.length() - 3).trim();
            totalMemory = Long.parseLong(line) / 1000L;
        } catch (IOException e) {
            ;
        }

        return String.valueOf(totalMemory);
    }

    public static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Returns the first address, in enumeration order, that is neither loopback nor link-local,
     * IPv4 or IPv6 alike. It returns null when there is none or enumeration fails.
     */
    public static String getIpAddress() {
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                do {
                    if (!interfaces.hasMoreElements()) {
                        return null;
                    }

                    NetworkInterface networkInterface;
                    if ((networkInterface = (NetworkInterface) interfaces.nextElement()) != null) {
                        Enumeration addresses = networkInterface.getInetAddresses();
                        if (addresses != null) {
                            while (addresses.hasMoreElements()) {
                                InetAddress address;
                                if ((address = (InetAddress) addresses.nextElement()) != null && !address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                                    return address.getHostAddress().toString();
                                }
                            }
                        }
                    }
                } while (true);
            }
        } catch (SocketException e) {
            e.toString();
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * test-keys 编译、存在常见 su 路径或 which 能找到 su 时视为已 root
     */
    public static boolean isRooted() {
        // The path scan and the which call run only when Build.TAGS lacks "test-keys". Spawning
        // the process comes last, as the costliest check.
        boolean found;
        String tags;
        if ((tags = Build.TAGS) == null || !tags.contains("test-keys")) {
            String[] paths = new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
            int count = paths.length;

            found = false;
            for (int i = 0; i < count; i++) {
                String path = paths[i];
                if (new File(path).exists()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return hasSuBinary();
            }
        }
        return true;
    }

    /**
     * Any output line counts as found. finally destroys the process even after the return, and any
     * failure, such as a missing which binary, yields false.
     */
    private static boolean hasSuBinary() {
        BufferedReader reader;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return reader.readLine() != null;
        } catch (Throwable e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
