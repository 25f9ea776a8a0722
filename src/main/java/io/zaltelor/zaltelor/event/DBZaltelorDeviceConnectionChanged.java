package io.zaltelor.zaltelor.event;

/**
 * Carries the device connection status, 0 to 6 as in DBConnectionStatus.
 */
public class DBZaltelorDeviceConnectionChanged {
    int connectionStatus;

    public DBZaltelorDeviceConnectionChanged(int connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }
}
