/*
 * Stand-in for part of the dongle maker's OBD SDK (com.castel.obd), which no registry serves: the
 * dongle's login (result 0), with the public fields that the app reads. Written from the app's
 * callers; the JSON keys are the field names (Gson).
 */
package com.castel.obd.info;

public class LoginPackageInfo extends BasePackageInfo {
    /** "DBBL" and the dongle's 16-character ID, as given to OBD.init. */
    public String deviceId;
    /** "1" for the dongle that OBD.init named; "0" (ignore the login) for any other. */
    public String flag;
    /** The login reply frame (hex) that the app sends back. */
    public String instruction;
}
