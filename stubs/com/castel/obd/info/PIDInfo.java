/*
 * Stand-in for part of the dongle maker's OBD SDK (com.castel.obd), which no registry serves: one
 * PID value of a record, with the public fields that the app reads. Written from the app's callers;
 * the JSON keys are the field names (Gson).
 */
package com.castel.obd.info;

public class PIDInfo {
    /** Four upper-case hex characters, e.g. "2105". */
    public String pidType;
    /** The PID's data bytes as upper-case hex, e.g. "7B"; for "2102" the freeze frame's DTC type. */
    public String value;
}
