/*
 * Stand-in for part of the dongle maker's OBD SDK (com.castel.obd), which no registry serves: the
 * dongle's parameter read-out (result 3), with the public fields that the app reads. Written from
 * the app's callers; the JSON keys are the field names (Gson).
 */
package com.castel.obd.info;

import java.util.List;

public class ParameterPackageInfo extends BasePackageInfo {
    public List<ParameterInfo> value;
}
