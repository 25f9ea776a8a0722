package io.zaltelor.zaltelor.event;

/**
 * Carries the full id ("DBBL" plus the device's 16 characters) of a device that is not yet known.
 */
public class DBNewZaltelorDeviceConnected {
    String deviceID;

    public DBNewZaltelorDeviceConnected(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceID() {
        return deviceID;
    }
}
