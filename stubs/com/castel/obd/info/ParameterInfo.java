/*
 * Stand-in for part of the dongle maker's OBD SDK (com.castel.obd), which no registry serves: one
 * parameter of a read-out, with the public fields that the app reads. Written from the app's
 * callers; the JSON keys are the field names (Gson).
 */
package com.castel.obd.info;

public class ParameterInfo {
    /** Four hex characters, e.g. "1201". */
    public String tlvTag;
    /** The parameter's text, e.g. "00". */
    public String value;
}
