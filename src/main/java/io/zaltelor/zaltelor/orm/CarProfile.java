/*
 * Persists a vehicle profile through Sugar ORM: names, engine data, mileage with the time it was
 * last set, unit codes, a state number and several dates. It links to one DeviceProfile and one
 * UserInfo by id. It resolves each with a query on read and saves an unsaved target on write.
 * Alarm, CarDTCs, CheckupReminder and the other records point back to it by id.
 * getIsProfileComplete decides from three fields whether engine and mileage data are present.
 */
package io.zaltelor.zaltelor.orm;

import com.orm.SugarRecord;

import java.util.Date;

public class CarProfile extends SugarRecord<CarProfile>{

    /**
     * Set independently of DeviceProfile.fkAttachToCar; changing this side does not change the
     * device's link back to this car.
     */
    Long fkAttachedDevice;
    String carName;
    String carUUID;
    String carBrand;
    String carMake;
    String carModel;
    String carMakeYear;
    boolean isAbleToReadDTCs;
    boolean hasHiddenDTCs;
    String engineType;
    int engineCapacity;
    /**
     * All three dates start at epoch time zero, so none is null on a new profile.
     */
    Date lastCheckTime = new Date(0);
    Date lastClearedFreezedFrameDate = new Date(0);
    /**
     * A long column, unlike the int mileage fields in Alarm and AlarmEliminate.
     * getIsProfileComplete treats -1 as not entered.
     */
    long mileage;
    Date mileageLastSetTime = new Date(0);
    int vState;
    String supportPidHexPackageForSetMonitor;
    short unitSystem;
    short unitFuel;

    Long fkOwner;

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarMake() {
        return carMake;
    }

    public void setCarMake(String carMake) {
        this.carMake = carMake;
    }

    public String getcarModel() {
        return carModel;
    }

    public void setcarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarMakeYear() {
        return carMakeYear;
    }

    public void setCarMakeYear(String carMakeYear) {
        this.carMakeYear = carMakeYear;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public boolean isAbleToReadDTCs() {
        return isAbleToReadDTCs;
    }

    public void setIsAbleToReadDTCs(boolean isAbleToReadDTCs) {
        this.isAbleToReadDTCs = isAbleToReadDTCs;
    }

    public boolean isHasHiddenDTCs() {
        return hasHiddenDTCs;
    }

    public void setHasHiddenDTCs(boolean hasHiddenDTCs) {
        this.hasHiddenDTCs = hasHiddenDTCs;
    }

    public int getEngineCapacity() {
        return engineCapacity;
    }

    public void setEngineCapacity(int engineCapacity) {
        this.engineCapacity = engineCapacity;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public Date getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(Date lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public long getMileage() {
        return mileage;
    }

    public void setMileage(long mileage) {
        this.mileage = mileage;
    }

    public Date getMileageLastSetTime() {
        return mileageLastSetTime;
    }

    public void setMileageLastSetTime(Date mileageLastSetTime) {
        this.mileageLastSetTime = mileageLastSetTime;
    }

    public short getUnitSystem() {
        return unitSystem;
    }

    public void setUnitSystem(short unitSystem) {
        this.unitSystem = unitSystem;
    }

    public short getUnitFuel() {
        return unitFuel;
    }

    public void setUnitFuel(short unitFuel) {
        this.unitFuel = unitFuel;
    }

    public Date getLastClearedFreezedFrameDate() {
        return lastClearedFreezedFrameDate;
    }

    public void setLastClearedFreezedFrameDate(Date lastClearedFreezedFrameDate) {
        this.lastClearedFreezedFrameDate = lastClearedFreezedFrameDate;
    }

    public int getvState() {
        return vState;
    }

    public void setvState(int vState) {
        this.vState = vState;
    }

    public String getSupportPidHexPackageForSetMonitor() {
        return supportPidHexPackageForSetMonitor;
    }

    public void setSupportPidHexPackageForSetMonitor(String supportPidHexPackageForSetMonitor) {
        this.supportPidHexPackageForSetMonitor = supportPidHexPackageForSetMonitor;
    }

    public String getCarUUID() {
        return carUUID;
    }

    public void setCarUUID(String carUUID) {
        this.carUUID = carUUID;
    }
    public DeviceProfile getAttachedDevice() {
        return fkAttachedDevice == null ? null : DeviceProfile.findById(DeviceProfile.class, fkAttachedDevice);
    }
    public void setAttachedDevice(DeviceProfile attachedDevice) {
        // An unsaved device is saved first to get an id. This profile holds that id in memory only
        // until it is itself saved.
        if (attachedDevice.getId() == null) attachedDevice.save();
        fkAttachedDevice = attachedDevice.getId();
    }
    public UserInfo getOwner() {
        return fkOwner == null ? null : UserInfo.findById(UserInfo.class, fkOwner);
    }
    public void setOwner(UserInfo owner) {
        if (owner.getId() == null) owner.save();
        fkOwner = owner.getId();
    }
    public boolean getIsProfileComplete(){
        // Complete needs a non-null, non-empty engine type, and neither capacity nor mileage may
        // equal -1. The null check runs before isEmpty, so a null type returns false instead of
        // throwing. Example: type "X", capacity 0 and mileage 0 give true, because the primitive
        // default of 0 is not -1. The same type with capacity -1 gives false.
        return (getEngineType() != null && !(getEngineType().isEmpty()) && getEngineCapacity()!=-1 && getMileage()!=-1);
    }

}
