/*
 * Integer codes for fault groups, with display strings for the first four groups only; UNDEFINED
 * is 10, apart from the contiguous range 0-4.
 */
package io.zaltelor.zaltelor.constant;

public class DBErrorGroup {
    public static final int POWERTRAIN = 0;
    public static final int CONTROL = 1;
    public static final int ELECTRONIC = 2;
    public static final int EMISSION = 3;
    public static final int PIDS = 4;
    public static final int UNDEFINED = 10;

    public static final String POWERTRAIN_STRING = "Powertrain";
    public static final String CONTROL_STRING = "Control";
    public static final String ELECTRONIC_STRING = "Electronic";
    public static final String EMISSION_STRING = "Emission";
}
