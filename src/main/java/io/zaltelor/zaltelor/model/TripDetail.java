/*
 * Mutable holder for one trip's figures, kept in two forms: raw values (start and end dates,
 * distance, efficiency, fuel consumed, a tag and an id) and ready-made strings with their unit
 * labels. Every member is a plain field with a getter and setter. Nothing converts or derives one
 * form from the other, so the strings match the numbers only if the caller sets both.
 */
package io.zaltelor.zaltelor.model;

import java.util.Date;

public class TripDetail {

    /**
     * The setter stores and the getter returns the same Date reference, so changing that Date
     * object elsewhere also changes this trip's dates.
     */
    private Date startDate;
    private Date endDate;
    /**
     * The double fields and tripTag read 0 until their setters are called, so a 0 cannot be told
     * apart from a value that was never set.
     */
    private double distance;
    private double efficiency;
    private double fuelConsumed;
    private int tripTag;

    /**
     * Unit labels are kept apart from the value strings, so a formatted value and its unit are set
     * and read separately.
     */
    private String fuelEffUnitString;

    private String distanceUnitString;
    private String distanceString;

    private String fuelUsageUnit;
    /**
     * Starts false; isShowDateHeader returns true only after setShowDateHeader(true).
     */
    private boolean showDateHeader = false;

    private String tripTime;
    private String fuelEff;
    private String fuelUsage;
    /**
     * This is a boxed Long, so it stays null until setId is called.
     */
    private Long id;

    public int getTripTag() {
        return tripTag;
    }

    public void setTripTag(int tripTag) {
        this.tripTag = tripTag;
    }

    public String getFuelEffUnitString() {
        return fuelEffUnitString;
    }

    public void setFuelEffUnitString(String fuelEffUnitString) {
        this.fuelEffUnitString = fuelEffUnitString;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getEfficiency() {
        return efficiency;
    }

    public void setEfficiency(double efficiency) {
        this.efficiency = efficiency;
    }

    public double getFuelConsumed() {
        return fuelConsumed;
    }

    public void setFuelConsumed(double fuelConsumed) {
        this.fuelConsumed = fuelConsumed;
    }

    public String getTripTime() {
        return tripTime;
    }

    public void setTripTime(String tripTime) {
        this.tripTime = tripTime;
    }

    public String getFuelEff() {
        return fuelEff;
    }

    public void setFuelEff(String fuelEff) {
        this.fuelEff = fuelEff;
    }

    public String getFuelUsage() {
        return fuelUsage;
    }

    public void setFuelUsage(String fuelUsage) {
        this.fuelUsage = fuelUsage;
    }

    public String getDistanceString() {
        return distanceString;
    }

    public void setDistanceString(String distanceString) {
        this.distanceString = distanceString;
    }

    public String getFuelUsageUnit() {
        return fuelUsageUnit;
    }

    public void setFuelUsageUnit(String fuelUsageUnit) {
        this.fuelUsageUnit = fuelUsageUnit;
    }

    public String getDistanceUnitString() {
        return distanceUnitString;
    }

    public void setDistanceUnitString(String distanceUnitString) {
        this.distanceUnitString = distanceUnitString;
    }

    public boolean isShowDateHeader() {
        return showDateHeader;
    }

    public void setShowDateHeader(boolean showDateHeader) {
        this.showDateHeader = showDateHeader;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
