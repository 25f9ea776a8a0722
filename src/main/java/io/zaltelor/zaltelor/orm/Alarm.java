/*
 * Persists one row through Sugar ORM, whose SugarRecord base supplies the id, save() and findById
 * used here. Plain fields become columns. Links to a car and to an AlarmEliminate row are kept as
 * nullable Long ids, and each getter resolves its id with a fresh query on every call.
 */
package io.zaltelor.zaltelor.orm;

import com.orm.SugarRecord;

import java.util.Date;

public class Alarm extends SugarRecord<Alarm>{

    Long fkCar;
    int tripID;
    int datanum;
    int mileage;
    double value;
    double treshole;
    int typeInDecimal;
    String descFrom212B;
    /**
     * Both detection dates start at epoch time zero rather than null, so they stay non-null unless
     * a setter passes null.
     */
    Date firstDateDetected = new Date(0);
    Date lastDateDetected = new Date(0);
    /**
     * Holds only an id, which getEliminatedAlarm resolves; it stays null until setEliminatedAlarm
     * runs.
     */
    Long fkEliminatedAlarm;
    boolean willBeEliminatedEventually;

    public int getDatanum() {
        return datanum;
    }

    public void setDatanum(int datanum) {
        this.datanum = datanum;
    }

    public String getDescFrom212B() {
        return descFrom212B;
    }

    public void setDescFrom212B(String descFrom212B) {
        this.descFrom212B = descFrom212B;
    }

    public Date getFirstDateDetected() {
        return firstDateDetected;
    }

    public void setFirstDateDetected(Date firstDateDetected) {
        this.firstDateDetected = firstDateDetected;
    }

    public Date getLastDateDetected() {
        return lastDateDetected;
    }

    public void setLastDateDetected(Date lastDateDetected) {
        this.lastDateDetected = lastDateDetected;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getTreshole() {
        return treshole;
    }

    public void setTreshole(double treshole) {
        this.treshole = treshole;
    }

    public int getTripID() {
        return tripID;
    }

    public void setTripID(int tripID) {
        this.tripID = tripID;
    }

    public int getTypeInDecimal() {
        return typeInDecimal;
    }

    public void setTypeInDecimal(int typeInDecimal) {
        this.typeInDecimal = typeInDecimal;
    }

    public boolean isWillBeEliminatedEventually() {
        return willBeEliminatedEventually;
    }

    public void setWillBeEliminatedEventually(boolean willBeEliminatedEventually) {
        this.willBeEliminatedEventually = willBeEliminatedEventually;
    }

    public CarProfile getCar() {
        // Runs a database lookup on every call instead of caching, so repeated calls can see a car
        // saved or changed in between. A null id returns null without querying.
        return fkCar == null ? null : CarProfile.findById(CarProfile.class, fkCar);
    }
    public void setCar(CarProfile car) {
        // A car with no id has never been saved, so it is saved first to get an id. The argument
        // must not be null. Only the car is written here; this alarm keeps the new id in memory
        // until its own save() runs.
        if (car.getId() == null) car.save();
        fkCar = car.getId();
    }
    public AlarmEliminate getEliminatedAlarm() {
        return fkEliminatedAlarm == null ? null : AlarmEliminate.findById(AlarmEliminate.class, fkEliminatedAlarm);
    }
    public void setEliminatedAlarm(AlarmEliminate eliminatedAlarm) {
        if (eliminatedAlarm.getId() == null) eliminatedAlarm.save();
        fkEliminatedAlarm = eliminatedAlarm.getId();
    }
}
