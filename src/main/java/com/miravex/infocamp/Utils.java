/*
 * Static helpers for hex formatting, reading a file into a string, and finding the device's
 * network identity. The network lookups walk every interface through NetworkInterface and return
 * the first match, returning "" when nothing matches or any exception occurs. Callers such as
 * Helper.getinfo therefore get an empty value rather than an error.
 */
package com.miravex.infocamp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class Utils {


    /**
     * Each byte is masked to 0..255 and written as two uppercase hex digits, padding below 16 with
     * a leading zero; {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if (b < 0x10)
                hex.append('0');
            hex.append(Integer.toHexString(b).toUpperCase());
        }
        return hex.toString();
    }

    /**
     * Returns null only if encoding fails; UTF-8 is a charset every Java platform must support.
     */
    public static byte[] getUTF8Bytes(String str) {
        try {
            return str.getBytes("UTF-8");
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads in 1 KB chunks. If the first chunk starts with a UTF-8 byte order mark, those three
     * bytes are dropped and the content is decoded as UTF-8; otherwise the platform default
     * charset is used.
     */
    public static String loadFileAsString(String file) throws IOException {
        BufferedInputStream bf = new BufferedInputStream(new FileInputStream(file), 1024);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int len;
            int count = 0;
            boolean utf8 = false;
            while ((len = bf.read(buffer)) != -1) {
                // skip a leading UTF-8 byte order mark
                if (count == 0 && buffer[0] == (byte) 0xEF && buffer[1] == (byte) 0xBB && buffer[2] == (byte) 0xBF) {
                    utf8 = true;
                    baos.write(buffer, 3, len - 3);
                } else {
                    baos.write(buffer, 0, len);
                }
                // count only tells the first chunk apart from the rest.
                count += len;
            }
            return utf8 ? new String(baos.toByteArray(), "UTF-8") : new String(baos.toByteArray());
        } finally {
            // The stream is closed even when reading throws; errors from close are ignored.
            try {
                bf.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * With a name, only the interface matching it case-insensitively is used; with null, the first
     * interface that has a hardware address is used. Bytes are formatted as uppercase pairs joined
     * by colons, such as "02:00:00:AB:CD:EF".
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) continue;
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                // Drops the trailing colon; an empty address array yields "".
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }


    /**
     * Returns the first non-loopback address of the requested family in enumeration order,
     * treating an address as IPv4 when it has no ':'. IPv6 results lose any zone suffix and are
     * uppercased, so "fe80::1%wlan0" becomes "FE80::1".
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

}
