/*
 * Persists one entry per row through Sugar ORM with the same text, group and date fields as
 * CarDTCs, but without a severity level or a checked-by-user flag. The car is linked through
 * fkCar. The getter resolves fkCar with a query on each call, and the setter fills it after saving
 * an unsaved car.
 */
package io.zaltelor.zaltelor.orm;

import com.orm.SugarRecord;

import java.util.Date;

public class CarPendingDTCs extends SugarRecord<CarPendingDTCs> {

    int datanum;
    int tripID;
    String typeInHexString;
    String code;
    String name;
    String problem;
    String causes;
    String effect;
    String etc;
    short errorGroup;
    /**
     * Both dates default to epoch time zero rather than null, so a null check will not detect an
     * unset date.
     */
    Date dateDetected= new Date(0), dateDisappear= new Date(0);
    String selfAction;
    /**
     * Defaults to false; written through setIgnored and read through isIgnored.
     */
    boolean isIgnored;

    Long fkCar;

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
    public CarProfile getCar() {
        // Returns null without querying when no car is linked. Otherwise each call hits the
        // database, so keep the result if it is needed repeatedly.
        return fkCar == null ? null : CarProfile.findById(CarProfile.class, fkCar);
    }
    public void setCar(CarProfile car) {
        if (car.getId() == null) car.save();
        // Reads the id after the possible save, so a car saved just now supplies its new id.
        fkCar = car.getId();
    }

}
