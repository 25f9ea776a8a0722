/*
 * Request lifecycle stages numbered 0 to 6, running from IDEL through ENDED, with TIMEOUT as the
 * last value.
 */
package io.zaltelor.zaltelor.constant;

public class DBRequestState {
    // Request state
    public static final int IDEL = 0;
    public static final int STARTED = 1;
    public static final int SENDING = 2;
    public static final int WAITING = 3;
    public static final int RECEIVING = 4;
    public static final int ENDED = 5;
    public static final int TIMEOUT = 6;
}
