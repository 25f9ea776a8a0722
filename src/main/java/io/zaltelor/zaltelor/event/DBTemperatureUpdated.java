/*
 * Message carrying one int temperature reading, which is 0 until set.
 */
package io.zaltelor.zaltelor.event;

public class DBTemperatureUpdated {
    int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
