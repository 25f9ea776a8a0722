package io.zaltelor.zaltelor.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.zaltelor.zaltelor.constant.DBUnitFuel;
import io.zaltelor.zaltelor.constant.DBUnitSystem;

/**
 * The car profile being collected by the walkthrough, kept across its pages and saved in the
 * activity's state as a Parcelable. The units are kept as their labels: the speed label
 * (DBUnitSystem.KMH or MPH) and the fuel efficiency label (DBUnitFuel.strKML, strL100KM, strMPGUS
 * or strMPGUK), which the short getters turn back into the codes they were set from. The mileage
 * is in the unit system's unit, and verificationCode holds the full id of the device to link.
 */
public class DBWalkthroughProfileInfo implements Parcelable {
    private String make;
    private String model;
    private String year;
    private String nickName;
    private String engineType;
    /**
     * -1 means not set yet.
     */
    private int engineCap = -1;
    private String unitSystem = DBUnitSystem.KMH;
    private String fuelUnit = DBUnitFuel.strKML;
    private long mileage;
    private String verificationCode;

    public DBWalkthroughProfileInfo() {
    }

    protected DBWalkthroughProfileInfo(Parcel in) {
        make = in.readString();
        model = in.readString();
        year = in.readString();
        nickName = in.readString();
        engineType = in.readString();
        engineCap = in.readInt();
        unitSystem = in.readString();
        fuelUnit = in.readString();
        mileage = in.readLong();
        verificationCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(make);
        dest.writeString(model);
        dest.writeString(year);
        dest.writeString(nickName);
        dest.writeString(engineType);
        dest.writeInt(engineCap);
        dest.writeString(unitSystem);
        dest.writeString(fuelUnit);
        dest.writeLong(mileage);
        dest.writeString(verificationCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DBWalkthroughProfileInfo> CREATOR = new Creator<DBWalkthroughProfileInfo>() {
        @Override
        public DBWalkthroughProfileInfo createFromParcel(Parcel in) {
            return new DBWalkthroughProfileInfo(in);
        }

        @Override
        public DBWalkthroughProfileInfo[] newArray(int size) {
            return new DBWalkthroughProfileInfo[size];
        }
    };

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public int getEngineCap() {
        return engineCap;
    }

    public void setEngineCap(int engineCap) {
        this.engineCap = engineCap;
    }

    /**
     * 0 (DBUnitSystem.METRIC) or 1 (DBUnitSystem.US).
     */
    public short getUnitSystemShort() {
        return DBUnitSystem.getShortUnitSystemfromSpeedUnitStr(unitSystem);
    }

    /**
     * 1 keeps the mph label; any other code keeps km/h.
     */
    public void setUnitSystemStringFromShort(short unitSystemShort) {
        unitSystem = unitSystemShort == DBUnitSystem.US ? DBUnitSystem.MPH : DBUnitSystem.KMH;
    }

    /**
     * 0 to 3, as in DBUnitFuel.
     */
    public short getFuelUnitShort() {
        return DBUnitFuel.getShortUnitFuelFromString(fuelUnit);
    }

    /**
     * Keeps the label that getShortUnitFuelFromString reads back, so that mpg(US) and mpg(UK)
     * stay apart. Unknown codes keep km/l.
     */
    public void setFuelUnitStringFromShort(short fuelUnitShort) {
        switch (fuelUnitShort) {
            case DBUnitFuel.L100KM:
                fuelUnit = DBUnitFuel.strL100KM;
                break;
            case DBUnitFuel.USGallon:
                fuelUnit = DBUnitFuel.strMPGUS;
                break;
            case DBUnitFuel.UKGallon:
                fuelUnit = DBUnitFuel.strMPGUK;
                break;
            default:
                fuelUnit = DBUnitFuel.strKML;
        }
    }

    public long getMileage() {
        return mileage;
    }

    public void setMileage(long mileage) {
        this.mileage = mileage;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void logInfo() {
        Log.i("ProfileInfo", "make " + make + " / model " + model + " / year " + year + " / nickname " + nickName);
        Log.i("ProfileInfo", "engine " + engineType + " / " + engineCap + " cc");
        Log.i("ProfileInfo", "unit system " + unitSystem + " / fuel unit " + fuelUnit + " / mileage " + mileage);
        Log.i("ProfileInfo", "verification code " + verificationCode);
    }
}
