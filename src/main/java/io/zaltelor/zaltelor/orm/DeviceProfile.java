/*
 * Persists a device through Sugar ORM with its identifiers, Bluetooth name, MAC address, latest
 * data number, last active time and last engine settings. It also holds id links to a car and an
 * owner. Each link getter runs a query on every call, and each setter saves an unsaved target
 * before copying its id.
 */
package io.zaltelor.zaltelor.orm;

import com.orm.SugarRecord;

import java.util.Date;

public class DeviceProfile extends SugarRecord<DeviceProfile>{

    /**
     * Kept separately from CarProfile.fkAttachedDevice. setAttachToCar writes only this side, so
     * both must be set to keep the two in step.
     */
    Long fkAttachToCar;
    String deviceID;
    String bluetoothDeviceName;
    String macAddress;
    int latestDataNumber;
    Date lastActive = new Date(0);

    /**
     * Default to 0 and null for a new device; nothing here copies them to or from CarProfile.
     */
    int lastSetEngineCapacity;
    String lastSetEngineType;

    Long fkOwner;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public int getLatestDataNumber() {
        return latestDataNumber;
    }

    public void setLatestDataNumber(int latestDataNumber) {
        this.latestDataNumber = latestDataNumber;
    }

    public Date getLastActive() {
        return lastActive;
    }

    public void setLastActive(Date lastActive) {
        this.lastActive = lastActive;
    }

    public String getBluetoothDeviceName() {
        return bluetoothDeviceName;
    }

    public void setBluetoothDeviceName(String bluetoothDeviceName) {
        this.bluetoothDeviceName = bluetoothDeviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getLastSetEngineCapacity() {
        return lastSetEngineCapacity;
    }

    public void setLastSetEngineCapacity(int lastSetEngineCapacity) {
        this.lastSetEngineCapacity = lastSetEngineCapacity;
    }

    public String getLastSetEngineType() {
        return lastSetEngineType;
    }

    public void setLastSetEngineType(String lastSetEngineType) {
        this.lastSetEngineType = lastSetEngineType;
    }
    public CarProfile getAttachToCar() {
        return fkAttachToCar == null ? null : CarProfile.findById(CarProfile.class, fkAttachToCar);
    }
    public void setAttachToCar(CarProfile attachToCar) {
        if (attachToCar.getId() == null) attachToCar.save();
        fkAttachToCar = attachToCar.getId();
    }
    public UserInfo getOwner() {
        return fkOwner == null ? null : UserInfo.findById(UserInfo.class, fkOwner);
    }
    public void setOwner(UserInfo owner) {
        // The argument must not be null, since getId is called on it first.
        if (owner.getId() == null) owner.save();
        fkOwner = owner.getId();
    }
}
