/*
 * Wraps the native calls: it decodes a device ID, checks a decoded ID against a fixed digit
 * pattern, and turns the native 16-bit CRC into a four-character hex string with the low byte
 * first.
 */
package io.zaltelor.nativehelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Uses NativeHelperWrapper to perform native methods for validating/decoding data and generating CRCs
 */
public class NativeUtils {

    private static final String DEVICE_ID_PATTERN_REGEX = "00[0-9]{2}[0-9]{4}";

    public static String decodeDeviceID(String deviceIDEncoded) {

        String deviceIDDecoded = "";
        try {
            // Any exception from the native call is swallowed, so the caller gets the empty
            // default.
            deviceIDDecoded = NativeHelperWrapper.decodeDeviceID(deviceIDEncoded, "");
        } catch (Exception e) {
            // Decoding failed; fall back to an empty string
        }
        return deviceIDDecoded;
    }

    public static boolean validateDeviceID(String deviceIDDecoded) {

        // matches() needs the whole string to fit, so only eight digits starting with 00, such as
        // 00123456, pass; a null argument throws.
        return deviceIDDecoded.matches(DEVICE_ID_PATTERN_REGEX);

    }

    public static String generateCrc(String hexStringInput) {

        short crc_short;
        crc_short = NativeHelperWrapper.gen212BCRC(hexStringInput);

        byte[] crcbytearray = new byte[2];
        // Little-endian order stores the low byte first, so a CRC of 0x1234 gives bytes 34 12 and
        // the string "3412".
        ByteBuffer.wrap(crcbytearray).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(crc_short);
        String final_hex_string = bytesToHexString(crcbytearray);
        return final_hex_string;
    }

    private static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");

        String ret = null;

        // A null or zero-length array returns null, not an empty string.
        if (src != null && src.length > 0) {
            for (int i = 0; i < src.length; i++) {
                // Masking maps a negative byte into 0..255, so 0xF0 prints as "f0" rather than a
                // sign-extended int; values under 16 get a leading zero.
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }

            ret = stringBuilder.toString();
        }

        return ret;
    }
}
