/*
 * Persists one code entry per row through Sugar ORM. Each row holds the code with its hex type
 * string, text fields describing it, group and severity numbers, detection and disappearance
 * dates, and two boolean flags. The owning car is linked by id only: getCar runs a query each
 * time, and setCar may save the car before copying its id.
 */
package io.zaltelor.zaltelor.orm;

import com.orm.SugarRecord;

import java.util.Date;

public class CarDTCs extends SugarRecord<CarDTCs> {

    Long fkCar;
    int datanum;
    int tripID;
    String typeInHexString;
    String code;
    String name;
    String problem;
    String causes;
    String effect;
    String etc;
    /**
     * Stored as shorts. Nothing in this class limits their range, so any value from -32768 to
     * 32767 is accepted.
     */
    short errorGroup;
    short severityLV;
    /**
     * Both dates start at epoch time zero instead of null, so an unset disappearance date reads as
     * time zero.
     */
    Date dateDetected= new Date(0), dateDisappear= new Date(0);
    String selfAction;
    /**
     * Both flags default to false for a new row.
     */
    boolean isIgnored;
    boolean checkedByUser;

    public String getCauses() {
        return causes;
    }

    public void setCauses(String causes) {
        this.causes = causes;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public Date getDateDisappear() {
        return dateDisappear;
    }

    public void setDateDisappear(Date dateDisappear) {
        this.dateDisappear = dateDisappear;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public String getEtc() {
        return etc;
    }

    public void setEtc(String etc) {
        this.etc = etc;
    }

    public short getErrorGroup() {
        return errorGroup;
    }

    public void setErrorGroup(short errorGroup) {
        this.errorGroup = errorGroup;
    }

    public boolean isIgnored() {
        return isIgnored;
    }

    public void setIgnored(boolean ignored) {
        isIgnored = ignored;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getSelfAction() {
        return selfAction;
    }

    public void setSelfAction(String selfAction) {
        this.selfAction = selfAction;
    }

    public short getSeverityLV() {
        return severityLV;
    }

    /**
     * The parameter is copied into severityLV unchanged, with no range check.
     */
    public void setSeverityLV(short serverityLV) {
        this.severityLV = serverityLV;
    }

    public int getTripID() {
        return tripID;
    }

    public void setTripID(int tripID) {
        this.tripID = tripID;
    }

    public String getTypeInHexString() {
        return typeInHexString;
    }

    public void setTypeInHexString(String typeInHexString) {
        this.typeInHexString = typeInHexString;
    }

    public boolean isCheckedByUser() {
        return checkedByUser;
    }

    public void setCheckedByUser(boolean checkedByUser) {
        this.checkedByUser = checkedByUser;
    }
    public CarProfile getCar() {
        return fkCar == null ? null : CarProfile.findById(CarProfile.class, fkCar);
    }
    public void setCar(CarProfile car) {
        // Saves a car that has no id yet, so a real id exists to store. This entry's fkCar changes
        // only in memory until the entry itself is saved.
        if (car.getId() == null) car.save();
        fkCar = car.getId();
    }

}
