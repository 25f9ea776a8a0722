/*
 * Holds four fixed lists of "Checking ..." step labels, one per error group, selects a list from a
 * DBErrorGroup code, and counts all steps together. getChecklistArrayForDBErrorGroup hands out the
 * shared static arrays rather than copies. A caller that writes into one therefore changes it for
 * every later caller. allProcessCount adds up the four lengths each time it is called, so it
 * follows any edit or reassignment of an array.
 */
package io.zaltelor.zaltelor.features.car_checking;

import io.zaltelor.zaltelor.constant.DBErrorGroup;

public class DBCarCheckingSectionTitles {
    /**
     * Powertrain steps, 20 entries; these fields are public and not final, so any code can replace
     * an array.
     */
    public static String[] POWERTRAIN_CHECKLIST_ARRAY = {
            "Checking Fuel Volume Regulator Control Circuit",
            "Checking Fuel Shutoff Vlv. A Control Circuit",
            "Checking Engine Position System Performance",
            "Checking Camshaft Position Actuator Circuit",
            "Checking Cam/Crankshaft Pos. Correlation Sensor",
            "Checking Intake Valve Control Solenoid CKT",
            "Checking Exhaust Valve Control Solenoid CKT",
            "Checking HO2 Sensor Heater Circuit",
            "Checking Turbo/Sup Wastegate Control Circuit",
            "Checking Air Assisted Injec. Control  Performance",
            "Checking MAF/MAP Sensor Throttle Position Correlation",
            "Checking MAP/BARO Correlation",
            "Checking Ambient Air Temp. Sensor Circuit",
            "Checking Intake Valve Control Circuit",
            "Checking Exhaust Valve Control Circuit",
            "Checking Fuel Rail Pressure",
            "Checking Fuel Pressure Reg Performance",
            "Checking Injector Circuit",
            "Checking Fuel Composition",
            "Checking Fuel Compensation Sensor Circuit"
    };

    /**
     * Electronic steps, 20 entries.
     */
    public static String[] ELECTRONIC_CHECKLIST_ARRAY = {
            "Checking Serial Comm Link",
            "Checking Internal Control Module Memory Check Sum",
            "Checking Control Module Programming",
            "Checking Internal Control Module Keep Alive Memory (KAM)",
            "Checking Internal Control Module Random Access Memory (RAM)",
            "Checking Internal Control Module Read Only Memory (ROM)",
            "Checking PCM Processor Fault",
            "Checking Control Module Performance",
            "Checking Control Module VSS Output A",
            "Checking Control Module Vehicle Options",
            "Checking Injector Control Module Performance",
            "Checking TCM Processor Fault",
            "Checking ECM/TCM compatiblity",
            "Checking Starter Relay Circuit",
            "Checking Alternative Fuel Module (KAM)",
            "Checking Alternative Fuel Module Memory",
            "Checking Generator Control",
            "Checking Generator Lamp Control Circuit",
            "Checking Fuel Cap Lamp Circuit",
            "Checking PCM/ECM/TCM Internal Temperature"
    };

    /**
     * Control steps, 19 entries, one fewer than each of the other three lists.
     */
    public static String[] CONTROL_CHECKLIST_ARRAY = {
            "Checking Vehicle Speed Sensor",
            "Checking Brake Switches Correlation",
            "Checking Power Steering Pressure Sensor Circuit",
            "Checking Brake Booster Pressure Sensor Circuit",
            "Checking System Voltage",
            "Checking Power Steering Control Circuit",
            "Checking Throttle Actuator  Performance",
            "Checking Intake Air Heater Control Circuit",
            "Checking Sensor Reference Voltage A Circuit",
            "Checking Driver Display Serial Comm Link",
            "Checking Transmission Control System",
            "Checking Brake Switch Circuit",
            "Checking Clutch Switch Input Circuit",
            "Checking Transmission Range Sensor Circuit",
            "Checking Transmission Fluid Temperature Sensor Circuit",
            "Checking Transmission Input/Turbine Speed Sensor Circuit",
            "Checking Output Speed Sensor Circuit",
            "Checking Engine Speed Sensor Input Circuit",
            "Checking Brake Pedal Position / Accelerator Pedal Position Compatibility"
    };

    /**
     * Emission steps, 20 entries.
     */
    public static String[] EMISSION_CHECKLIST_ARRAY = {
            "Checking O2 Sensor Circuit",
            "Checking O2 Sensor Heater Circuit",
            "Checking Fuel Delivery",
            "Checking Fuel Timing",
            "Checking EGR Flow",
            "Checking EGR Flow Circuit",
            "Checking EGR Flow Sensor Circuit",
            "Checking Secondary Air Injection System",
            "Checking Secondary Air Injection System Valve",
            "Checking Secondary Air Injection System Relay",
            "Checking Catalyst Efficiency",
            "Checking Warm Up Catalyst",
            "Checking Main Catalyst",
            "Checking Heated Catalyst",
            "Checking Heated Catalyst Temp.",
            "Checking Catalyst Temperature Sensor",
            "Checking Catalyst Heater Control",
            "Checking EVAP Emission Control System",
            "Checking EVAP Emission Control System Pressure Sensor",
            "Checking Secondary Air System"
    };

    /**
     * Matches on the DBErrorGroup constants; PIDS, UNDEFINED and any other value fall past the
     * switch and get null, so callers must check before reading the array.
     */
    public static String[] getChecklistArrayForDBErrorGroup(int dbErrorGroup) {
        switch (dbErrorGroup) {
            case DBErrorGroup.CONTROL:
                return CONTROL_CHECKLIST_ARRAY;
            case DBErrorGroup.ELECTRONIC:
                return ELECTRONIC_CHECKLIST_ARRAY;
            case DBErrorGroup.EMISSION:
                return EMISSION_CHECKLIST_ARRAY;
            case DBErrorGroup.POWERTRAIN:
                return POWERTRAIN_CHECKLIST_ARRAY;
        }
        return null;

    }

    /**
     * With the current lists this gives 20 + 20 + 19 + 20 = 79; if any array has been set to null,
     * this throws NullPointerException.
     */
    public static int allProcessCount(){
        return POWERTRAIN_CHECKLIST_ARRAY.length + ELECTRONIC_CHECKLIST_ARRAY.length + CONTROL_CHECKLIST_ARRAY.length + EMISSION_CHECKLIST_ARRAY.length;
    }
}
