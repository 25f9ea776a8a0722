package io.zaltelor.zaltelor.event;

/**
 * State of a PID request, numbered as in DBRequestState (1 started ... 5 ended).
 */
public class DBRequestPidsStateChanged {
    int state;

    public DBRequestPidsStateChanged(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
