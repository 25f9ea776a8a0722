package io.zaltelor.zaltelor.event;

/**
 * State of a DTC refresh: 3 sent, 4 pending DTCs received, 5 stored DTCs received (done), 6
 * timeout. The state stays 0 until setState is called.
 */
public class DBRefreshDTCStateChanged {
    int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
