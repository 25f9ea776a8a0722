/*
 * Stand-in for part of the dongle maker's OBD SDK (com.castel.obd), which no registry serves: an
 * instruction built for the dongle, with the public fields that the app reads. Written from the
 * app's callers; the JSON keys are the field names (Gson).
 */
package com.castel.obd.info;

public class SendPackageInfo extends BasePackageInfo {
    /** The whole frame as hex text, to be sent as it is. */
    public String instruction;
}
