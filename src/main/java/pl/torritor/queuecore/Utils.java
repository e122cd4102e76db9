/*
 * Static helpers for the queue code: a private preferences file, hex/MD5/Base64 conversions,
 * reading a text file, the device's MAC and IPv4 address, connectivity checks and normalizing a
 * "0x" color string. Each method stands alone with no shared state. The two interface lookups walk
 * NetworkInterface enumerations and turn any exception into an empty string. The connectivity
 * helpers query ConnectivityManager through the capability API on Android M and later, and through
 * NetworkInfo before that.
 */
package pl.torritor.queuecore;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class Utils {

    /**
     * Codes returned by getConnectionType; NONE also stands for "the active network is not the
     * requested type".
     */
    private static final int CONNECTION_TYPE_NONE = 0;

    private static final int CONNECTION_TYPE_MOBILE = 1;

    private static final int CONNECTION_TYPE_WIFI = 2;

    /**
     * Every caller gets the same app-private preferences file named "pref".
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    /**
     * Builds two uppercase hex digits per byte with no separator, e.g. {0x0A, 0xFF} gives "0AFF";
     * an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString yields
            // "ff" rather than a sign-extended int.
            int b = bytes[i] & 0xFF;
            // toHexString drops leading zeros, so values below 16 get an explicit "0" to keep each
            // byte two characters wide.
            if (b < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b).toUpperCase());
        }
        return sb.toString();
    }

    public static byte[] getUTF8Bytes(String str) {
        try {
            // A null str throws NullPointerException here, which the catch turns into a null
            // return.
            return str.getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks into memory and decodes it as UTF-8 when a UTF-8
     * byte-order mark was stripped, otherwise with the platform default charset.
     */
    public static String loadFileAsString(String filePath) throws IOException {
        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(filePath), 1024);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[1024];
            boolean utf8bom = false; // utf-8 BOM
            int len, countLen = 0;
            while ((len = reader.read(buf)) != -1) {
                // The mark is only looked for in the first chunk read (countLen still 0); its
                // three bytes are skipped so the returned text does not start with U+FEFF.
                if (countLen == 0 && buf[0] == -17 && buf[1] == -69 && buf[2] == -65) { // check utf-8 BOM
                    bos.write(buf, 3, len - 3);
                    utf8bom = true;
                } else {
                    bos.write(buf, 0, len);
                }
                countLen += len;
            }
            if (utf8bom) { // if string data has utf-8 BOM
                return new String(bos.toByteArray(), "UTF-8");
            } else {
                // new String(byte[]) uses the platform default charset.
                return new String(bos.toByteArray());
            }
        } finally {
            // Close failures are swallowed so they never replace the result or an exception from
            // the read loop.
            try {
                reader.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the hardware address as colon-separated uppercase hex pairs, e.g.
     * "02:00:00:AB:CD:EF", for the first interface whose name matches case-insensitively, or for
     * the very first interface when interfaceName is null; returns "" when none matches or on any
     * exception.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null && !intf.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] macAddress = intf.getHardwareAddress();
                // The first matching interface decides the result: one with no hardware address
                // ends the search with "" instead of trying others.
                if (macAddress == null) {
                    return "";
                }
                StringBuilder buffer = new StringBuilder();
                for (int i = 0; i < macAddress.length; i++) {
                    // For a Byte argument %02X prints the unsigned value, so -85 prints as "AB".
                    buffer.append(String.format("%02X:", macAddress[i])); // upper case
                }
                // Removes the trailing colon left by the loop; an empty address array skips this
                // and yields "".
                if (buffer.length() > 0) {
                    buffer.deleteCharAt(buffer.length() - 1);
                }
                return buffer.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Walks all interfaces in enumeration order and returns the text form of the first IPv4
     * address that is not loopback, or "" when there is none or the lookup throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    // only the first non-loopback IPv4 address is returned
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress().toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Uses the deprecated NetworkInfo API on every SDK level; true only when an active network
     * exists and reports connected.
     */
    public static boolean isNetworkConnected(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * True only when the active network uses WiFi transport (or is TYPE_WIFI before Android M).
     */
    public static boolean isWiFiConnected(final Context context) {
        return getConnectionType(context, CONNECTION_TYPE_WIFI) == CONNECTION_TYPE_WIFI;
    }

    /**
     * Returns selectedConnectionType only when the active network is of that kind, else
     * CONNECTION_TYPE_NONE. Example: asking for WIFI (2) while the active network is cellular
     * returns 0; asking for MOBILE (1) on cellular returns 1.
     */
    public static int getConnectionType(final Context context, int selectedConnectionType) {
        int connectionType = CONNECTION_TYPE_NONE;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From Android M the active Network's transports are checked; a null manager or missing
        // capabilities leaves the result at NONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            && selectedConnectionType == CONNECTION_TYPE_MOBILE) {
                        connectionType = CONNECTION_TYPE_MOBILE;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            && selectedConnectionType == CONNECTION_TYPE_WIFI) {
                        connectionType = CONNECTION_TYPE_WIFI;
                    }
                }
            }
            // Overwriting the parameter makes the final return carry the computed match rather
            // than the caller's request.
            selectedConnectionType = connectionType;
        } else {
            //noinspection deprecation
            NetworkInfo activeNetworkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (selectedConnectionType == CONNECTION_TYPE_WIFI) {
                        connectionType = CONNECTION_TYPE_WIFI;
                    }
                    selectedConnectionType = connectionType;
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (selectedConnectionType == CONNECTION_TYPE_MOBILE) {
                        connectionType = CONNECTION_TYPE_MOBILE;
                    }
                    selectedConnectionType = connectionType;
                } else selectedConnectionType = connectionType;
            } else selectedConnectionType = connectionType;
        }
        return selectedConnectionType;
    }

    /**
     * Returns the MD5 digest as lowercase hex built from a positive BigInteger.
     */
    public static String md5(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(bytes);
        String hex = new BigInteger(1, messageDigest.digest()).toString(16);
        // BigInteger drops leading zero digits, so a single "0" is prepended when the hex length
        // is odd.
        return (hex.length() % 2 != 0) ? "0" + hex : hex;
    }

    public static byte[] base64Decode(String str) {
        // java.util.Base64 exists only from API 26 (O), so older devices fall back to
        // android.util.Base64 with DEFAULT flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Base64.getDecoder().decode(str);
        } else {
            return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
        }
    }

    /**
     * Convert a "0x" prefixed color to web color (ex: 0x800080 -> #800080)
     */
    public static String toColorHtml(String color) {
        // Null, empty and strings not starting with "0x" (any case) are returned unchanged;
        // "0XFF00AA" becomes "#ff00aa", lowercased.
        if (!TextUtils.isEmpty(color)) {
            String lowerColor = color.toLowerCase();
            if (lowerColor.startsWith("0x")) {
                color = lowerColor.substring(2); // ex: 0x800080 -> 800080
                // Anything past six hex digits, such as a trailing alpha byte, is cut off.
                if (color.length() > 6) {
                    color = color.substring(0, 6); // ex: 0x800080FF -> 800080
                }
                if (!color.startsWith("#")) {
                    color = "#" + color;
                }
            }
        }
        return color;
    }

}
