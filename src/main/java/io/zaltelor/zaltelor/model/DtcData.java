package io.zaltelor.zaltelor.model;

/**
 * One entry of the DTC table in assets/DTCsDatabase.json, filled by Gson from keys of the same
 * names. Every field is a String: severityLV holds a number (1 or 2), and group is one of
 * "Powertrain", "Control", "Electronic" or "Emission".
 */
public class DtcData {
    public String code;
    public String name;
    public String group;
    public String severityLV;
    public String problem;
    public String causes;
    public String selfAction;
    public String effect;
    public String etc;
}
