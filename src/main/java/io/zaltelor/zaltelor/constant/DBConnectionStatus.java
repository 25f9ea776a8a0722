/*
 * Integer connection states from 0 to 6, with a parallel array of their names for display or
 * logging.
 */
package io.zaltelor.zaltelor.constant;

public class DBConnectionStatus {

    //Status
    public static final int DISCONNECTED = 0;
    public static final int CONNECTED_NOT_LOGGED_IN = 1;
    public static final int HANDSHAKING = 2;
    public static final int RESETTING = 3;

    public static final int CONNECTED_LOGGED_IN = 4;
    public static final int SYNCING = 5;
    public static final int RECEIVING_REALTIME_DATA = 6;

    /**
     * Indexed by status value, so names[SYNCING] is "SYNCING"; the order must match the constants,
     * and a value outside 0-6 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] names = {
            "DISCONNECTED",
            "CONNECTED_NOT_LOGGED_IN",
            "HANDSHAKING",
            "RESETTING",
            "CONNECTED_LOGGED_IN",
            "SYNCING",
            "RECEIVING_REALTIME_DATA"
    };
}
