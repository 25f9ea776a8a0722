/*
 * Holds one static, lazily built catalogue of PID descriptions for display. Each entry carries the
 * device's PID code, a name, a unit and a reference-range text. It may also have an integer lower
 * and upper limit, each paired with its caution text. Callers fetch the shared list through
 * getDbPidInfo and read entries through the getters. Nothing changes an entry after it is built.
 */
package io.zaltelor.zaltelor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalogue of the twelve SAE J1979 PIDs that the PID request asks for and PIDsStat decodes. The
 * type is the PID as the device names it ("21" plus the PID number in uppercase hex), the unit is
 * the one PIDsStat decodes to, and a null limit means no caution on that side.
 */
public class DBPidInfo {
    private String type;
    private String name;
    private String unit;
    private String refVal;
    private String description;
    private Integer minVal;
    /**
     * Both limits are boxed Integer so that null can mean no bound on that side. Limits are in the
     * unit column, for example degrees Celsius for the two temperatures.
     */
    private Integer maxVal;
    private String tooLowCaution;
    private String tooHighCaution;

    /**
     * Built on the first call to getDbPidInfo and reused afterwards. Callers share this one list
     * instance.
     */
    private static List<DBPidInfo> dbPidInfoList;

    public DBPidInfo(String type, String name, String unit, String refVal, String description,
                     Integer minVal, Integer maxVal, String tooLowCaution, String tooHighCaution) {
        this.type = type;
        this.name = name;
        this.unit = unit;
        this.refVal = refVal;
        this.description = description;
        this.minVal = minVal;
        this.maxVal = maxVal;
        this.tooLowCaution = tooLowCaution;
        this.tooHighCaution = tooHighCaution;
    }

    /**
     * The same list on every call, in PID order. "Engine Coolant Temperature" and "Intake Air
     * Temperature" are the names DBDataManager converts to Fahrenheit, so they must stay as they
     * are.
     */
    public static List<DBPidInfo> getDbPidInfo() {
        // In the list, each non-null limit has a non-null caution on the same side, and each null
        // limit has a null caution.
        if (dbPidInfoList == null) {
            List<DBPidInfo> list = new ArrayList<>();
            // Entries with four nulls, like this one, carry only descriptive text and a reference
            // range, with no limits or cautions.
            list.add(new DBPidInfo("2104", "Calculated Engine Load", "%",
                    "(Ref. Value 15 - 40% at idle)",
                    "How hard the engine is working, as a share of its full power at the current speed.",
                    null, null, null, null));
            // Example of a two-sided entry: the limits are 90 and 110 °C. tooLowCaution matches
            // minVal and tooHighCaution matches maxVal.
            list.add(new DBPidInfo("2105", "Engine Coolant Temperature", "\u00B0C",
                    "(Ref. Value 90 - 110\u00B0C)",
                    "Temperature of the engine coolant. A warm engine runs between 90 and 110\u00B0C.",
                    90, 110,
                    "The engine is not warm yet. If it stays cold after some minutes of driving, the thermostat may be stuck open.",
                    "The engine is running hot. Stop when safe, let it cool down, and check the coolant level and the radiator fan."));
            list.add(new DBPidInfo("2106", "Short Term Fuel Trim (Bank 1)", "%",
                    "(Ref. Value -10 - 10%)",
                    "The quick correction the engine computer makes to the fuel amount. Positive adds fuel, negative takes fuel away.",
                    -10, 10,
                    "The engine computer is taking fuel away: the mixture runs rich. A leaking injector or a dirty air filter may be the cause.",
                    "The engine computer is adding fuel: the mixture runs lean. An air leak, a weak fuel pump or a dirty air flow sensor may be the cause."));
            list.add(new DBPidInfo("2107", "Long Term Fuel Trim (Bank 1)", "%",
                    "(Ref. Value -10 - 10%)",
                    "The lasting correction the engine computer has learned for the fuel amount. Positive adds fuel, negative takes fuel away.",
                    -10, 10,
                    "The engine has run rich for a long time. Have the injectors, the fuel pressure and the oxygen sensor checked.",
                    "The engine has run lean for a long time. Have the intake checked for air leaks and the fuel supply for low pressure."));
            // The type code is "21" followed by the PID in hex. Here PID 10 is 0A, which gives
            // "210A".
            list.add(new DBPidInfo("210A", "Fuel Pressure", "kPa",
                    "(Ref. Value 250 - 450 kPa)",
                    "Pressure of the fuel delivered to the injectors.",
                    250, 450,
                    "The fuel pressure is low. The fuel pump, the fuel filter or the pressure regulator may be failing.",
                    "The fuel pressure is high. The pressure regulator or the fuel return line may be blocked."));
            list.add(new DBPidInfo("210B", "Intake Manifold Absolute Pressure", "kPa",
                    "(Ref. Value 25 - 40 kPa at idle)",
                    "Pressure in the intake manifold. It is low at idle and near the outside air pressure at full throttle.",
                    null, null, null, null));
            // One-sided entry: minVal and tooLowCaution are null, so only an upper bound of 6000
            // rpm is given. PID 12 is 0C, which gives "210C".
            list.add(new DBPidInfo("210C", "Engine RPM", "rpm",
                    "(Ref. Value 600 - 1000 rpm at idle)",
                    "Engine speed in revolutions per minute.",
                    null, 6000, null,
                    "The engine speed is very high. Shift up or ease off to spare the engine."));
            list.add(new DBPidInfo("210E", "Timing Advance", "\u00B0",
                    "(Ref. Value 5 - 20\u00B0 at idle)",
                    "How early, in degrees of crankshaft turn before top dead centre, the spark fires in cylinder 1.",
                    null, null, null, null));
            // Also upper-only: 60 °C with a high caution and no lower bound.
            list.add(new DBPidInfo("210F", "Intake Air Temperature", "\u00B0C",
                    "(Ref. Value 40 - 60\u00B0C)",
                    "Temperature of the air entering the engine.",
                    null, 60, null,
                    "The intake air is hot, which lowers power and can cause knocking. Check the air intake and, on a turbo engine, the intercooler."));
            list.add(new DBPidInfo("2110", "Mass Air Flow Rate", "g/s",
                    "(Ref. Value 2 - 7 g/s at idle)",
                    "Amount of air entering the engine each second, measured by the air flow sensor.",
                    null, null, null, null));
            list.add(new DBPidInfo("2111", "Absolute Throttle Position", "%",
                    "(Ref. Value 0 - 100%)",
                    "How far the throttle is open: near 0% at idle and near 100% at full throttle.",
                    null, null, null, null));
            // The limits 12 and 15 V are wider than the 13 to 14.5V range shown in refVal. The
            // reference text and the limits are kept separately.
            list.add(new DBPidInfo("2142", "Control Module Voltage", "V",
                    "(Ref. Value 13 - 14.5V)",
                    "Supply voltage of the engine control module. With the engine running it shows the charging voltage.",
                    12, 15,
                    "The voltage is low: the battery is not being charged well. Have the battery and the alternator checked.",
                    "The voltage is high, which can damage the battery and the electronics. Have the voltage regulator checked."));
            // The field is assigned only after all entries are added, so a non-null field always
            // refers to the complete list.
            dbPidInfoList = list;
        }
        return dbPidInfoList;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getRefVal() {
        return refVal;
    }

    public String getDescription() {
        return description;
    }

    public Integer getMinVal() {
        return minVal;
    }

    public Integer getMaxVal() {
        return maxVal;
    }

    public String getTooLowCaution() {
        return tooLowCaution;
    }

    public String getTooHighCaution() {
        return tooHighCaution;
    }
}
