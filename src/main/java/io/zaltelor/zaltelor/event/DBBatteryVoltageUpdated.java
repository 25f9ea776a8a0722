package io.zaltelor.zaltelor.event;

/**
 * Carries the battery voltage of the latest low battery alarm reading, in volts.
 */
public class DBBatteryVoltageUpdated {
    double value;

    public DBBatteryVoltageUpdated(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
