/*
 * Persists one row through Sugar ORM holding a number, a detection date, a JSON string of captured
 * data and a related code string, plus a car link held as an id that getCar resolves by query.
 */
package io.zaltelor.zaltelor.orm;

import com.orm.SugarRecord;

import java.util.Date;

public class CarFreezedFrame extends SugarRecord<CarFreezedFrame>{

    int dataNum;
    /**
     * Starts at epoch time zero, so it is non-null until a setter passes null.
     */
    Date dateDetected=new Date(0);
    String freezedDataJson; // json format for all freezed data
    String freezeDTC;
    Long fkCar;

    public int getDataNum() {
        return dataNum;
    }

    public void setDataNum(int dataNum) {
        this.dataNum = dataNum;
    }

    public Date getDateDetected() {
        return dateDetected;
    }

    public void setDateDetected(Date dateDetected) {
        this.dateDetected = dateDetected;
    }

    public String getFreezedDataJson() {
        return freezedDataJson;
    }

    public void setFreezedDataJson(String freezedDataJson) {
        this.freezedDataJson = freezedDataJson;
    }

    public String getFreezeDTC() {
        return freezeDTC;
    }

    public void setFreezeDTC(String freezeDTC) {
        this.freezeDTC = freezeDTC;
    }
    public CarProfile getCar() {
        return fkCar == null ? null : CarProfile.findById(CarProfile.class, fkCar);
    }
    public void setCar(CarProfile car) {
        if (car.getId() == null) car.save();
        fkCar = car.getId();
    }

}
