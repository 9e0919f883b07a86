package com.cynonex.common.mstb.net;

/**
 * Conversions between dotted IPv4 strings and the forms the UDP packets carry: four address bytes
 * in network order, or an int read little-endian (first octet in the low byte, as WifiInfo gives it).
 */
public class NetUtils {

    /**
     * "a.b.c.d" to {a, b, c, d}; no address (null, as UDPService.getWifiIP gives without Wi-Fi) is 0.0.0.0.
     */
    public static byte[] IP2Bytes(String ip) {
        byte[] bytes = new byte[4];
        if (ip == null) {
            return bytes;
        }
        String[] parts = ip.split("\\.");
        for (int i = 0; i < 4 && i < parts.length; i++) {
            // The byte cast keeps the low 8 bits, so 0–255 round-trips through Bytes2IP. Missing
            // parts stay 0, and a non-number throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(parts[i].trim());
        }
        return bytes;
    }

    public static String Bytes2IP(byte[] bytes) {
        // & 0xFF turns signed bytes back to 0–255, e.g. byte -64 gives 192.
        return (bytes[0] & 0xFF) + "." + (bytes[1] & 0xFF) + "." + (bytes[2] & 0xFF) + "." + (bytes[3] & 0xFF);
    }

    public static String Addr2IP(int addr) {
        return (addr & 0xFF) + "." + ((addr >> 8) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "." + ((addr >>> 24) & 0xFF);
    }
}
