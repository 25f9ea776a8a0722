/*
 * Stand-in for part of the dongle maker's OBD SDK (com.castel.obd), which no registry serves: the
 * result code that every decoded package and built instruction carries, with the public fields that
 * the app reads. Written from the app's callers; the JSON keys are the field names (Gson).
 */
package com.castel.obd.info;

/**
 * 0 login, 2 command response, 3 parameter read-out, 4 stored record, 5 realtime record,
 * 6 realtime record answering a PID request; any other value (-1: a frame that could not be read)
 * is ignored by the app. For a built instruction 0 means success.
 */
public class BasePackageInfo {
    public int result;
}
