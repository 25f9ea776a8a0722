/*
 * Stores the user's email, name and a notification flag in a SugarRecord row, together with links
 * to the currently selected car and the last connected device profile. Each link is stored as a
 * row id and turned back into an object by findById on each read.
 */
package io.zaltelor.zaltelor.orm;

import com.orm.SugarRecord;

/**
 * User Info Table
 *
 */
public class UserInfo extends SugarRecord<UserInfo> {
    String email;
    String fullName;
    boolean didRegisterLocalNotification;

    // Relation
    Long fkCurrentSelectedCar;
    /**
     * Row id of a DeviceProfile, resolved in getLastConnectedDeviceProfile.
     */
    Long fkLastConnectedDeviceProfile;

    public boolean isDidRegisterLocalNotification() {
        return didRegisterLocalNotification;
    }

    public void setDidRegisterLocalNotification(boolean didRegisterLocalNotification) {
        this.didRegisterLocalNotification = didRegisterLocalNotification;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public CarProfile getCurrentSelectedCar() {
        // Returns null while no car is selected; otherwise it queries the CarProfile table on
        // every call, so the result does not update on its own later.
        return fkCurrentSelectedCar == null ? null : CarProfile.findById(CarProfile.class, fkCurrentSelectedCar);
    }

    public void setCurrentSelectedCar(CarProfile currentSelectedCar) {
        // A new car is saved first so it has an id; a null argument throws NullPointerException,
        // so this setter cannot clear the selection.
        if (currentSelectedCar.getId() == null) {
            currentSelectedCar.save();
        }
        this.fkCurrentSelectedCar = currentSelectedCar.getId();
    }

    public DeviceProfile getLastConnectedDeviceProfile() {
        return fkLastConnectedDeviceProfile == null ? null : DeviceProfile.findById(DeviceProfile.class, fkLastConnectedDeviceProfile);
    }

    public void setLastConnectedDeviceProfile(DeviceProfile lastConnectedDeviceProfile) {
        // Same rule as for the car: an unsaved profile is saved to get an id before that id is
        // stored.
        if (lastConnectedDeviceProfile.getId() == null) {
            lastConnectedDeviceProfile.save();
        }
        this.fkLastConnectedDeviceProfile = lastConnectedDeviceProfile.getId();
    }
}
