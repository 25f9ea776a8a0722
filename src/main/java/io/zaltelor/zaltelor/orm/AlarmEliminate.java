/*
 * Persists one row through Sugar ORM that holds the same kind of measurement values as Alarm, but
 * with a single detection date and a field spelled threshold. The car link is a nullable id
 * resolved on demand. A second car id is kept as a raw Long with no lookup helper.
 */
package io.zaltelor.zaltelor.orm;

import com.orm.SugarRecord;

import java.util.Date;

public class AlarmEliminate extends SugarRecord<AlarmEliminate>{

    Long fkCar;
    int datanum;
    String descFrom212B;
    int mileage;
    Date dateDetected = new Date(0);
    int tripID;
    double value;
    double threshold;
    int typeInDecimal;

    /**
     * Set and read as a bare id. Nothing here checks that it matches a saved CarProfile or ties it
     * to fkCar.
     */
    Long carIDwhichLostTriggedAlarm;

    public Long getCarIDwhichLostTriggedAlarm() {
        return carIDwhichLostTriggedAlarm;
    }

    public void setCarIDwhichLostTriggedAlarm(Long carIDwhichLostTriggedAlarm) {
        this.carIDwhichLostTriggedAlarm = carIDwhichLostTriggedAlarm;
    }



    public int getDatanum() {
        return datanum;
    }

    public void setDatanum(int datanum) {
        this.datanum = datanum;
    }

    public Date getDateDetected() {
        return dateDetected;
    }

    public void setDateDetected(Date dateDetected) {
        this.dateDetected = dateDetected;
    }

    public String getDescFrom212B() {
        return descFrom212B;
    }

    public void setDescFrom212B(String descFrom212B) {
        this.descFrom212B = descFrom212B;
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

    public double getThreshold() {
        return threshold;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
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

    public CarProfile getCar() {
        return fkCar == null ? null : CarProfile.findById(CarProfile.class, fkCar);
    }
    public void setCar(CarProfile car) {
        // Saves an unsaved car first so that its generated id can be stored. This record itself is
        // not written until its own save() is called.
        if (car.getId() == null) car.save();
        fkCar = car.getId();
    }

}
