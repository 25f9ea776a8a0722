package io.zaltelor.zaltelor.event;

/**
 * Carries the Bluetooth service state (0 none, 1 listen, 2 connecting, 3 connected) and the
 * device name, which the sender may leave empty.
 */
public class DBBluetoothDeviceConnectionChanged {
    int state;
    String deviceName;

    public DBBluetoothDeviceConnectionChanged(int state, String deviceName) {
        this.state = state;
        this.deviceName = deviceName;
    }
}
