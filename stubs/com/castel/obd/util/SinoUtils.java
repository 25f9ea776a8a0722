/*
 * Stand-in for part of the dongle maker's OBD SDK (com.castel.obd), which no registry serves:
 * hex helpers, written from the app's callers.
 */
package com.castel.obd.util;

public class SinoUtils {

    /** Bytes of a hex string, upper- or lower-case; null for null, empty or odd-length input. */
    public static byte[] hexStringToBytes(String hex) {
        if (isEmpty(hex) || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Two lower-case hex digits per byte; null for a null or empty array. */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
