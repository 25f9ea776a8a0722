/*
 * Persists one reminder per row through Sugar ORM, tied to a car by id. Each row holds a note, a
 * number, creation and completion dates, three due dates, a checkpoint mileage and an alarm flag.
 * No due date is computed here; every date changes only when a caller uses a setter.
 */
package io.zaltelor.zaltelor.orm;

import com.orm.SugarRecord;

import java.util.Date;

public class CheckupReminder extends SugarRecord<CheckupReminder>{

    int number;
    String note;
    /**
     * Every date in this class starts at epoch time zero, so an unset one reads as time zero, not
     * null.
     */
    Date dateCreate=new Date(0), dateComplete=new Date(0);
    boolean isAlarmEnabled;
    Date earliestDueDate=new Date(0);
    Date dueDateByMileage=new Date(0);
    Date dueDate=new Date(0);
    /**
     * An int, while CarProfile keeps mileage as a long, so values beyond the int range cannot be
     * stored here.
     */
    int checkpointMileage;

    Long fkCar;

    public Date getDateComplete() {
        return dateComplete;
    }

    public void setDateComplete(Date dateComplete) {
        this.dateComplete = dateComplete;
    }

    public Date getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(Date dateCreate) {
        this.dateCreate = dateCreate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isAlarmEnabled() {
        return isAlarmEnabled;
    }

    public void setIsAlarmEnabled(boolean isAlarmEnabled) {
        this.isAlarmEnabled = isAlarmEnabled;
    }

    public Date getEarliestDueDate() {
        return earliestDueDate;
    }

    public void setEarliestDueDate(Date earliestDueDate) {
        this.earliestDueDate = earliestDueDate;
    }

    public Date getDueDateByMileage() {
        return dueDateByMileage;
    }

    public void setDueDateByMileage(Date dueDateByMileage) {
        this.dueDateByMileage = dueDateByMileage;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public int getCheckpointMileage() {
        return checkpointMileage;
    }

    public void setCheckpointMileage(int checkpointMileage) {
        this.checkpointMileage = checkpointMileage;
    }
    public CarProfile getCar() {
        return fkCar == null ? null : CarProfile.findById(CarProfile.class, fkCar);
    }
    public void setCar(CarProfile car) {
        // The car is saved only if it has no id. The reminder's own row is not touched until its
        // save() runs.
        if (car.getId() == null) car.save();
        fkCar = car.getId();
    }

}
