package io.zaltelor.zaltelor.model;

/**
 * Totals of the finished trips of a car over the last summaryDuration days. Times are in
 * seconds, distance in metres and fuel in litres.
 */
public class TripDataSummary {
    private int summaryDuration;
    private int totalTripTime;
    private int totalIdleTime;
    private double totalDistance;
    private double totalFuelUsed;

    public int getSummaryDuration() {
        return summaryDuration;
    }

    public void setSummaryDuration(int summaryDuration) {
        this.summaryDuration = summaryDuration;
    }

    public int getTotalTripTime() {
        return totalTripTime;
    }

    public void setTotalTripTime(int totalTripTimeInSec) {
        this.totalTripTime = totalTripTimeInSec;
    }

    /**
     * With isMilliseconds true the value is in milliseconds and is kept in seconds, the fraction
     * dropped.
     */
    public void setTotalTripTime(int totalTripTime, boolean isMilliseconds) {
        this.totalTripTime = isMilliseconds ? totalTripTime / 1000 : totalTripTime;
    }

    public int getTotalIdleTime() {
        return totalIdleTime;
    }

    public void setTotalIdleTime(int totalIdleTime) {
        this.totalIdleTime = totalIdleTime;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTotalFuelUsed() {
        return totalFuelUsed;
    }

    public void setTotalFuelUsed(double totalFuelUsed) {
        this.totalFuelUsed = totalFuelUsed;
    }
}
