/*
 * isDev always returns false, and mockZaltelorDevice has an empty body.
 */
package io.zaltelor.zaltelor.utils;

public class DebugUtil {
    public static boolean isDev() {
        return false;
    }

    public static void mockZaltelorDevice() {
    }
}
