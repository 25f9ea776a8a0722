/*
 * Message object carrying the id of the car profile that changed, set at construction and read
 * through the getter.
 */
package io.zaltelor.zaltelor.event;

public class DBCarProfileChanged {
    long profileid;
    public DBCarProfileChanged(long id)
    {
        profileid = id;
    }

    public long getProfileid() {
        return profileid;
    }

    public void setProfileid(long profileid) {
        this.profileid = profileid;
    }
}
