/*
 * Integer codes for the two pairing failure cases, starting at 1.
 */
package io.zaltelor.zaltelor.constant;

public class DBWTPairingError {
    public static final int DEVICE_NOT_FOUND = 1;
    public static final int LIGHT_KEEP_BLINKING = 2;
}
