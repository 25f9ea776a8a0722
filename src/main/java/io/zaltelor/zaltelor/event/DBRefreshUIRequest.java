/*
 * Message naming the screen to refresh by an int code; the constructor accepts any int, not just
 * the two constants.
 */
package io.zaltelor.zaltelor.event;

public class DBRefreshUIRequest {
    public static final int CAR_STATUS_FRAGMENT = 0;
    public static final int TRIP_LOG = 1;

    int UINumber;

    public DBRefreshUIRequest(int UINumber){
        this.UINumber = UINumber;
    }

    public int getUINumber() {
        return UINumber;
    }

    public void setUINumber(int UINumber) {
        this.UINumber = UINumber;
    }
}
