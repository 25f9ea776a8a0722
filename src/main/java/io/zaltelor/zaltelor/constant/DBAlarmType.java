/*
 * Maps numeric alarm type codes to display titles, description templates and a page index, and
 * holds the text for each alarm. Codes are plain ints, so any int is accepted and an unlisted one
 * simply falls through each lookup. Only low battery voltage, overheated engine and exhaust
 * emission are handled by the title and description lookups. The other title constants are
 * reachable only directly. Codes jump from 10 to 13, so 11 and 12 have no name here.
 */
package io.zaltelor.zaltelor.constant;

public class DBAlarmType {
    public static final int HIGH_SPEED = 1;
    public static final int LOW_BATTERY_VOLTAGE = 2;
    public static final int OVERHEATED_ENGINE = 3;
    public static final int HARD_ACCELERATION = 4;
    public static final int HARD_BRAKE = 5;
    public static final int IDLE_ENGINE = 6;
    public static final int TOWED = 7;
    public static final int HIGH_RPM = 8;
    public static final int POWER_ON = 9;
    public static final int EXHAUST_EMISSION = 10;
    public static final int FATIGUE_DRIVING = 13;

    public static final String HIGH_SPEED_STRING = "High Speed";
    public static final String LOW_BATTERY_VOLTAGE_STRING = "Low Battery Voltage";
    public static final String OVERHEATED_ENGINE_STRING = "Overheated Engine";
    public static final String HARD_ACCELERATION_STRING = "Hard Acceleration";
    public static final String HARD_BRAKE_STRING = "Hard Brake";
    public static final String IDLE_ENGINE_STRING = "Excessive Idle Engine Time";
    public static final String TOWED_STRING = "Towed";
    public static final String HIGH_RPM_STRING = "High RPM";
    public static final String POWER_ON_STRING = "Power On";
    public static final String EXHAUST_EMISSION_STRING = "Exhaust Emission Exceed";
    public static final String FATIGUE_DRIVING_STRING = "Fatigue Driving";

    /**
     * Template with one %s slot for the measured voltage, to be filled by String.format; for
     * example, an argument of "11.2" gives "...is only 11.2V!!".
     */
    public static final String LOW_BATTERY_VOLTAGE_DESC_STRING = "WARNING! The battery voltage is only %sV!! Normal value should be around 13-14V. You might not be able to start your car next time if you keep using your car in this condition.";
    public static final String LOW_BATTERY_VOLTAGE_FIRST_AID_STRING = "Check your battery. For a wet cell battery, add distilled water if its level is lower than the marking. Replace the battery if it is too old. A normal battery usually lasts for 2-5 years. For a dry cell, it's time to replace with the new one.";

    /**
     * Template with one %s slot for the temperature limit; no unit follows the slot, so the
     * argument must carry one if it is to be shown.
     */
    public static final String OVERHEATED_ENGINE_DESC_STRING = "WARNING! Your engine temperature is more than %s. Don\u2019t risk your car by driving in this condition! The longer you keep going, the more damaged your engine will be!";
    public static final String OVERHEATED_ENGINE_FIRST_AID_STRING = "STOP YOUR CAR AS SOON AS POSSIBLE! Wait until your engine cools down. Then, add more coolant or water to the Coolant reservoir if the level is low. CAUTION! Do not touch any coolant system's components directly, they are extremely HOT!";
    /**
     * Has no %s slot, so it can be shown as is or passed through String.format with no arguments.
     */
    public static final String EXHAUST_EMISSION_DESC_STRING = "WARNING! Your car's exhaust is too toxic. It would be dangerous to your health, and your car won't pass the next emission testing.";
    public static final String EXHAUST_EMISSION_FIRST_AID_STRING = "Fix your car! Driving in this condition is not good for you, those you love, and the environment.";

    /**
     * Returns a title only for the three alarms that also have a description. Every other code
     * gets null, including HIGH_SPEED and TOWED even though they have title constants, so callers
     * must handle null.
     */
    public static String titleForType(int alarmType){
        String output = null;
        switch (alarmType){
            case LOW_BATTERY_VOLTAGE:
                output = LOW_BATTERY_VOLTAGE_STRING;
                break;
            case OVERHEATED_ENGINE:
                output = OVERHEATED_ENGINE_STRING;
                break;
            case EXHAUST_EMISSION:
                output = EXHAUST_EMISSION_STRING;
                break;
        }
        return output;
    }

    /**
     * Returns the raw template, so the low battery and overheated engine texts still contain %s
     * until the caller formats them; any code other than the three handled gets null.
     */
    public static String descForType(int alarmType){
        String output = null;
        switch (alarmType){
            case LOW_BATTERY_VOLTAGE:
                output = LOW_BATTERY_VOLTAGE_DESC_STRING;
                break;
            case OVERHEATED_ENGINE:
                output = OVERHEATED_ENGINE_DESC_STRING;
                break;
            case EXHAUST_EMISSION:
                output = EXHAUST_EMISSION_DESC_STRING;
                break;
        }
        return output;
    }

    /**
     * Starts at 1 and changes only for low battery voltage (2) and exhaust emission (3);
     * overheated engine and every unknown code share index 1.
     */
    public static int statusDetialsPageIdxForType(int alarmType){
        int output = 1;
        switch (alarmType){
            case LOW_BATTERY_VOLTAGE:
                output = 2;
                break;
            case EXHAUST_EMISSION:
                output = 3;
                break;
        }
        return output;
    }
}
