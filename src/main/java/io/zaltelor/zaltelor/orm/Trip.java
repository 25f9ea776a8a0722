/*
 * Describes one trip and stores it as a SugarRecord row: when it started and ended, its tripID,
 * mileage, fuel consumption and a set of integer counters, plus two string lists of PIDs. Apart
 * from the car, every member is a plain getter and setter with no checks. The car link is stored
 * as an id and is looked up again on each read.
 */
package io.zaltelor.zaltelor.orm;

import com.orm.SugarRecord;

import java.util.Date;

/**
 * Trip Table
 * 记录每个行程的信息
 */
public class Trip extends SugarRecord<Trip> {
    /**
     * Both times start at the epoch instead of null, so their getters return a Date until a caller
     * sets a real time.
     */
    Date startDateTime = new Date(0);
    Date endDateTime = new Date(0);
    /**
     * This is boxed, unlike the other numbers, so it stays null until set; unboxing that null into
     * a double throws NullPointerException.
     */
    Double tripFuelConsumption;

    /**
     * Holds only the car's row id; getCar and setCar convert between it and a CarProfile.
     */
    Long fkCar;
    int tripID;
    int tripMileage;
    int stDatanum;
    int stProtocolType;
    int stEcurindessdata;
    int etDatanum;
    int etEcurindessdata;
    /**
     * Set explicitly to 0, which is also Java's default for an int field; no other value is given
     * any meaning in this class.
     */
    int tripTag = 0;
    String supportedPids;  // 当前行程支持查询的pids列表
    /**
     * Stored as an opaque string; nothing here parses it or checks its format.
     */
    String snapshotPids;

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getEtDatanum() {
        return etDatanum;
    }

    public void setEtDatanum(int etDatanum) {
        this.etDatanum = etDatanum;
    }

    public int getEtEcurindessdata() {
        return etEcurindessdata;
    }

    public void setEtEcurindessdata(int etEcurindessdata) {
        this.etEcurindessdata = etEcurindessdata;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public int getStDatanum() {
        return stDatanum;
    }

    public void setStDatanum(int stDatanum) {
        this.stDatanum = stDatanum;
    }

    public int getStEcurindessdata() {
        return stEcurindessdata;
    }

    public void setStEcurindessdata(int stEcurindessdata) {
        this.stEcurindessdata = stEcurindessdata;
    }

    public int getStProtocolType() {
        return stProtocolType;
    }

    public void setStProtocolType(int stProtocolType) {
        this.stProtocolType = stProtocolType;
    }

    public Double getTripFuelConsumption() {
        return tripFuelConsumption;
    }

    public void setTripFuelConsumption(Double tripFuelConsumption) {
        this.tripFuelConsumption = tripFuelConsumption;
    }

    public int getTripID() {
        return tripID;
    }

    public void setTripID(int tripID) {
        this.tripID = tripID;
    }

    public int getTripMileage() {
        return tripMileage;
    }

    public void setTripMileage(int tripMileage) {
        this.tripMileage = tripMileage;
    }

    public CarProfile getCar() {
        // Runs a new findById query on each call and returns null while no car has been linked.
        return fkCar == null ? null : CarProfile.findById(CarProfile.class, fkCar);
    }

    public void setCar(CarProfile car) {
        // The car is saved first if it is new, so that it has an id to store; a null car throws
        // NullPointerException.
        if (car.getId() == null) {
            car.save();
        }
        this.fkCar = car.getId();
    }

    public String getSupportedPids() {
        return supportedPids;
    }

    public void setSupportedPids(String supportedPids) {
        this.supportedPids = supportedPids;
    }

    public String getSnapshotPids() {
        return snapshotPids;
    }

    public void setSnapshotPids(String snapshotPids) {
        this.snapshotPids = snapshotPids;
    }

    public int getTripTag() {
        return tripTag;
    }

    public void setTripTag(int tripTag) {
        this.tripTag = tripTag;
    }
}
