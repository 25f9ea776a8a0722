/*
 * Stand-in for part of the dongle maker's OBD SDK (com.castel.obd), which no registry serves: a
 * stored (result 4) or realtime (results 5 and 6) record, with the public fields that the app
 * reads. Written from the app's callers; the JSON keys are the field names (Gson).
 */
package com.castel.obd.info;

import java.util.List;

/**
 * Numbers are decimal text. Only the fields of the record's kind are set (see OBD).
 */
public class DataPackageInfo extends BasePackageInfo {
    /** Stored records only: "0" trip start, "2" supported PIDs, "3" freeze frame, "4" snapshot,
     *  "5" stored DTCs, "6" pending DTCs, "7" alarm raised, "8" alarm cleared, "9" trip end. */
    public String tripFlag;
    public String deviceId;
    public String dataNumber;
    public String tripId;
    /** Epoch seconds. */
    public String rtcTime;
    public String protocolType;
    /** Litres. */
    public String tripfuel;
    /** Metres. */
    public String tripMileage;
    /** The vehicle state bits, four bytes as hex, low byte first. */
    public String vState;
    /** Comma list of PID types, e.g. "2104,2105". */
    public String surportPid;
    public List<PIDInfo> obdData;
    public List<PIDInfo> freezeData;
    /** Comma list of four-hex-character DTC types, e.g. "0133,C100"; "" for none. */
    public String dtcData;
    public AlarmData alarmData;

    public static class AlarmData {
        /** Decimal alarm code, e.g. "3" overheated engine. */
        public String alarmType;
        public String curentValue;
        public String threshold;
    }
}
