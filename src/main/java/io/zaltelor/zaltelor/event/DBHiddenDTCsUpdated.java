/*
 * Message carrying one flag, which stays false until the setter is called because no constructor
 * sets it.
 */
package io.zaltelor.zaltelor.event;

public class DBHiddenDTCsUpdated {
    boolean hasHiddenDTCs;

    public boolean hasHiddenDTCs() {
        return hasHiddenDTCs;
    }

    public void setHasHiddenDTCs(boolean hasHiddenDTCs) {
        this.hasHiddenDTCs = hasHiddenDTCs;
    }
}
