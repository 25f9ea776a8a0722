/*
 * Distance unit system codes and labels, with a parser that turns a speed unit label into a system
 * code.
 */
package io.zaltelor.zaltelor.constant;

public class DBUnitSystem {
    public static final short METRIC = 0;
    public static final short US = 1;

    public static final String[] NAMES = {"km", "miles"};
    public static final String METRIC_STRING = "km";
    public static final String US_STRING = "miles";
    public static final String KMH = "km/h";
    public static final String MPH = "mph";

    /**
     * Only the exact string "mph" gives US; "km/h" and any other text give METRIC, and null throws
     * NullPointerException.
     */
    public static short getShortUnitSystemfromSpeedUnitStr(String unitString){
        String kmh = KMH;
        String mph = MPH;
        short unitShort = METRIC;
        if (unitString.equals(kmh))
        {
            unitShort = METRIC;
        }
        else if (unitString.equals(mph))
        {
            unitShort = US;
        }
        return unitShort;

    }

}
