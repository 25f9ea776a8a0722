/*
 * Holds a shared string key and a page count constant of 8.
 */
package io.zaltelor.zaltelor.utils;

public class ShareVariable {
    public static final String KEY_POSITION = "position";
    public static final int WALKTHROUGHT_PAGENUM = 8;
}
