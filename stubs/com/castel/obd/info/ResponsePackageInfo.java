/*
 * Stand-in for part of the dongle maker's OBD SDK (com.castel.obd), which no registry serves: the
 * dongle's answer to an instruction (result 2), with the public fields that the app reads. Written
 * from the app's callers; the JSON keys are the field names (Gson).
 */
package com.castel.obd.info;

public class ResponsePackageInfo extends BasePackageInfo {
    public String deviceId;
    /** Two hex characters: what is answered, e.g. "1A" set time, "12" set fix upload, "02" clear data. */
    public String type;
    /** Two hex characters: "01" done, "00" refused. */
    public String value;
}
