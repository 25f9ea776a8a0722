/*
 * Turns decoded OBD device data packages into stored records and answers the app's queries about
 * cars, trips, alarms and trouble codes. handleTripDataPackage routes each package by its trip
 * flag to a handler. Most handlers find the car the same way: first the cached connected car id,
 * then the car attached to the package's device id. They then write Sugar ORM rows and may post
 * events on DBMainBus. Several members share the connection status, the connected car id, the
 * DTC-support state and the hidden-DTC flag, and onAppFinishedSyncData reads and resets them once
 * the status becomes RECEIVING_REALTIME_DATA. The class also manages the car, device and user
 * profiles, checks device verification codes, builds trip summaries and queues uploads to Parse.
 */
package io.zaltelor.zaltelor.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.castel.obd.info.DataPackageInfo;
import com.castel.obd.info.PIDInfo;
import com.castel.obd.util.JsonUtil;
import com.castel.obd.util.SinoUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.orm.Database;
import com.orm.StringUtil;
import com.orm.SugarApp;
import com.parse.ParseObject;

import io.zaltelor.zaltelor.MainApplication;
import io.zaltelor.zaltelor.constant.DBAlarmType;
import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.constant.DBUnitFuel;
import io.zaltelor.zaltelor.constant.DBUnitSystem;
import io.zaltelor.zaltelor.event.DBBatteryVoltageUpdated;
import io.zaltelor.zaltelor.event.DBZaltelorDeviceConnectionChanged;
import io.zaltelor.zaltelor.event.DBHiddenDTCsUpdated;
import io.zaltelor.zaltelor.event.DBRefreshUIRequest;
import io.zaltelor.zaltelor.event.DBShowAlarmPopup;
import io.zaltelor.zaltelor.event.DBTemperatureUpdated;
import io.zaltelor.zaltelor.model.DBPidInfo;
import io.zaltelor.zaltelor.model.DtcData;
import io.zaltelor.zaltelor.model.PidDetail;
import io.zaltelor.zaltelor.model.TripDataSummary;
import io.zaltelor.zaltelor.model.TripDetail;
import io.zaltelor.zaltelor.orm.Alarm;
import io.zaltelor.zaltelor.orm.AlarmEliminate;
import io.zaltelor.zaltelor.orm.CarDTCs;
import io.zaltelor.zaltelor.orm.CarFreezedFrame;
import io.zaltelor.zaltelor.orm.CarPendingDTCs;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.orm.DeviceProfile;
import io.zaltelor.zaltelor.orm.PIDsStat;
import io.zaltelor.zaltelor.orm.Trip;
import io.zaltelor.zaltelor.orm.UserInfo;
import io.zaltelor.zaltelor.utils.AndroidUtils;
import io.zaltelor.zaltelor.utils.DBConversionUtils;
import io.zaltelor.zaltelor.utils.DebugUtil;
import io.zaltelor.nativehelper.NativeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Process-wide holder of connection state and data handlers; callers reach it through getInstance
 * rather than constructing it.
 */
public class DBDataManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DBDataManager instance;

    public String[] alert_list ;
    /**
     * Creates the single instance on the first call and returns that same object on later calls.
     */
    public static DBDataManager getInstance(){
        if(instance == null){
            instance = new DBDataManager();
        }
        return instance;
    }

    /**
     * Device id reported by a newly connected device before verification; setUnverifiedDeviceID
     * fills it, and checkVerificationCode and getOrCreateDeviceProfile read it.
     */
    String unverifiedDeviceID = "";

    /**
     * Bluetooth name and address stored with the unverified device id; getOrCreateDeviceProfile
     * refuses to create a profile while either one is empty.
     */
    String unverifiedBluetoothName = "";
    String unverifiedBluetoothAddress = "";

    /**
     * Lazily loaded lookup from a DTC hex type string to its description, read from the
     * DTCsDatabase.json asset; null until the first getDtcDatabaseHashTable call, and after
     * clearDtcdatabaseHashTableFromMemory.
     */
    HashMap<String, DtcData> dtcDatabaseHashTable;

    /**
     * One of the DBConnectionStatus values; setZaltelorDeviceConnectionStatus changes it and posts
     * the change, and its value also uses it as an index into DBConnectionStatus.names for
     * logging.
     */
    int zaltelorDeviceConnectionStatus;
    /**
     * Id of the car attached to the device in the current session;
     * queryCarProfileIdConnectingToDeviceId sets it while the status is not DISCONNECTED, and
     * moving to DISCONNECTED resets it to null.
     */
    Long connectedCarId;
    Long selectedCarId;

    /**
     * Set when handleStoreDtcData finds hidden codes during SYNCING; onAppFinishedSyncData posts a
     * single DBHiddenDTCsUpdated(true) for the whole sync and then clears it.
     */
    private boolean didDetectHiddenDTCsDuringSync = false;

    /**
     * Three states for whether the car can read DTCs during a sync: a trip-start package moves it
     * to "seems not supported", a stored-DTC package moves it to "supported", and
     * onAppFinishedSyncData writes the result to the car and resets it to the initial value.
     */
    private static final short checkingSupportReadDTCsStateInitialValue = 0;
    private static final short checkingSupportReadDTCsStateSeemsNotSupported = 1;
    private static final short checkingSupportReadDTCsStateSupported = 2;
    /**
     * Kept across packages so that a trip start followed by no DTC package marks the car as unable
     * to read DTCs once the sync finishes.
     */
    private short currentlySupportReadDTCsState = checkingSupportReadDTCsStateInitialValue;

    private Context mContext;

    /**
     * Takes the application context from Contextor, so that holder must already have a context
     * when getInstance is first called.
     */
    private DBDataManager(){
        mContext = Contextor.getInstance().getContext();
    }

    /**
     * Dispatcher for trip-data packages. Flag 0 is trip start, 2 supported PIDs, 3 freeze frame, 4
     * snapshot PIDs, 5 stored DTCs, 6 pending DTCs, 7 alarm, 8 alarm eliminate and 9 trip end.
     * Flag 1 and any other value do nothing.
     */
    public void handleTripDataPackage(DataPackageInfo dataPackageInfo, String tripPackageHexData){
        // tripFlag arrives as a decimal string; a non-numeric value throws NumberFormatException
        // here before any handler runs.
        int tripFlag = Integer.parseInt(dataPackageInfo.tripFlag);

        switch (tripFlag){
            case 0:
                // The trip row is created before handleVState so that it exists for later packages
                // of the same trip, which look it up by tripID and car.
                createStartTripData(dataPackageInfo);
                handleVState(dataPackageInfo);
                break;

            case 1:
                break;

            case 2:
                // The supported-PID string goes on the trip, and the raw hex package goes on the
                // car profile, where it stays until the next type 2 package replaces it.
                updateTripWithSupportPids(dataPackageInfo);
                // The car is resolved from the device id only; if no car is attached to that
                // device, the package is not stored on any profile.
                updateSupportPidHexPackageForCarProfile(tripPackageHexData, dataPackageInfo.deviceId);
                break;

            case 3:
                saveFreezeFrameData(dataPackageInfo);
                break;

            case 4:
                updateTripWithSnapshotPids(dataPackageInfo);
                break;

            case 5:
                handleStoreDtcData(dataPackageInfo);
                break;

            case 6:
                handlePendingDtcData(dataPackageInfo);
                break;

            case 7:
                createAlarmGenerateData(dataPackageInfo, tripPackageHexData);
                // Alarm and eliminate packages also carry the vehicle state bits, so handleVState
                // runs after the alarm rows are written.
                handleVState(dataPackageInfo);
                break;

            case 8:
                createAlarmEliminateData(dataPackageInfo, tripPackageHexData);
                handleVState(dataPackageInfo);
                break;

            case 9:
                saveEndTripData(dataPackageInfo);
                handleVState(dataPackageInfo);
                break;
        }
    }

    /**
     * Stores the whole hex package on the car attached to deviceId;
     * queryCarProfileIdConnectingToDeviceId also caches that car as connected while a device is
     * connected.
     */
    private void updateSupportPidHexPackageForCarProfile(String tripPackageHexData, String deviceId) {
        Long carId = getInstance().queryCarProfileIdConnectingToDeviceId(deviceId);
        CarProfile carProfile = getInstance().queryCarProfile(carId);
        if(carProfile != null){
            carProfile.setSupportPidHexPackageForSetMonitor(tripPackageHexData);
            carProfile.save();
        }
    }


    /**
     * Creates a Trip row for a type 0 package and marks DTC support as "seems not supported" until
     * a stored-DTC package arrives in the same sync. Returns without effect when no car can be
     * resolved.
     */
    private void createStartTripData(DataPackageInfo dataPackageInfo) {
        // find connected car
        CarProfile connectedCar = queryConnectedCarProfile();
        // Fallback car lookup through the device id; queryCarProfile is called with null when the
        // device has no attached car, and a null result ends the handler.
        if(connectedCar == null){
            connectedCar = queryCarProfile(queryCarProfileIdConnectingToDeviceId(dataPackageInfo.deviceId));
            if(connectedCar == null){
                return;
            }
        }

        // Only start fields are set here; end time, mileage and fuel are filled by
        // saveEndTripData, and supported PIDs by updateTripWithSupportPids.
        Trip trip = new Trip();
        trip.setStDatanum(Integer.parseInt(dataPackageInfo.dataNumber));
        trip.setTripID(Integer.parseInt(dataPackageInfo.tripId));
        trip.setStartDateTime(DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime));
        trip.setStProtocolType(Integer.parseInt(dataPackageInfo.protocolType));
        trip.setCar(connectedCar);
        trip.save();

        // Supported pids are received later in data package type 2.

        currentlySupportReadDTCsState = checkingSupportReadDTCsStateSeemsNotSupported;
    }

    /**
     * Completes the trip matched by device trip id and car for a type 9 package, or creates one
     * when the start package was never stored, then adds the trip mileage to the car's mileage.
     */
    private void saveEndTripData(DataPackageInfo dataPackageInfo) {
        CarProfile connectedCar = queryConnectedCarProfile();
        if(connectedCar == null){
            connectedCar = queryCarProfile(queryCarProfileIdConnectingToDeviceId(dataPackageInfo.deviceId));
            if(connectedCar == null){
                return;
            }
        }

        Trip trip;
        // Trip ids are matched together with the car, so the same device trip id on two cars
        // refers to two different rows; if several rows match, the first one returned is used.
        List<Trip> trips = Trip.find(Trip.class, StringUtil.toSQLName("tripID")+" = ? AND "+StringUtil.toSQLName("fkCar")+" = ?", dataPackageInfo.tripId, "" + connectedCar.getId());
        if(trips.size() > 0){
            trip = trips.get(0);
        } else {
            // A trip without a start package gets no start time or start data number, only the end
            // fields below.
            trip = new Trip();
            trip.setTripID(Integer.parseInt(dataPackageInfo.tripId));
            trip.setCar(connectedCar);
        }

        // All numeric fields are parsed from strings, so a malformed value throws before trip.save
        // runs.
        trip.setEtDatanum(Integer.parseInt(dataPackageInfo.dataNumber));
        Date endDateTime = DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime);
        trip.setEndDateTime(endDateTime);
        trip.setTripFuelConsumption(Double.parseDouble(dataPackageInfo.tripfuel));
        trip.setTripMileage(Integer.parseInt(dataPackageInfo.tripMileage));
        Log.e("EndTripMileage", dataPackageInfo.tripMileage);
        trip.save();

        // Mileage of connected car gets updated too, unless it was set within 5 minutes before the trip ended
        Date lastSetDate = connectedCar.getMileageLastSetTime();
        // Skips the mileage addition when the user set the mileage within 5 minutes before the
        // trip ended. For example, an end at 10:30 gives a bound of 10:25; a setting made at 10:27
        // is not before it, so the mileage is left alone, while one at 10:20 gets the trip mileage
        // added.
        if(lastSetDate.before(new Date(endDateTime.getTime() - 5 * 60 * 1000))){
            // Car mileage and trip mileage are added directly, so both are in the same unit, which
            // createCarProfile makes meters.
            connectedCar.setMileage(connectedCar.getMileage() + trip.getTripMileage());
            connectedCar.save();
        }
    }

    /**
     * Records an alarm package (flag 7). Alarm types that are later closed by an eliminate package
     * reuse an open row of the same type and car. Other types always get a new row. Low battery
     * alarms also publish the voltage.
     */
    private void createAlarmGenerateData(DataPackageInfo dataPackageInfo, String tripPackageHexData) {
        CarProfile connectedCar = queryConnectedCarProfile();
        if(connectedCar == null){
            connectedCar = queryCarProfile(queryCarProfileIdConnectingToDeviceId(dataPackageInfo.deviceId));
            if(connectedCar == null){
                return;
            }
        }

        // list of Alarm types that devices will send another Alarm Eliminate data package if they occur

        int alarmType = Integer.parseInt(dataPackageInfo.alarmData.alarmType);
        // Substring throws StringIndexOutOfBoundsException when the hex package is shorter than
        // 110 characters.
        String descFrom212B = tripPackageHexData.substring(102, 110); // 4 bytes (8 hex chars) at offset 102

        // These seven types are the ones this method treats as closed later by an eliminate
        // package; every other type is stored as a one-off row with willBeEliminatedEventually
        // false.
        boolean isAnAlarmWhichWillHaveEliminateSignal;
        if( alarmType == 10       // Exhaust Emission Exceed
                || alarmType == 13  // Fatigue Driving
                || alarmType == 8  // High RPM
                || alarmType == 1  // High Speed
                || alarmType == 6  // Excessive Idle Engine Time
                || alarmType == 2  // Low Battery Voltage
                || alarmType == 3)  // Overheat Engine

        {
            isAnAlarmWhichWillHaveEliminateSignal = true;
        } else {
            isAnAlarmWhichWillHaveEliminateSignal = false;
        }

        // -1 marks "no earlier reading". Only an existing open low battery alarm replaces it, so a
        // newly created alarm never triggers the recovery refresh below.
        double previousVoltage = -1;
        if(isAnAlarmWhichWillHaveEliminateSignal){
            // look for Alarm without Eliminate data package AND has same type
            Alarm alarm;
            // Open means no eliminate row is linked yet; reusing such a row keeps one record per
            // ongoing condition instead of one per package.
            List<Alarm> alarms = Alarm.find(Alarm.class, StringUtil.toSQLName("typeInDecimal")+" = ? AND "+StringUtil.toSQLName("fkEliminatedAlarm")+" is null AND "+StringUtil.toSQLName("fkCar")+" = ?", "" + alarmType, "" + connectedCar.getId());

            Date date = DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime);
            // A new row takes its first-detected date, trip, mileage and data number from this
            // package; an existing row keeps its original ones and only updates the fields below.
            if(alarms.size() == 0){
                alarm = new Alarm();
                alarm.setDatanum(Integer.parseInt(dataPackageInfo.dataNumber));
                alarm.setFirstDateDetected(date);
                alarm.setLastDateDetected(date);
                alarm.setMileage(Integer.parseInt(dataPackageInfo.tripMileage));
                alarm.setTripID(Integer.parseInt(dataPackageInfo.tripId));
                alarm.setTypeInDecimal(Integer.parseInt(dataPackageInfo.alarmData.alarmType));
                alarm.setWillBeEliminatedEventually(true);
                alarm.setCar(connectedCar);
            } else {
                alarm = alarms.get(0);
                if(alarm.getTypeInDecimal() == 2){
                    previousVoltage = alarm.getValue();
                }
            }

            // Last-detected date, value, threshold and description are overwritten on every
            // repeat, so the row shows the latest reading.
            alarm.setLastDateDetected(date);
            alarm.setDescFrom212B(descFrom212B);
            alarm.setValue(Double.parseDouble(dataPackageInfo.alarmData.curentValue));
            alarm.setTreshole(Double.parseDouble(dataPackageInfo.alarmData.threshold));
            alarm.save();
            // A popup is posted only while receiving realtime data, and only for a low battery at
            // or below 12V, an overheated engine, or exhaust emission. For example, a low battery
            // reading of 12.3V saves the row but shows no popup.
            Log.wtf("AlarmDebug","save alarm type "+dataPackageInfo.alarmData.alarmType);
            //Notify to UI if  is overheat/low battery/emission and the device is connected.
            if(((alarmType==DBAlarmType.LOW_BATTERY_VOLTAGE&&alarm.getValue()<=12||alarmType==DBAlarmType.OVERHEATED_ENGINE)||alarmType==DBAlarmType.EXHAUST_EMISSION)&&getZaltelorDeviceConnectionStatus()== DBConnectionStatus.RECEIVING_REALTIME_DATA) {
                DBMainBus.getInstance().post(new DBShowAlarmPopup(alarmType));
            }
            // low battery: publish the voltage and refresh UI when it rises back above 12V
            if (alarmType==DBAlarmType.LOW_BATTERY_VOLTAGE) {
                // Every low battery package posts the current voltage, whether the alarm row is
                // new or reused.
                double voltage = alarm.getValue();
                DBMainBus.getInstance().post(new DBBatteryVoltageUpdated(voltage));
                // Refreshes the car status screen when an open alarm's voltage rises above 12V.
                // For example, a previous 11.8 and a new 12.4 pass, while a previous 12.5 and a
                // new 12.6 do not, because the previous value was already above 12.
                if (previousVoltage > 0 && previousVoltage <= 12 && voltage > 12) {
                    DBMainBus.getInstance().post(new DBRefreshUIRequest(DBRefreshUIRequest.CAR_STATUS_FRAGMENT));
                }
            }
        } else {
            // create alarm record without linking to any Eliminate data package
            Alarm alarm = new Alarm();
            // One-off alarms are never looked up again, so each package of such a type adds a
            // separate row.
            alarm.setDatanum(Integer.parseInt(dataPackageInfo.dataNumber));
            alarm.setFirstDateDetected(DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime));
            alarm.setMileage(Integer.parseInt(dataPackageInfo.tripMileage));
            alarm.setTripID(Integer.parseInt(dataPackageInfo.tripId));
            alarm.setTypeInDecimal(Integer.parseInt(dataPackageInfo.alarmData.alarmType));
            alarm.setWillBeEliminatedEventually(false);
            alarm.setCar(connectedCar);

            alarm.setLastDateDetected(DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime));

            alarm.setDescFrom212B(descFrom212B);
            alarm.setValue(Double.parseDouble(dataPackageInfo.alarmData.curentValue));
            alarm.setTreshole(Double.parseDouble(dataPackageInfo.alarmData.threshold));
            alarm.save();
        }
    }


    /**
     * Saves an eliminate package (flag 8) as an AlarmEliminate row, then links it to an open alarm
     * of the same type on the same car. If none is open, the car id is stored on the eliminate
     * row.
     */
    private void createAlarmEliminateData(DataPackageInfo dataPackageInfo, String tripPackageHexData) {
        CarProfile connectedCar = queryConnectedCarProfile();
        if(connectedCar == null){
            connectedCar = queryCarProfile(queryCarProfileIdConnectingToDeviceId(dataPackageInfo.deviceId));
            if(connectedCar == null){
                return;
            }
        }

        // create new alarm eliminate
        int alarmType = Integer.parseInt(dataPackageInfo.alarmData.alarmType);
        String descFrom212B = tripPackageHexData.substring(102, 110); // 4 bytes (8 hex chars) at offset 102

        // The eliminate row is saved before it is linked so that it has an id for the alarm's
        // foreign key.
        AlarmEliminate alarmEliminate = new AlarmEliminate();
        alarmEliminate.setDatanum(Integer.parseInt(dataPackageInfo.dataNumber));
        alarmEliminate.setDateDetected(DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime));
        alarmEliminate.setMileage(Integer.parseInt(dataPackageInfo.tripMileage));
        alarmEliminate.setTripID(Integer.parseInt(dataPackageInfo.tripId));
        alarmEliminate.setTypeInDecimal(alarmType);
        alarmEliminate.setDescFrom212B(descFrom212B);
        alarmEliminate.setValue(Double.parseDouble(dataPackageInfo.alarmData.curentValue));
        alarmEliminate.setThreshold(Double.parseDouble(dataPackageInfo.alarmData.threshold));
        alarmEliminate.setCar(connectedCar);

        alarmEliminate.save();

        // search if any alarm without AlarmEliminate FK AND same Alarm Type
        List<Alarm> alarms = Alarm.find(Alarm.class, StringUtil.toSQLName("typeInDecimal")+" = ? AND "+StringUtil.toSQLName("fkEliminatedAlarm")+" is null AND "+StringUtil.toSQLName("fkCar")+" = ?", "" + alarmType, "" + connectedCar.getId());
        // If several alarms are open for this type and car, only the first one returned is closed;
        // the others stay open.
        if(alarms.size() > 0){
            // eliminate the first alarm in the List
            Alarm alarm = alarms.get(0);
            alarm.setEliminatedAlarm(alarmEliminate);
            alarm.save();
        } else {
            // No alarm to eliminate is found. Record the car on this alarm eliminate instead.
            alarmEliminate.setCarIDwhichLostTriggedAlarm(connectedCar.getId());
            alarmEliminate.save();
        }
    }

    /**
     * Keeps the car's stored vehicle-state bit mask and closes open alarms whose condition bit
     * went from set to clear. Returns without effect when no car can be resolved.
     */
    private void handleVState(DataPackageInfo dataPackageInfo) {
        CarProfile connectedCar = queryConnectedCarProfile();
        if(connectedCar == null){
            connectedCar = queryCarProfile(queryCarProfileIdConnectingToDeviceId(dataPackageInfo.deviceId));
            if(connectedCar == null){
                return;
            }
        }

        // vState arrives as a hex string and becomes an int through the byte conversion, so each
        // state flag is one bit of that int.
        int newVState = DBConversionUtils.intFromByteArray(SinoUtils.hexStringToBytes(dataPackageInfo.vState));
        int tripFlag = Integer.parseInt(dataPackageInfo.tripFlag);

        // For eliminate packages the new mask is stored without comparing bits, because
        // createAlarmEliminateData has already closed the matching alarm.
        if(tripFlag == 8){ // Alarm Eliminate
            connectedCar.setvState(newVState);
            connectedCar.save();
        } else {
            int oldVState = connectedCar.getvState();

            Log.i("vState", "OLD " + oldVState);
            Log.i("vState", "NEW " + newVState);

            // The car row is rewritten only when the mask changed.
            if(oldVState != newVState){
                // Compare bit per bit
                int lowBatt = 1;
                // Bit masks for the three states checked here: 1 for low battery, 8 for engine
                // heat and 128 for exhaust emission.
                int hotEngine = 8;
                int exshEmiss = 128;

                // An alarm is closed only on a set-to-clear change. For example, old 0x09 and new
                // 0x08 clear bit 1, so the low battery alarm closes while the engine-heat bit
                // stays set.
                if(((oldVState & lowBatt) == lowBatt) && ((newVState & lowBatt) == 0)){
                    // Voltage goes back to normal.
                    updateAlarmFromMissingVstate(dataPackageInfo, connectedCar, DBAlarmType.LOW_BATTERY_VOLTAGE);
                }

                if(((oldVState & hotEngine) == hotEngine) && ((newVState & hotEngine) == 0)){
                    // Engine temperature is back to normal.
                    updateAlarmFromMissingVstate(dataPackageInfo, connectedCar, DBAlarmType.OVERHEATED_ENGINE);
                }

                if(((oldVState & exshEmiss) == exshEmiss) && ((newVState & exshEmiss) == 0)){
                    // Toxicity of emission is back to normal.
                    updateAlarmFromMissingVstate(dataPackageInfo, connectedCar, DBAlarmType.EXHAUST_EMISSION);
                }

                // The mask is saved after the comparisons because they need the old value still
                // stored on the car.
                connectedCar.setvState(newVState);
                connectedCar.save();
            }
        }
    }



    /**
     * Closes the first open alarm of the type on the car with a minimal AlarmEliminate that
     * carries only the package date and the type. Also requests a car status refresh. Does nothing
     * if no alarm is open.
     */
    private void updateAlarmFromMissingVstate(DataPackageInfo dataPackageInfo, CarProfile connectedCar, int alarmType) {
        List<Alarm> alarms = Alarm.find(Alarm.class, StringUtil.toSQLName("typeInDecimal")+" = ? AND "+StringUtil.toSQLName("fkEliminatedAlarm")+" is null AND "+StringUtil.toSQLName("fkCar")+" = ?", "" + alarmType, "" + connectedCar.getId());
        if(alarms.size() > 0){
            // Create an AlarmEliminate data and assign it to this Alarm
            Alarm alarm = alarms.get(0);

            // Unlike eliminate packages, this row has no car, value, mileage or trip, so queries
            // that filter AlarmEliminate by car or trip do not find it.
            AlarmEliminate alarmEliminate = new AlarmEliminate();
            alarmEliminate.setDateDetected(DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime));
            alarmEliminate.setTypeInDecimal(alarmType);
            alarmEliminate.save();

            alarm.setEliminatedAlarm(alarmEliminate);
            alarm.save();
            DBMainBus.getInstance().post(new DBRefreshUIRequest(DBRefreshUIRequest.CAR_STATUS_FRAGMENT));
        }
    }

    /**
     * Posts one popup per open low battery, overheat or emission alarm of the selected car, not
     * the connected one. A low battery alarm counts only when its latest value is 12V or lower.
     */
    public void fireCarErrorAlarmAlertDialogIfNeed(){
        List<Alarm> LLowBatt = queryAlarmWithoutEliminateByAlarmType(DBAlarmType.LOW_BATTERY_VOLTAGE);
        List<Alarm> LOverHeat = queryAlarmWithoutEliminateByAlarmType(DBAlarmType.OVERHEATED_ENGINE);
        List<Alarm> LEmission = queryAlarmWithoutEliminateByAlarmType(DBAlarmType.EXHAUST_EMISSION);
        if(LLowBatt.size()>0){
            DBMainBus.getInstance().post(new DBShowAlarmPopup(DBAlarmType.LOW_BATTERY_VOLTAGE));
        }
        if(LOverHeat.size()>0){
            DBMainBus.getInstance().post(new DBShowAlarmPopup(DBAlarmType.OVERHEATED_ENGINE));
        }
        if(LEmission.size()>0){
            DBMainBus.getInstance().post(new DBShowAlarmPopup(DBAlarmType.EXHAUST_EMISSION));
        }
    }
    /**
     * Stores the supported-PID string from a type 2 package on the trip with the same trip id and
     * car; nothing happens if that trip row is missing.
     */
    private void updateTripWithSupportPids(DataPackageInfo dataPackageInfo) {
        CarProfile connectedCar = queryConnectedCarProfile();
        if(connectedCar == null){
            connectedCar = queryCarProfile(queryCarProfileIdConnectingToDeviceId(dataPackageInfo.deviceId));
            if(connectedCar == null){
                return;
            }
        }

        List<Trip> trips = Trip.find(Trip.class, StringUtil.toSQLName("tripID")+" = ? AND "+StringUtil.toSQLName("fkCar")+" = ?", dataPackageInfo.tripId, "" + connectedCar.getId());
        if(trips.size() > 0){
            Trip trip = trips.get(0);

            // queryPidDetailsList later splits this string on commas to decide which PIDs to show.
            trip.setSupportedPids(dataPackageInfo.surportPid);

            trip.setCar(connectedCar);
            trip.save();
        }
    }

    /**
     * Stores the snapshot PID list of a type 4 package on its trip as JSON; a missing trip row
     * means the snapshot is dropped.
     */
    private void updateTripWithSnapshotPids(DataPackageInfo dataPackageInfo) {
        CarProfile connectedCar = queryConnectedCarProfile();
        if(connectedCar == null){
            connectedCar = queryCarProfile(queryCarProfileIdConnectingToDeviceId(dataPackageInfo.deviceId));
            if(connectedCar == null){
                return;
            }
        }

        List<Trip> trips = Trip.find(Trip.class, StringUtil.toSQLName("tripID")+" = ? AND "+StringUtil.toSQLName("fkCar")+" = ?", dataPackageInfo.tripId, "" + connectedCar.getId());
        if(trips.size() > 0) {
            Trip trip = trips.get(0);

            String snapshotPidsString = JsonUtil.object2Json(dataPackageInfo.obdData);
            trip.setSnapshotPids(snapshotPidsString);

            trip.setCar(connectedCar);
            trip.save();
        }

    }

    /**
     * Records a freeze frame for a type 3 package unless its freeze DTC equals the one in the
     * car's most recent frame. Entry type "2102" holds the DTC, and an empty value stands for "no
     * freeze DTC".
     */
    private void saveFreezeFrameData(DataPackageInfo dataPackageInfo) {
        // find connected car
        CarProfile connectedCar = getInstance().queryConnectedCarProfile();
        if(connectedCar == null){
            connectedCar = queryCarProfile(queryCarProfileIdConnectingToDeviceId(dataPackageInfo.deviceId));
            if(connectedCar == null){
                return;
            }
        }


        // create a dummy PIDInfo with empty DTC. We will use this to record data even though no Freeze Frame found.
        PIDInfo pidInfoToSave = new PIDInfo();
        // When the list is not empty but has no "2102" entry, this placeholder with an empty value
        // is what gets compared and stored.
        pidInfoToSave.value = "";
        // An empty freeze list uses a placeholder typed "2102" with an empty value, so the empty
        // case is still recorded once.
        if(dataPackageInfo.freezeData.size() == 0){
            pidInfoToSave = new PIDInfo();
            pidInfoToSave.pidType = "2102";
            pidInfoToSave.value = "";
         } else {
            // The first "2102" entry wins; any later ones in the same package are ignored.
            freezeAndSupportedPIDsLoop:
             for(PIDInfo pidInfo : dataPackageInfo.freezeData){
                 if(pidInfo.pidType.equals("2102")){
                     pidInfoToSave = pidInfo;
                     break freezeAndSupportedPIDsLoop;
                 }
             }
         }

        // find the last saved freeze frame data and check if same Freeze Frame DTC as current one.
        List<CarFreezedFrame> lastFreezedFrameList = CarFreezedFrame.find(CarFreezedFrame.class, StringUtil.toSQLName("fkCar")+" = ?", new String[]{"" + connectedCar.getId()}, null, "ID desc", "1");
        // The latest frame is the highest id for the car. For example, two packages in a row that
        // both carry no freeze DTC compare "" with "" and store only the first.
        if(lastFreezedFrameList.size() > 0 && lastFreezedFrameList.get(0).getFreezeDTC().equals(pidInfoToSave.value)) {
            // do nothing. Don't save freeze frame in this trip.
        } else {
            // different freeze frame or no last freeze frame . Create a new one.
            if(lastFreezedFrameList.size() == 0){
                // first freeze frame of this car: set the last cleared date
                connectedCar.setLastClearedFreezedFrameDate(DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime));
                // Runs only when the car has no frame yet, so the cleared date becomes the date of
                // the first frame ever stored for the car.
                connectedCar.save();
            }
            CarFreezedFrame newCarFreezeFrame = new CarFreezedFrame();
            newCarFreezeFrame.setDataNum(Integer.parseInt(dataPackageInfo.dataNumber));
            newCarFreezeFrame.setDateDetected(DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime));
            newCarFreezeFrame.setFreezeDTC(pidInfoToSave.value);
            // The full freeze list is stored as JSON, including entries other than the DTC.
            String freezedataJsonString = JsonUtil.object2Json(dataPackageInfo.freezeData);
            newCarFreezeFrame.setFreezedDataJson(freezedataJsonString);
            newCarFreezeFrame.setCar(connectedCar);
            newCarFreezeFrame.save();
        }
    }

    /**
     * Reads the DTC description asset through Gson into a map and stores it with
     * setDtcDatabaseHashTable. Returns with the field unchanged when there is no context or the
     * asset cannot be opened.
     */
    private void loadDtcDataFromJsonFile() {
        InputStream in = null;
        try {
            Context context = Contextor.getInstance().getContext();
            if(context != null){
                in = context.getAssets().open("DTCsDatabase.json");
            }
            // A null context leaves the stream null, which ends the load without an error.
            if(in == null){
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        String json = AndroidUtils.loadJSONFromAsset(in);

        // parsed with Gson into a map keyed by DTC hex type
        HashMap<String, DtcData> dtcDatabaseHashTable;
        // The local variable has the same name as the field, so only the setter call on the next
        // line changes the cached table.
        dtcDatabaseHashTable = (HashMap<String, DtcData> ) JsonUtil.json2object(json, new TypeToken<HashMap<String, DtcData>>() {}.getType());
        setDtcDatabaseHashTable(dtcDatabaseHashTable);
    }

    /**
     * Reconciles a DTC read the user asked for. R is the set of reported codes, U the user-checked
     * rows still present and D the device-checked rows still present. Newly reported device codes
     * are promoted to user rows, new codes get user rows, and both U and D rows missing from R are
     * closed. The car is then marked as having no hidden codes and as able to read DTCs.
     */
    public void handleStoreDtcDataRequestedByUser(DataPackageInfo dataPackageInfo) {
        CarProfile connectedCar = queryConnectedCarProfile();
        if(connectedCar == null){
            connectedCar = queryCarProfile(queryCarProfileIdConnectingToDeviceId(dataPackageInfo.deviceId));
            if(connectedCar == null){
                return;
            }
        }

        // The package's RTC time is used for every date written below, so all rows from one read
        // share the same timestamp.
        Date rtcDate = DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime);

        // 1. get All DTCs reported in this sync section (User Button) , R
        Set<String> set_R = new HashSet<String>(Arrays.asList(dataPackageInfo.dtcData.split(",")));

        // 2. get All OLD U
        List<CarDTCs> DTCsFromLastCheckedByUser = getAllCurrentDTCsCheckedByUserOfCarID(connectedCar.getId());
        // The dictionaries map each hex type back to its row so the set results below can be
        // turned back into rows to update.
        Set<String> set_U = new HashSet<String>();
        Dictionary <String, CarDTCs> DTCsFromLastCheckedByUserAsDict = new Hashtable <String, CarDTCs>();
        for (CarDTCs dtc : DTCsFromLastCheckedByUser){
            set_U.add(dtc.getTypeInHexString());
            DTCsFromLastCheckedByUserAsDict.put(dtc.getTypeInHexString(), dtc);
        }

        // also Old D
        List<CarDTCs> DTCsFromLastCheckedByDevice = getAllCurrentDTCsCheckedByDeviceOfCarID(connectedCar.getId());
        Set<String> set_D = new HashSet<String>();
        Dictionary <String, CarDTCs> DTCsFromLastCheckedByDeviceAsDict = new Hashtable <String, CarDTCs>();
        for (CarDTCs dtc : DTCsFromLastCheckedByDevice){
            set_D.add(dtc.getTypeInHexString());
            DTCsFromLastCheckedByDeviceAsDict.put(dtc.getTypeInHexString(), dtc);
        }

        // 3. get All DTCs to be saved as DTCs Checked by user
        // 3.1 Find All DTCs that are not currently populated to be saved N(New) = R - U
        Set<String> set_N = new HashSet<String>(set_R);
        // For example, with R = {A, B}, U = {B} and D = {A, C}, N = R - U = {A}.
        set_N.removeAll(set_U);

        // update checkedByuser flag to all in Old D, intersect N
        Set<String> set_N_intersect_D = new HashSet<String>(set_N);
        // Codes already stored as device rows are flipped to user-checked instead of duplicated;
        // in the example, A's device row is flagged.
        set_N_intersect_D.retainAll(set_D);
        for(String dtcTypeHex : set_N_intersect_D){
            CarDTCs toFlag = DTCsFromLastCheckedByDeviceAsDict.get(dtcTypeHex);
            toFlag.setCheckedByUser(true);
            toFlag.save();
        }
        // 3.2 Find All New DTCs to be saved as CarDTCs() : set_N - D
        Set<String> set_N_minus_D = new HashSet<String>(set_N);
        // Only codes that are neither user nor device rows get new rows; in the example this set
        // is empty.
        set_N_minus_D.removeAll(set_D);

        for(String dtcTypeHex : set_N_minus_D){
            Log.e("Stored>>>>>", dataPackageInfo.dtcData.length() + "=>" + dataPackageInfo.dtcData);

            // Skip items that are not a DTC hex type string (e.g. empty items from a double comma).
            if(dtcTypeHex.length() < 4){
                // An empty report splits into one empty item, which this length check drops, so an
                // empty read creates no rows.
                continue;
            }
            CarDTCs carDTCs = new CarDTCs();
            carDTCs.setCheckedByUser(true);
            carDTCs.setCar(connectedCar);
            carDTCs.setDateDetected(rtcDate);

            carDTCs.setDateDisappear(new Date(0));
            carDTCs.setTypeInHexString(dtcTypeHex);
            carDTCs.setDatanum(Integer.parseInt(dataPackageInfo.dataNumber));
            carDTCs.setTripID(Integer.parseInt(dataPackageInfo.tripId));

            // look up code, name, problem, group, severitylv, causes in Database
            DtcData dtcData;
            // getDtcDatabaseHashTable may return null after three failed loads; then a generic
            // entry is built and its name and problem are blanked.
            HashMap<String, DtcData> dtcDatabase = getDtcDatabaseHashTable();
            if(dtcDatabase == null){
                dtcData = genUnknownDTCInfoWithHexStringType(dtcTypeHex);
                dtcData.problem = "";
                dtcData.name = "";
            } else {
                dtcData = dtcDatabase.get(dtcTypeHex);
            }
            // A code that is missing from a loaded table gets the generic "Unidentified Problem"
            // entry with its standard problem text and severity 1.
            if(dtcData == null){
                // Couldn't find matched dtc type in our database found. So generate Fixed Error (not car specific) with a given type
                dtcData = genUnknownDTCInfoWithHexStringType(dtcTypeHex);
            }
            carDTCs.setCode(dtcData.code);
            carDTCs.setName(dtcData.name);
            carDTCs.setErrorGroup(getGroupNumberFromName(dtcData.group));
            // severityLV is parsed as a short, so a non-numeric severity in the table throws here.
            carDTCs.setSeverityLV(Short.parseShort(dtcData.severityLV));
            carDTCs.setProblem(dtcData.problem);
            carDTCs.setCauses(dtcData.causes);

            // special
            carDTCs.setSelfAction(dtcData.selfAction);
            carDTCs.setEffect(dtcData.effect);
            carDTCs.setEtc(dtcData.etc);
            carDTCs.setIgnored(false);

            carDTCs.save();
        }

        // 4. update date disappear for old D not in R.    set_D - R
        Set<String> set_D_minus_R = new HashSet<String>(set_D);
        // In the example, D - R = {C}, so C's device row gets this read's date as its
        // disappearance date.
        set_D_minus_R.removeAll(set_R);

        for(String dtcTypeHex : set_D_minus_R){
            CarDTCs toFlag = DTCsFromLastCheckedByDeviceAsDict.get(dtcTypeHex);
            toFlag.setDateDisappear(rtcDate);
            toFlag.save();
        }

        // 5. update date disappear for Old U not in R.   set_U - R
        Set<String> set_U_minus_R = new HashSet<String>(set_U);
        // User rows missing from this read are closed as well, so after a user read, only codes
        // reported now remain open.
        set_U_minus_R.removeAll(set_R);

        for(String dtcTypeHex: set_U_minus_R){
            CarDTCs toFlag = DTCsFromLastCheckedByUserAsDict.get(dtcTypeHex);
            toFlag.setDateDisappear(rtcDate);
            toFlag.save();
        }

        // A user read shows every current code, so the hidden flag is cleared and the car is
        // marked as able to read DTCs whatever the result.
        connectedCar.setHasHiddenDTCs(false);
        connectedCar.setLastCheckTime(rtcDate);
        connectedCar.setIsAbleToReadDTCs(true);
        connectedCar.save();

        // Also updates the in-memory sync state, so a trip start earlier in the same sync does not
        // mark the car as unable to read DTCs.
        currentlySupportReadDTCsState = checkingSupportReadDTCsStateSupported;
    }

    /**
     * Reconciles a DTC read by the device. Codes never seen by the user or the device get device
     * rows, and device codes no longer reported get a dateDisappear. User rows are never closed
     * here. Afterwards the hidden-codes flag of the car is set or cleared. An empty report splits
     * into one empty item, which is dropped, so it counts as no code.
     */
    public void handleStoreDtcData(DataPackageInfo dataPackageInfo) {
        // Stored-DTC packages (flag 5) use the same car lookup as the other handlers; without a
        // car the codes are dropped.
        CarProfile connectedCar = queryConnectedCarProfile();
        if(connectedCar == null){
            connectedCar = queryCarProfile(queryCarProfileIdConnectingToDeviceId(dataPackageInfo.deviceId));
            if(connectedCar == null){
                return;
            }
        }

        Date rtcDate = DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime);

        // 1. get All DTCs reported in this sync section, R
        Set<String> set_R = new HashSet<String>(Arrays.asList(dataPackageInfo.dtcData.split(",")));
        // Unlike the user path, the empty item is removed here, so an empty report makes R empty
        // and closes every open device row below.
        set_R.remove("");

        // 2. get All OLD U
        List<CarDTCs> DTCsFromLastCheckedByUser = getAllCurrentDTCsCheckedByUserOfCarID(connectedCar.getId());
        // Only the user rows' types are needed here, because user rows are never changed by a
        // device read.
        Set<String> set_U = new HashSet<String>();
        for (CarDTCs cs : DTCsFromLastCheckedByUser){
            set_U.add(cs.getTypeInHexString());
        }

        // also Old D
        List<CarDTCs> DTCsFromLastCheckedByDevice = getAllCurrentDTCsCheckedByDeviceOfCarID(connectedCar.getId());
        Set<String> set_D = new HashSet<String>();
        Dictionary <String, CarDTCs> DTCsFromLastCheckedByDeviceAsDict = new Hashtable <String, CarDTCs>();
        for (CarDTCs dtc : DTCsFromLastCheckedByDevice){
            set_D.add(dtc.getTypeInHexString());
            DTCsFromLastCheckedByDeviceAsDict.put(dtc.getTypeInHexString(), dtc);
        }

        // 3. New DTCs to be saved as checked by device: R - (Old U union Old D)
        Set<String> set_A = new HashSet<String>(set_U);
        // A = U ∪ D covers every code already open on the car in either role. For example, R = {A,
        // B}, U = {B} and D = {A, C} give A = {A, B, C} and R - A = {}.
        set_A.addAll(set_D);
        Set<String> set_R_minus_A = new HashSet<String>(set_R);
        set_R_minus_A.removeAll(set_A);
        // Codes the user has already seen are never re-added as device rows, even when the device
        // reports them again.
        for(String dtctype : set_R_minus_A){
            Log.e("Stored>>>>>", dataPackageInfo.dtcData.length() + "=>" + dataPackageInfo.dtcData);

            // Skip items that are not a DTC hex type string (e.g. empty items from a double comma).
            if(dtctype.length() < 4){
                continue;
            }
            CarDTCs carDTCs = new CarDTCs();
            carDTCs.setCheckedByUser(false);
            carDTCs.setCar(connectedCar);
            carDTCs.setDateDetected(rtcDate);

            // Epoch 0 in dateDisappear marks a code as still present; the current-DTC queries
            // match that value exactly.
            carDTCs.setDateDisappear(new Date(0));
            carDTCs.setTypeInHexString(dtctype);
            carDTCs.setDatanum(Integer.parseInt(dataPackageInfo.dataNumber));
            carDTCs.setTripID(Integer.parseInt(dataPackageInfo.tripId));

            // look up code, name, problem, group, severitylv, causes in Database
            DtcData dtcData;
            // Same description lookup and fallback as the user path, except that new rows here are
            // stored with checkedByUser false.
            HashMap<String, DtcData> dtcDatabase = getDtcDatabaseHashTable();
            if(dtcDatabase == null){
                dtcData = genUnknownDTCInfoWithHexStringType(dtctype);
                dtcData.problem = "";
                dtcData.name = "";
            } else {
                dtcData = dtcDatabase.get(dtctype);
            }

            if(dtcData == null){
                // Couldn't find matched dtc type in our database found. So generate Fixed Error (not car specific) with a given type
                dtcData = genUnknownDTCInfoWithHexStringType(dtctype);
            }

            carDTCs.setCode(dtcData.code);
            carDTCs.setName(dtcData.name);
            carDTCs.setErrorGroup(getGroupNumberFromName(dtcData.group));
            carDTCs.setSeverityLV(Short.parseShort(dtcData.severityLV));
            carDTCs.setProblem(dtcData.problem);
            carDTCs.setCauses(dtcData.causes);

            // special
            carDTCs.setSelfAction(dtcData.selfAction);
            carDTCs.setEffect(dtcData.effect);
            carDTCs.setEtc(dtcData.etc);
            carDTCs.setIgnored(false);

            carDTCs.save();
        }

        // 4. update date disappear for old D not in R.    set_D - R
        Set<String> set_D_minus_R = new HashSet<String>(set_D);
        // In the example, D - R = {C}, so only C's device row is closed; user row B is left open
        // even if the device stops reporting it.
        set_D_minus_R.removeAll(set_R);

        for(String dtctype : set_D_minus_R){
            CarDTCs toFlag = DTCsFromLastCheckedByDeviceAsDict.get(dtctype);
            toFlag.setDateDisappear(rtcDate);
            toFlag.save();
        }

        // 5. check for hidden code alert flag.
        // codes still present in D and codes that newly come (R minus A) are hidden.
        Set<String> set_DD = new HashSet<String>(set_D);
        // DD = (D ∩ R) ∪ (R - A): device rows still reported plus new device rows. In the example,
        // DD = {A}, so the car is flagged as having hidden codes.
        set_DD.removeAll(set_D_minus_R);

        set_DD.addAll(set_R_minus_A);

        // During SYNCING the event is delayed through didDetectHiddenDTCsDuringSync; during
        // realtime it is posted at once; in any other status only the car row is saved.
        if(set_DD.size() > 0){
            connectedCar.setHasHiddenDTCs(true);
            connectedCar.save();
            if(getZaltelorDeviceConnectionStatus() == DBConnectionStatus.SYNCING){
                didDetectHiddenDTCsDuringSync = true;
            } else if(getZaltelorDeviceConnectionStatus() == DBConnectionStatus.RECEIVING_REALTIME_DATA){
                // Realtime-only notification; the car flag above is saved whatever the status is.
                DBHiddenDTCsUpdated msg = new DBHiddenDTCsUpdated();
                msg.setHasHiddenDTCs(true);
                DBMainBus.getInstance().post(msg);
            }
        } else if(connectedCar.isHasHiddenDTCs()) {
            // there are no hidden codes now, but the car was flagged as having some.
            connectedCar.setHasHiddenDTCs(false);
            connectedCar.save();
            // Clearing during a sync only resets the flag, so onAppFinishedSyncData posts nothing
            // for it and no "cleared" event is sent for that sync.
            if(getZaltelorDeviceConnectionStatus() == DBConnectionStatus.SYNCING){
                didDetectHiddenDTCsDuringSync = false;
            } else if(getZaltelorDeviceConnectionStatus() == DBConnectionStatus.RECEIVING_REALTIME_DATA){
                DBHiddenDTCsUpdated msg = new DBHiddenDTCsUpdated();
                msg.setHasHiddenDTCs(false);
                DBMainBus.getInstance().post(msg);
            }
        }

        // Records that the car answered a DTC read during this sync, which onAppFinishedSyncData
        // turns into isAbleToReadDTCs true.
        currentlySupportReadDTCsState = checkingSupportReadDTCsStateSupported;
    }


    /**
     * Current user-checked codes of a car: the checkedByUser column must be true and dateDisappear
     * must equal epoch 0, which marks rows not yet closed.
     */
    public List<CarDTCs> getAllCurrentDTCsCheckedByUserOfCarID(Long car_ID) {
        List<CarDTCs> listDTCs = CarDTCs.find(CarDTCs.class, StringUtil.toSQLName("fkCar")+" = ? AND "+StringUtil.toSQLName("checkedByUser")+" AND "+StringUtil.toSQLName("dateDisappear")+" = ?",  "" + car_ID, ""+new Date(0).getTime());
        return listDTCs;
    }

    /**
     * Device-checked counterpart of the query above: checkedByUser must be 0 and the row must
     * still be open.
     */
    public List<CarDTCs> getAllCurrentDTCsCheckedByDeviceOfCarID(Long car_ID) {
        List<CarDTCs> listDTCs = CarDTCs.find(CarDTCs.class, StringUtil.toSQLName("fkCar")+" = ? AND "+StringUtil.toSQLName("checkedByUser")+" = 0  AND "+StringUtil.toSQLName("dateDisappear")+" = ?",  "" + car_ID, ""+new Date(0).getTime());
        return listDTCs;
    }
    // Get the current DTCs checked by user of the selected car for an error group.
    public List<CarDTCs> getCarDTCsForErrorGroup(int errorGroup){
        // Filters by the selected car, not the connected one. The ORDER BY expression is 0 for
        // identified names and 1 for "Unidentified Problem", so generic codes sort after known
        // ones.
        List<CarDTCs> listDTCs = CarDTCs.find(CarDTCs.class, StringUtil.toSQLName("fkCar")+" = ? AND "+StringUtil.toSQLName("checkedByUser")+" AND "+StringUtil.toSQLName("dateDisappear")+" = ? AND "
                +StringUtil.toSQLName("errorGroup")+" = "+errorGroup, new String[]{"" + getSelectedCarProfile().getId(), ""+new Date(0).getTime()}, null, StringUtil.toSQLName("name") + " = \"Unidentified Problem\" ASC",null);
        return listDTCs;
    }
    /**
     * All open codes of the connected car, user and device alike, highest severity first; an empty
     * list when no car is connected.
     */
    public List<CarDTCs> getCarDTCs() {
        CarProfile car = queryConnectedCarProfile();
        List<CarDTCs> listDTCs;
        if(car == null){
            listDTCs = new ArrayList<CarDTCs>();
        } else {
            // Severity comes from the description table or is 1 for unknown codes, so unidentified
            // codes sort with the middle level.
            listDTCs = CarDTCs.find(CarDTCs.class, StringUtil.toSQLName("fkCar")+" = ? AND "+StringUtil.toSQLName("dateDisappear")+" = ?", new String[]{"" + car.getId(), ""+new Date(0).getTime()}, null, StringUtil.toSQLName("severityLV") + " DESC", null);
        }
        return listDTCs;
    }

    /**
     * All open pending codes of the connected car in store order; an empty list when no car is
     * connected.
     */
    public List<CarPendingDTCs> getPendingDTCs(){
        CarProfile car = queryConnectedCarProfile();
        List<CarPendingDTCs> listDTCs;
        if(car == null){
            listDTCs = new ArrayList<CarPendingDTCs>();
        } else {
            listDTCs = CarPendingDTCs.find(CarPendingDTCs.class, StringUtil.toSQLName("fkCar")+" = ? AND "+StringUtil.toSQLName("dateDisappear")+" = ?", new String[]{"" + car.getId(), ""+new Date(0).getTime()}, null, null, null);
        }
        return listDTCs;
    }
    /**
     * Maps an error group number to the open alarms shown with it: 0 gives overheat, 2 low battery
     * and 3 exhaust emission, matching getGroupNumberFromName. Any other group returns null, not
     * an empty list.
     */
    public List<Alarm> getAlarmWithoutEliminateByErrorgroup(int errorgroup){
        List<Alarm> Lalarms = null;
        switch(errorgroup){
            case 0:
                Lalarms = queryAlarmWithoutEliminateByAlarmType(DBAlarmType.OVERHEATED_ENGINE);
                break;
            case 2:
                Lalarms = queryAlarmWithoutEliminateByAlarmType(DBAlarmType.LOW_BATTERY_VOLTAGE);
                break;
            case 3:
                Lalarms = queryAlarmWithoutEliminateByAlarmType(DBAlarmType.EXHAUST_EMISSION);
                break;
        }
        return Lalarms;
    }

    /**
     * Value of the most recently detected open low battery alarm (type 2) for the car, or 0.0 when
     * none is open.
     */
    public double getLatestAlarmBatteryVoltageOfCarID(Long carID){
        List<Alarm> alarms = Alarm.find(Alarm.class,
                StringUtil.toSQLName("fkCar")+" = ? AND "+StringUtil.toSQLName("fkEliminatedAlarm")+" is NULL AND "+StringUtil.toSQLName("typeInDecimal")+" = ?",
                new String[]{carID+"", "2"},
                null,
                StringUtil.toSQLName("lastDateDetected")+" DESC",
                "1");

        if(alarms.size() > 0){
            return alarms.get(0).getValue();
        }
        return 0.0;
    }

    /**
     * Looks up a single alarm by its row id.
     */
    public Alarm getAlarmById(Long alarmId){
        return Alarm.findById(Alarm.class, alarmId);
    }
    // Latest not yet eliminated alarm of the given type for the selected car.
    private List<Alarm> queryAlarmWithoutEliminateByAlarmType(int alarmType){
        // Dereferences the selected car at once, so a car must be selected before this is called.
        CarProfile car = getSelectedCarProfile();
        List<Alarm> alarmList = Alarm.find(Alarm.class, StringUtil.toSQLName("fkCar")+" = ? AND "+StringUtil.toSQLName("fkEliminatedAlarm")+" is NULL AND "+StringUtil.toSQLName("typeInDecimal") +" = ?", new String[] {""+car.getId(), ""+alarmType},null,StringUtil.toSQLName("lastDateDetected")+" DESC","1");

        // Keeps at most one row. A low battery alarm whose latest value is above 12V is dropped,
        // so it counts as not active even though no eliminate row closes it yet.
        if(alarmList.size() > 0 && alarmType == 2){
            Alarm l_alarm = alarmList.get(0);
            if(l_alarm.getValue() > 12){
                alarmList.remove(0);
            }
        }

        return alarmList;
    }

    /**
     * Picks the colour of the dominant severity: level 1 counts as yellow, 2 as red and every
     * other level as blue. An empty list yields "blue".
     */
    public String CheckSeverityLevel(List<CarDTCs> csList)
    {
        String result;
        int yellow=0;
        int red=0;
        int blue=0;
        for (CarDTCs cs : csList)
        {
            if (cs.getSeverityLV()==1)
            {
                yellow++;
            }
            else if(cs.getSeverityLV()==2)
            {
                red++;
            }
            else {
                blue++;
            }
        }
        // Red must reach yellow and strictly exceed blue, otherwise blue wins. For example, red 2,
        // yellow 1 and blue 2 give "blue", while red 1, yellow 2 and blue 1 give "yellow".
        if (red>=yellow)
        {
            if(red>blue)
            {
                result="red";
            }
            else
            {
                result="blue";
            }
        }
        else if(yellow>blue)
        {
            result="yellow";
        }
        else{
            result="blue";
        }
        return result;
    }

    /**
     * Reconciles pending codes the same way as device codes, without the user and device split and
     * without severity. New codes get rows, and current codes missing from the report get a
     * dateDisappear. Existing rows are looked up by the car found here.
     */
    public void handlePendingDtcData(DataPackageInfo dataPackageInfo) {
        // Pending-DTC packages (flag 6) go through the same car lookup, so without a car nothing
        // is stored or closed.
        CarProfile connectedCar = queryConnectedCarProfile();
        if(connectedCar == null){
            connectedCar = queryCarProfile(queryCarProfileIdConnectingToDeviceId(dataPackageInfo.deviceId));
            if(connectedCar == null){
                return;
            }
        }

        Date rtcDate = DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime);
        // Only rows that are still open count as existing, so a code that disappeared and comes
        // back later gets a new row.
        List<CarPendingDTCs> CarPendingDtcsListFromDb = CarPendingDTCs.find(CarPendingDTCs.class, StringUtil.toSQLName("fkCar")+" = ? AND "+StringUtil.toSQLName("dateDisappear")+" = ?", "" + connectedCar.getId(), ""+new Date(0).getTime());

        Set<String> existingDtcHexTypeSet = new HashSet<String>();
        Dictionary <String, CarPendingDTCs> typeToExistingCarPendingDtcDict = new Hashtable <String, CarPendingDTCs>();
        for (CarPendingDTCs carPendingDtc : CarPendingDtcsListFromDb){
            existingDtcHexTypeSet.add(carPendingDtc.getTypeInHexString());
            typeToExistingCarPendingDtcDict.put(carPendingDtc.getTypeInHexString(), carPendingDtc);
        }

        // The empty item is not removed here; it is skipped by the length check below, and since
        // no open row has an empty type it closes nothing.
        Set<String> newDtcHexTypeSet = new HashSet<String>(Arrays.asList(dataPackageInfo.dtcData.split(",")));
        Set<String> dtcHexTypeToSave = new HashSet<String>(newDtcHexTypeSet);
        // For example, existing {A, B} and reported {B, C} give {C} to save, and A is closed
        // below.
        dtcHexTypeToSave.removeAll(existingDtcHexTypeSet);

        // Pending rows get the same description lookup as stored codes, but no severity level.
        for(String dtcHexType : dtcHexTypeToSave){
            Log.e("Pending>>>>>", dataPackageInfo.dtcData.length() + "=>" + dataPackageInfo.dtcData);

            // Skip items that are not a DTC hex type string (e.g. empty items from a double comma).
            if(dtcHexType.length() < 4){
                continue;
            }

            Log.i("DTC HEX TYPE", dtcHexType);

            CarPendingDTCs carPendingDtcs = new CarPendingDTCs();
            carPendingDtcs.setCar(connectedCar);
            carPendingDtcs.setDateDetected(rtcDate);
            carPendingDtcs.setDateDisappear(new Date(0));
            carPendingDtcs.setTypeInHexString(dtcHexType);
            carPendingDtcs.setDatanum(Integer.parseInt(dataPackageInfo.dataNumber));
            carPendingDtcs.setTripID(Integer.parseInt(dataPackageInfo.tripId));

            // look up code, name, problem, group, 	causes in Database
            DtcData dtcData;
            HashMap<String, DtcData> dtcDatabase = getDtcDatabaseHashTable();
            if(dtcDatabase == null){
                dtcData = genUnknownDTCInfoWithHexStringType(dtcHexType);
                dtcData.problem = "";
                dtcData.name = "";
            } else {
                dtcData = dtcDatabase.get(dtcHexType);
            }

            if (dtcData == null) {
                // Couldn't find matched dtc type in our database found. So generate Fixed Error (not car specific) with a given type
                dtcData = genUnknownDTCInfoWithHexStringType(dtcHexType);
            }
            carPendingDtcs.setCode(dtcData.code);
            carPendingDtcs.setName(dtcData.name);
            carPendingDtcs.setErrorGroup(getGroupNumberFromName(dtcData.group));

            carPendingDtcs.setProblem(dtcData.problem);
            carPendingDtcs.setCauses(dtcData.causes);

            // special
            carPendingDtcs.setSelfAction(dtcData.selfAction);
            carPendingDtcs.setEffect(dtcData.effect);
            carPendingDtcs.setEtc(dtcData.etc);
            carPendingDtcs.setIgnored(false);

            carPendingDtcs.save();
        }

        // After this removal, the set holds the open pending codes that were not reported this
        // time.
        existingDtcHexTypeSet.removeAll(newDtcHexTypeSet);

        for(String typeHex: existingDtcHexTypeSet){
            CarPendingDTCs carPendingDtcs = typeToExistingCarPendingDtcDict.get(typeHex);
            // The closing date is parsed again from the package time, the same value as rtcDate
            // above.
            carPendingDtcs.setDateDisappear(DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime));

            carPendingDtcs.save();
        }
    }

    /**
     * Maps the description-table group names to group numbers: Powertrain 0, Control 1, Electronic
     * 2, Emission 3, and 10 for any other name. A null name throws here.
     */
    private short getGroupNumberFromName(String name) {
        return name.equals("Powertrain") ? (short) 0 :
                name.equals("Control") ? (short) 1 :
                name.equals("Electronic") ? (short) 2 :
                name.equals("Emission") ? (short) 3 :
                        (short) 10;
    }


    /**
     * Builds a generic description for a code that is not in the table, with the group taken from
     * the code letter, severity 1 and the name "Unidentified Problem".
     */
    private DtcData genUnknownDTCInfoWithHexStringType(String dtcType) {
        String problem = "This error is not a standard problem code. It may exist only in your car model.\n\nLet us help diagnose your problem and improve the experience for other users by sending us the report.\"";


        DtcData dtc = new DtcData();
        // dtcCodeFromHexStringType only produces P, C, B or U as the first letter, so the switch
        // below always sets a group.
        dtc.code = dtcCodeFromHexStringType(dtcType);
        switch (dtc.code.substring(0, 1)){
            case "P":
                dtc.group = "Powertrain";
                break;

            case "U":
                dtc.group = "Electronic";
                break;

            case "B":
            case "C":
                dtc.group = "Control";
                break;
        }
        // With this default, unknown codes count as yellow in CheckSeverityLevel.
        dtc.severityLV = "1";
        dtc.problem = problem;
        dtc.name = "Unidentified Problem";

        return dtc;
    }

    /**
     * Turns a hex DTC type into its code. The first hex digit is replaced by a letter from its top
     * two bits and a digit from its lower two bits, and the remaining hex digits are kept. For
     * example, "0062" becomes "P0062". The input needs at least two characters.
     */
    public String dtcCodeFromHexStringType(String hexType) {
        // P0- - 0062
        // U0- - D2E0
        // B0- - C111

        String result = "";

        // Only the first byte is decoded, because the letter and the first digit both come from
        // it.
        String firstTwoHexLetter = hexType.substring(0,2);
        // substring(1) drops only the first hex digit, since the second digit of the first byte
        // stays part of the code.
        String theRestHexLetter = hexType.substring(1);

        /*
            DTC Type Decoder starts from here
            Code->Byte1
            P0-P3 Powertrain subfaults
            C0-C3 Wheel Axle faults
            B0-B3 Body electronics
            U0-U3 Network faults
        */
        byte firstHex = SinoUtils.hexStringToBytes(firstTwoHexLetter)[0];

        // Masking with 0xc0 also removes the sign extension that intValue gives bytes of 0x80 or
        // more, so 0xD2 gives 0xc0 and "U".
        int firstHexIntMasked = (new Byte(firstHex)).intValue() & 0xc0;
        switch (firstHexIntMasked){
            case 0x00:
                result = "P";
                break;

            case 0x40:
                result = "C";
                break;

            case 0x80:
                result = "B";
                break;

            case 0xc0:
                result = "U";
                break;

        }

        // Bits 4 and 5 give the digit 0 to 3. For example, 0xD2 & 0x30 is 0x10, which the shift
        // turns into 1, so "D2E0" becomes "U12E0".
        int secondCodeChar = (new Byte(firstHex)).intValue() & 0x30;
        // shift bits 4-5 down to a single digit
        secondCodeChar = secondCodeChar >> 4;
        result += secondCodeChar + theRestHexLetter;
        return result;
    }

    /**
     * Finds engine coolant temperature (PID type "2105") in a realtime package and posts it in
     * degrees Celsius. Packages without that PID post nothing.
     */
    public void handleRealTimeData(DataPackageInfo dataPackageInfo) {
        String value = "";
        List<PIDInfo> obdData = dataPackageInfo.obdData;
        // The loop does not stop at the first match, so if "2105" appears twice the last value
        // wins.
        for (PIDInfo info : obdData) {
            if (info.pidType.equals("2105")) {// Engine Coolant Temperature
                value = info.value;
            }
        }
        if(!value.equals("")){

            // Applies the OBD-II offset of 40 to the raw byte; for example, hex "5A" is 90, which
            // becomes 50.
            int tempValue=DBConversionUtils.intFromByteArray(SinoUtils.hexStringToBytes(value))-40;
            try {
                DBTemperatureUpdated message= new DBTemperatureUpdated();
                message.setValue(tempValue);
                DBMainBus.getInstance().post(message);
            }
            catch (RuntimeException e){
                Log.wtf("OTTO",e.toString());

            }
        }

    }

    /**
     * Called when the status moves to RECEIVING_REALTIME_DATA. Writes the DTC-support result
     * gathered during the sync to the connected car, posts a delayed hidden-DTC event, shows
     * popups for open alarms and queues the sync upload.
     */
    public void onAppFinishedSyncData() {
        // the moment written DTCs to database has finished.
        if(currentlySupportReadDTCsState > checkingSupportReadDTCsStateInitialValue){
            // With no connected car, the state is kept and not reset, so it carries into the next
            // call.
            CarProfile connectedCar = queryConnectedCarProfile();
            if(connectedCar != null){
                // "Supported" wins over "seems not supported" because a stored-DTC package
                // replaces the value set by the trip start.
                if(currentlySupportReadDTCsState == checkingSupportReadDTCsStateSupported){
                    connectedCar.setIsAbleToReadDTCs(true);
                } else if(currentlySupportReadDTCsState == checkingSupportReadDTCsStateSeemsNotSupported){
                    connectedCar.setIsAbleToReadDTCs(false);
                }
                connectedCar.save();

                currentlySupportReadDTCsState = checkingSupportReadDTCsStateInitialValue;
            }
        }
        // Only a detection of hidden codes is reported here; a clearing during the sync sent no
        // event.
        if(didDetectHiddenDTCsDuringSync){
            DBHiddenDTCsUpdated msg = new DBHiddenDTCsUpdated();
            msg.setHasHiddenDTCs(true);
            DBMainBus.getInstance().post(msg);
            didDetectHiddenDTCsDuringSync = false;
        }
        // Runs on every call, so popups for open alarms of the selected car reappear each time
        // realtime data starts.
        fireCarErrorAlarmAlertDialogIfNeed();

        // upload this sync data to Parse Cloud.
        pushUpdatedSyncDataOfCarId();
    }

    /**
     * Highest-id device profile, or null when there is none.
     */
    public DeviceProfile getLastActiveDeviceProfile() {
        // Ordering is by row id, not by the lastActive date that getOrCreateDeviceProfile updates.
        List<DeviceProfile> deviceProfiles = DeviceProfile.find(DeviceProfile.class, "", null, "", "ID desc", "1");
        if(deviceProfiles.size() > 0){
            return deviceProfiles.get(0);
        }
        return null;
    }

    /**
     * Every device profile, newest row first.
     */
    public List<DeviceProfile> queryAllDeviceProfileOrderByLastActive() {
        List<DeviceProfile> deviceProfiles = DeviceProfile.find(DeviceProfile.class, "", null, "", "ID desc", "");
        return deviceProfiles;
    }

    /**
     * Every car profile, with no filter or ordering.
     */
    public List<CarProfile> queryAllCarProfile() {
        return CarProfile.find(CarProfile.class, null, null);
    }

    public CarProfile getCarProfileById(long id) {
        return CarProfile.findById(CarProfile.class, id);
    }

    /**
     * Takes a boxed Long, so handlers can pass the possibly null id returned by
     * queryCarProfileIdConnectingToDeviceId.
     */
    private CarProfile queryCarProfile(Long connectedCarId) {
        return CarProfile.findById(CarProfile.class, connectedCarId);
    }

    /**
     * Returns the car cached as connected for this session, or null when no id is cached or the id
     * no longer matches a row.
     */
    public CarProfile queryConnectedCarProfile() {
        CarProfile connectedCar;
        if(connectedCarId == null){
            connectedCar = null;
        } else {
            connectedCar = queryCarProfile(connectedCarId);
            if(connectedCar == null){
                connectedCar = null;
            }
        }

        return connectedCar;
    }

    /**
     * Sets and saves the last check time of the given car.
     */
    private void updateCarProfileLastCheckTime(Date date, CarProfile carProfile) {
        carProfile.setLastCheckTime(date);
        carProfile.save();
    }

    /**
     * Inner checked exception type, so creating one requires an enclosing manager instance.
     */
    public class NoConnectedCarProfileException extends Exception{
        public NoConnectedCarProfileException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Thrown wrapped in a RuntimeException by linkCarProfileAndDeviceProfileFromId when the car id
     * matches no row.
     */
    public class CarProfileNotFoundException extends Exception{
        public CarProfileNotFoundException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Checks a user-typed code against the unverified device id. The code must have 5 characters
     * and the id 20, the code must equal the id's last five characters, and the id from index 4 on
     * must pass the native decode and validation.
     */
    public boolean checkVerificationCode(String verificationCode) {
        if(DebugUtil.isDev() && verificationCode.equals("11111")){
            return true;
        }

        // Cheap length checks run first, so a wrong-length input never reaches the native decoder.
        if(verificationCode.length() != 5){
            return false;
        }
        if(getUnverifiedDeviceID().length() != 20){
            return false;
        }

        // For a 20-character id, substring(15) is exactly the last five characters, matching the
        // required code length.
        if(!getUnverifiedDeviceID().substring(15).equals(verificationCode)){
            return false;
        }
        // The first four characters of the id are left out of what is sent to the native decoder.
        String packageString = getUnverifiedDeviceID().substring(4);
        String decoded = NativeUtils.decodeDeviceID(packageString);
        if(NativeUtils.validateDeviceID(decoded)){
            return true;
        } else {
            return false;
        }
    }



    /**
     * Returns the device profile for deviceID, creating it from the stored unverified Bluetooth
     * name and address when none exists. Returns null if that creation is needed but either value
     * is empty. Existing profiles get lastActive set to now and are saved.
     */
    public DeviceProfile getOrCreateDeviceProfile(String deviceID) {
        DeviceProfile deviceProfile = queryDeviceProfile(deviceID);

        if(deviceProfile == null){
            String bluetoothDeviceName = DBDataManager.getInstance().getUnverifiedBluetoothName();
            String bluetoothMacAddress = DBDataManager.getInstance().getUnverifiedBluetoothAddress();

            // A new profile cannot be created without the name and address captured by
            // setUnverifiedDeviceID.
            if(SinoUtils.isEmpty(bluetoothDeviceName) || SinoUtils.isEmpty(bluetoothMacAddress)){
                return null;
            }

            deviceProfile = new DeviceProfile();
            deviceProfile.setDeviceID(deviceID);
            deviceProfile.setBluetoothDeviceName(bluetoothDeviceName);
            deviceProfile.setMacAddress(bluetoothMacAddress);
        }

        deviceProfile.setLastActive(new Date());
        deviceProfile.save();
        return deviceProfile;
    }

    /**
     * Creates and saves a car owned by the default user, storing mileage in meters. Unit system 1
     * treats the input as miles; every other value treats it as kilometers.
     */
    public CarProfile createCarProfile(String carName, String carBrand, String engineType, int engineCapacity, short unitsSystem, long mileage) {
        CarProfile newCarProfile = new CarProfile();
        newCarProfile.setCarName(carName);
        newCarProfile.setCarBrand(carBrand);
        newCarProfile.setEngineType(engineType);
        newCarProfile.setEngineCapacity(engineCapacity);
        newCarProfile.setUnitSystem(unitsSystem);
        // Mileage is stored in meters whatever the input unit, and trip mileages are later added
        // to it in the same unit.
        long mileage_in_meters;
        if ( unitsSystem ==1)
        {
         mileage_in_meters = DBConversionUtils.milesToMeters(mileage);
        }
        else
        {
         mileage_in_meters = DBConversionUtils.kmToMeters(mileage);
        }
        newCarProfile.setMileage(mileage_in_meters);
        // Setting the time now lets saveEndTripData skip adding mileage from a trip that ends
        // within the next 5 minutes.
        newCarProfile.setMileageLastSetTime(new Date());
        // A random UUID is the car id sent to Parse, separate from the local row id.
        newCarProfile.setCarUUID(UUID.randomUUID().toString());
        UserInfo defaultUser = getOrCreateDefaultUser();
        newCarProfile.setOwner(defaultUser);
        newCarProfile.save();
        return newCarProfile;
    }

    /**
     * Like the other overload, but also stores make, model, year and fuel unit, and no brand.
     */
    public CarProfile createCarProfile(String carMake, String carModel, String carMakeYear, String carName, String engineType, int engineCapacity, short unitSystem, short unitFuel, long mileage){
        CarProfile newCarProfile = new CarProfile();
        newCarProfile.setCarMake(carMake);
        newCarProfile.setcarModel(carModel);
        newCarProfile.setCarMakeYear(carMakeYear);
        newCarProfile.setCarName(carName);
        newCarProfile.setEngineType(engineType);
        newCarProfile.setEngineCapacity(engineCapacity);
        newCarProfile.setUnitSystem(unitSystem);
        newCarProfile.setUnitFuel(unitFuel);
        long mileage_in_meters;
        if ( unitSystem ==1)
        {
            mileage_in_meters = DBConversionUtils.milesToMeters(mileage);
        }
        else
        {
            mileage_in_meters = DBConversionUtils.kmToMeters(mileage);
        }
        newCarProfile.setMileage(mileage_in_meters);
        newCarProfile.setMileageLastSetTime(new Date());
        newCarProfile.setCarUUID(UUID.randomUUID().toString());
        UserInfo defaultUser = getOrCreateDefaultUser();
        newCarProfile.setOwner(defaultUser);
        newCarProfile.save();
        return newCarProfile;
    }

    /**
     * Overwrites an existing car's fields, converting the mileage to meters as on creation, then
     * saves, tracks and uploads it through updateCarProfile. The id must match an existing car
     * profile.
     */
    public CarProfile updateCarProfile(long profileId, String carMake, String carModel, String carMakeYear, String carName, String engineType, int intEngineCapacity, short shortUnitsSystem, short shortUnitFuel, int mileage){
        CarProfile carProfile = queryCarProfile(profileId);
        carProfile.setCarMake(carMake);
        carProfile.setcarModel(carModel);
        carProfile.setCarMakeYear(carMakeYear);
        carProfile.setCarName(carName);
        carProfile.setEngineType(engineType);
        carProfile.setEngineCapacity(intEngineCapacity);
        carProfile.setUnitSystem(shortUnitsSystem);
        carProfile.setUnitFuel(shortUnitFuel);
        long mileage_in_meters;
        if ( shortUnitsSystem ==1)
        {
            mileage_in_meters = DBConversionUtils.milesToMeters(mileage);
        }
        else
        {
            mileage_in_meters = DBConversionUtils.kmToMeters(mileage);
        }
        carProfile.setMileage(mileage_in_meters);
        // That overload also resets the mileage-set time and uploads to Parse, so the save on the
        // next line writes the row a second time.
        updateCarProfile(carProfile);
        carProfile.save();
        return carProfile;
    }

    /**
     * Marks the mileage as just set, saves the car, tracks an event in Mixpanel and queues a
     * "CarProfile" object for Parse. Null text fields are sent as empty strings.
     */
    public void updateCarProfile(CarProfile carProfile) {
        carProfile.setMileageLastSetTime(new Date());
        carProfile.save();
        // Device fields are added only when a device is attached, so an unlinked car uploads
        // without them.
        DeviceProfile attachedToDevice = carProfile.getAttachedDevice();
        MixpanelAPI mixpanelAPI = DBMixpanelManager.getInstance();
        mixpanelAPI.track("Update CarProfile");
        ParseObject parseObject = new ParseObject("CarProfile");
        if(attachedToDevice != null) {
            parseObject.put("deviceID", (attachedToDevice.getDeviceID() == null? "":attachedToDevice.getDeviceID()));
            parseObject.put("deviceMacAddress", (attachedToDevice.getMacAddress() == null? "":attachedToDevice.getMacAddress()));
        }

        parseObject.put("MXPUserID", (mixpanelAPI.getDistinctId()==null?"":mixpanelAPI.getDistinctId()));

        parseObject.put("carID", (carProfile.getCarUUID() == null? "":carProfile.getCarUUID()));
        parseObject.put("carName", (carProfile.getCarName() == null? "":carProfile.getCarName()));
        parseObject.put("carMake", (carProfile.getCarMake() == null? "":carProfile.getCarMake()));
        parseObject.put("carMakeYear", (carProfile.getCarMakeYear() == null? "":carProfile.getCarMakeYear()));
        parseObject.put("carModel", (carProfile.getcarModel() == null? "":carProfile.getcarModel()));
        parseObject.put("carEngineType", (carProfile.getEngineType() == null? "":carProfile.getEngineType()));
        parseObject.put("carEngineCap", carProfile.getEngineCapacity());
        parseObject.put("carMileage", carProfile.getMileage());
        // saveEventually queues the object in the Parse SDK and sends it when the network allows,
        // so this method does not wait for the upload.
        parseObject.saveEventually();
    }


    /**
     * The first UserInfo row acts as the app's single user; one with an empty name and email is
     * created and saved if none exists.
     */
    public UserInfo getOrCreateDefaultUser() {
        Iterator<UserInfo> userInfoList = UserInfo.findAll(UserInfo.class);
        UserInfo defaultUserInfo;

        if(userInfoList.hasNext()){
            defaultUserInfo = userInfoList.next();
        } else {
            defaultUserInfo = new UserInfo();
            defaultUserInfo.setFullName("");
            defaultUserInfo.setEmail("");
            defaultUserInfo.save();
        }

        return defaultUserInfo;
    }

    /**
     * Updates the default user's name, creating that user first if needed.
     */
    public void updateUserFullName(String fullname) {
        UserInfo userInfo = getOrCreateDefaultUser();

        userInfo.setFullName(fullname);
        userInfo.save();
    }

    /**
     * Updates the default user's email, creating that user first if needed.
     */
    public void updateUserEmail(String email) {
        UserInfo userInfo = getOrCreateDefaultUser();

        userInfo.setEmail(email);
        userInfo.save();
    }


    /**
     * True when the default user has a selected car.
     */
    public boolean haveCarProfileSelected() {
        return  getSelectedCarProfile() != null ? true : false;
    }

    /**
     * Attaches a device profile to a car in both directions and makes that car the selected one.
     * The string parameter is used as the device id for the profile lookup. Returns false when no
     * profile exists and none can be created.
     */
    public boolean linkCarProfileAndDeviceProfileFromId(long carProfileId, String verificationCode){
        // An existing profile is linked without updating its lastActive; only the creation path
        // below sets it.
        DeviceProfile deviceProfile = queryDeviceProfile(verificationCode);
        if(deviceProfile == null){
            deviceProfile = getOrCreateDeviceProfile(verificationCode);
            if (deviceProfile == null)
            {
                DBCroutonManager.getInstance().showErrorCannotCreateDeviceProfileNoBTConnected();
                return false;
            }
        }

        // A missing car is reported as an unchecked exception, so callers get no false return for
        // this case.
        CarProfile carProfile = CarProfile.findById(CarProfile.class, carProfileId);
        if(carProfile == null){
            throw new RuntimeException( new CarProfileNotFoundException("No CarProfile found to link with DeviceProfile"));
        }
        // Both sides of the link are set before any save, and then car, device and user are saved
        // one after another.
        carProfile.setAttachedDevice(deviceProfile);
        deviceProfile.setAttachToCar(carProfile);

        UserInfo defaultUser = getOrCreateDefaultUser();
        defaultUser.setCurrentSelectedCar(carProfile);

        carProfile.save();
        deviceProfile.save();
        defaultUser.save();

        // The Mixpanel person is tagged with the activated device id before the activation event
        // is tracked.
        MixpanelAPI mixpanelAPI = DBMixpanelManager.getInstance(Contextor.getInstance().getContext());
        mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
        mixpanelAPI.getPeople().set("lastActivatedDeviceID",deviceProfile.getDeviceID());

        mixpanelAPI.track("Activate a device");

        // Send device ID to Parse.
        ParseObject parseObject = new ParseObject("CarProfile");
        // Unlike updateCarProfile, several values here are put without replacing nulls with empty
        // strings.
        parseObject.put("activatedDeviceID", deviceProfile.getDeviceID());
        parseObject.put("MXPUserID", mixpanelAPI.getDistinctId());
        parseObject.put("carID", carProfile.getCarUUID());
        parseObject.put("carName", (carProfile.getCarName() == null? "":carProfile.getCarName()));
        parseObject.put("carMake", (carProfile.getCarMake() == null? "":carProfile.getCarMake()));
        parseObject.put("carMakeYear", (carProfile.getCarMakeYear() == null? "":carProfile.getCarMakeYear()));
        parseObject.put("carModel", (carProfile.getcarModel() == null? "":carProfile.getcarModel()));
        parseObject.put("carEngineType", carProfile.getEngineType());
        parseObject.put("carEngineCap", carProfile.getEngineCapacity());
        parseObject.put("carMileage", carProfile.getMileage());
        parseObject.put("deviceMacAddress", deviceProfile.getMacAddress());
        parseObject.saveEventually();

        return true;
    }

    /**
     * The selection is stored on the default user, so reading it may create that user.
     */
    public CarProfile getSelectedCarProfile() {
        return getOrCreateDefaultUser().getCurrentSelectedCar();
    }

    /**
     * Saves the selection on the default user; null clears it.
     */
    public void setSelectedCarProfile(CarProfile carProfile){
        UserInfo defaultUser = getOrCreateDefaultUser();
        defaultUser.setCurrentSelectedCar(carProfile);
        defaultUser.save();
    }

    /**
     * Falls back to the fixed text "No Car Selected" when nothing is selected.
     */
    public String getSelectedCarProfileName() {
        CarProfile currentSelectedCar = getSelectedCarProfile();
        return currentSelectedCar == null? "No Car Selected" : currentSelectedCar.getCarName();
    }

    /**
     * First device profile whose deviceID column equals the argument, or null.
     */
    public DeviceProfile queryDeviceProfile(String deviceId) {
        List<DeviceProfile> deviceProfileList = DeviceProfile.find(DeviceProfile.class, StringUtil.toSQLName("deviceID")+" = ?", new String[] {deviceId}, null, null, "1");
        if(deviceProfileList.size() > 0){
            return deviceProfileList.get(0);
        }
        return null;
    }

    /**
     * Returns the row id of the car attached to the device, or null. As a side effect it caches
     * that car as connected while the status is not DISCONNECTED, so later packages skip this
     * lookup.
     */
    public Long queryCarProfileIdConnectingToDeviceId(String deviceId) {
        DeviceProfile deviceProfile = queryDeviceProfile(deviceId);
        if(deviceProfile != null){
            CarProfile connectedCarProfile = deviceProfile.getAttachToCar();
            if(connectedCarProfile != null){
                // record down the session currently connected carProfile
                if(zaltelorDeviceConnectionStatus != DBConnectionStatus.DISCONNECTED){
                    // While DISCONNECTED, the id is returned but not cached, so a late package
                    // does not mark a car as connected.
                    setConnectedCarId(connectedCarProfile.getId());
                }
                return connectedCarProfile.getId();
            }
        }
        return null;
    }

    public int getZaltelorDeviceConnectionStatus() {
        return zaltelorDeviceConnectionStatus;
    }

    /**
     * Stores the new status and applies its side effects in order: a disconnect clears the
     * connected car, and realtime data runs the end-of-sync steps before the change event is
     * posted. The value must be a valid index into DBConnectionStatus.names.
     */
    public void setZaltelorDeviceConnectionStatus(int zaltelorDeviceConnectionStatus) {
        Log.i("DBConnectionStatus", DBConnectionStatus.names[zaltelorDeviceConnectionStatus]);

        this.zaltelorDeviceConnectionStatus = zaltelorDeviceConnectionStatus;

        // Clearing here makes the next package look up its car again through the device id.
        if(zaltelorDeviceConnectionStatus == DBConnectionStatus.DISCONNECTED){
            // clear the previous Device Connected Car Id
            setConnectedCarId(null);
        }

        // The move to realtime data is treated as the end of a sync, so onAppFinishedSyncData runs
        // on each such move.
        if(zaltelorDeviceConnectionStatus == DBConnectionStatus.RECEIVING_REALTIME_DATA){
            onAppFinishedSyncData();
        }

        // Posted last, so listeners see a status whose side effects have already been applied.
        DBMainBus.getInstance().post(new DBZaltelorDeviceConnectionChanged(this.zaltelorDeviceConnectionStatus));
    }

    /**
     * Logs whether the id is null before returning it.
     */
    public String getUnverifiedDeviceID() {
        Log.i("Check for null", "" + (unverifiedDeviceID == null));
        return unverifiedDeviceID;
    }

    // Returns whether the given data is valid
    public boolean setUnverifiedDeviceID(String unverifiedDeviceID, String bluetoothName, String bluetoothAddress) {
        // Stores the identity of a newly connected device, or disconnects it if the id, name or
        // address is empty. On success the status moves to CONNECTED_NOT_LOGGED_IN, which posts a
        // connection event.
        Log.i("Backdoor", "setUnverifiedDeviceID");
        if (SinoUtils.isEmpty(unverifiedDeviceID) || SinoUtils.isEmpty(bluetoothName) || SinoUtils.isEmpty(bluetoothAddress) ){
            DBDeviceManager.getInstance().disconnect();
            return false;
        } else {
            this.unverifiedDeviceID = unverifiedDeviceID;
            this.setUnverifiedBluetoothName(bluetoothName);
            this.setUnverifiedBluetoothAddress(bluetoothAddress);
            setZaltelorDeviceConnectionStatus(DBConnectionStatus.CONNECTED_NOT_LOGGED_IN);
            return true;
        }
    }

    public String getUnverifiedBluetoothName() {
        return unverifiedBluetoothName;
    }

    public void setUnverifiedBluetoothName(String unverifiedBluetoothName) {
        this.unverifiedBluetoothName = unverifiedBluetoothName;
    }

    public String getUnverifiedBluetoothAddress() {
        return unverifiedBluetoothAddress;
    }

    public void setUnverifiedBluetoothAddress(String unverifiedBluetoothAddress) {
        this.unverifiedBluetoothAddress = unverifiedBluetoothAddress;
    }

    /**
     * Null when no car is cached for this session.
     */
    public Long getConnectedCarId() {
        return connectedCarId;
    }

    /**
     * Set by the device-id lookup and reset on disconnect; setting it directly changes which car
     * the data handlers write to.
     */
    public void setConnectedCarId(Long connectedCarId) {
        this.connectedCarId = connectedCarId;
    }

    /**
     * False while no car is connected; otherwise the selected car must not be null, because its id
     * is compared at once.
     */
    public boolean isCurrentSelectedCarNowConnected() {
        CarProfile currentSelected = getSelectedCarProfile();
        return connectedCarId != null && currentSelected.getId().equals(connectedCarId);
    }

    /**
     * Loads the DTC table on first use, trying up to three times, and reports an exception to
     * Crashlytics if all three fail. May still return null, which callers handle with a generic
     * description.
     */
    public HashMap<String, DtcData> getDtcDatabaseHashTable() {
        if(dtcDatabaseHashTable == null){
            loadDtcDataFromJsonFile();
        }

        if(dtcDatabaseHashTable == null){
            loadDtcDataFromJsonFile();
        }

        if(dtcDatabaseHashTable == null){
            loadDtcDataFromJsonFile();
        }

        // A null table is reported on each call while it stays unloaded, because every call
        // retries the load.
        if(dtcDatabaseHashTable == null){
            // Tried three times to load DTC info json file. Report to Crashlytics.
            Crashlytics.logException(new Exception("dtcDatabaseHaseTable is null. Cannot load Json file"));
        }

        return dtcDatabaseHashTable;
    }

    /**
     * Replaces the cached table; passing null makes the next getDtcDatabaseHashTable call load it
     * again.
     */
    public void setDtcDatabaseHashTable(HashMap<String, DtcData> dtcDatabaseHashTable) {
        this.dtcDatabaseHashTable = dtcDatabaseHashTable;
    }

    /**
     * Frees the cached table; the next lookup reloads it from the asset.
     */
    public void clearDtcdatabaseHashTableFromMemory() {
        this.dtcDatabaseHashTable = null;
    }

    /**
     * Builds the PID list for the selected car. A PID is shown only if the latest trip reports it
     * as supported and the PID info list describes it. Its value comes from the car's newest
     * PIDsStat row, with a caution text when that value is out of range.
     */
    public List<PidDetail> queryPidDetailsList() {
        ArrayList<PidDetail> pidDetailArrayList = new ArrayList<>();

        // Requires a selected car, because its id is dereferenced at once.
        Long selectedCarId = getSelectedCarProfile().getId();

        List<String> latestSupportPidList = new ArrayList<>();
        // The latest trip is the highest row id, which is also the trip that most recently
        // received a supported-PID string if packages arrive in order.
        Trip latestTrip = queryLatestTripOfCarId(selectedCarId);
        // Without a supported-PID string the list stays empty, so no PID passes the contains check
        // and an empty result is returned.
        if(latestTrip != null && !SinoUtils.isEmpty(latestTrip.getSupportedPids())){
            String supportPidString = "";
            try {
                supportPidString = latestTrip.getSupportedPids();
                latestSupportPidList.addAll(Arrays.asList(supportPidString.split(",")));
            } catch (Exception e){
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, "queryPidDetailList", "error support pid string in trip " + supportPidString);
                Crashlytics.log(Log.ERROR, "supportPidString", "" + supportPidString);
                Crashlytics.logException(e);
            }
        }

        // The newest statistics row is chosen by trip id first and row id second.
        List<PIDsStat> piDsStatList = PIDsStat.find(PIDsStat.class, StringUtil.toSQLName("fkCar") + " = ?", new String[]{"" + selectedCarId}, null, StringUtil.toSQLName("tripID") + " DESC, " + StringUtil.toSQLName("ID") + " DESC", "1");
        if(piDsStatList.size() > 0){
            PIDsStat piDsStat = piDsStatList.get(0);

            List<DBPidInfo> dbPidInfoList = DBPidInfo.getDbPidInfo();
            for(DBPidInfo dbPidInfo : dbPidInfoList){
                // Supported PIDs are matched by exact type string, so entries with spaces after
                // the comma split would not match.
                if(latestSupportPidList.contains(dbPidInfo.getType())){
                    PidDetail pidDetail = new PidDetail();
                    pidDetail.setName(dbPidInfo.getName());
                    pidDetail.setValue(piDsStat.getValueByType(dbPidInfo.getType()));
                    pidDetail.setRefVal(dbPidInfo.getRefVal());
                    pidDetail.setUnit(dbPidInfo.getUnit());
                    pidDetail.setDesc(dbPidInfo.getDescription());
                    pidDetail.setCheckTime(piDsStat.getCheckTime());
                    // A value above the maximum gets the too-high caution and one below the
                    // minimum the too-low caution. The bounds are compared as ints, and a PID with
                    // neither bound gets no caution.
                    if(dbPidInfo.getMaxVal() != null && dbPidInfo.getMinVal() != null) {
                        if (pidDetail.getValue() > dbPidInfo.getMaxVal().intValue()) {
                            pidDetail.setCaution(dbPidInfo.getTooHighCaution());
                        } else if (pidDetail.getValue() < dbPidInfo.getMinVal().intValue()) {
                            pidDetail.setCaution(dbPidInfo.getTooLowCaution());
                        }
                    } else if (dbPidInfo.getMaxVal() != null) {
                        if (pidDetail.getValue() > dbPidInfo.getMaxVal().intValue()) {
                            pidDetail.setCaution(dbPidInfo.getTooHighCaution());
                        }
                    } else if (dbPidInfo.getMinVal() != null) {
                        if (pidDetail.getValue() < dbPidInfo.getMinVal().intValue()) {
                            pidDetail.setCaution(dbPidInfo.getTooLowCaution());
                        }
                    }
                    // For unit system 1, the two temperature PIDs are converted to Fahrenheit with
                    // fixed reference texts. The cautions above were already decided on the stored
                    // Celsius value.
                    if(getSelectedCarProfile().getUnitSystem()==1 && (dbPidInfo.getName().equals("Engine Coolant Temperature") || dbPidInfo.getName().equals("Intake Air Temperature"))){
                        double celsiusValue = piDsStat.getValueByType(dbPidInfo.getType());
                        pidDetail.setValue(DBConversionUtils.celsiusToFahrenheit(celsiusValue));
                        pidDetail.setUnit("°F");
                        if(dbPidInfo.getName().equals("Engine Coolant Temperature")){
                            pidDetail.setRefVal("(Ref. Value 194 - 230°F)");}
                        else{
                            pidDetail.setRefVal("(Ref. Value 104 - 140°F)");}
                    }
                    pidDetailArrayList.add(pidDetail);
                }
            }
        }
        return pidDetailArrayList;
    }

    /**
     * Loads a page of finished trips of the selected car that start before beforeDate, newest
     * first. When the page is full, the rest of the last trip's day is added, so the page ends at
     * a day boundary.
     */
    public List<TripDetail> queryTripDetailsAllDay(Date beforeDate, int limit) {
        // beforeDate null to mean now.
        GregorianCalendar queryCal = new GregorianCalendar();
        // A null beforeDate means one day from now, so trips starting today are included.
        if(beforeDate != null){
            queryCal.setTime(beforeDate);
        } else {
            queryCal.add(GregorianCalendar.DATE, 1);
        }

        // The calendar's millisecond value is what Sugar stores for dates, so it can be compared
        // with the start column directly.
        long beforeMillisUTC = queryCal.getTimeInMillis();
        CarProfile selectedCarProfile = getSelectedCarProfile();
        Long selectedCarId = selectedCarProfile.getId();
        // endDateTime != epoch 0 keeps only finished trips.
        List<Trip> trips = Trip.find(Trip.class,
                StringUtil.toSQLName("fkCar")+" = ? AND "+StringUtil.toSQLName("startDateTime")+" < ? AND "+StringUtil.toSQLName("endDateTime")+" != ?",
                new String[]{"" + selectedCarId, "" + beforeMillisUTC, ""+new Date(0).getTime()},
                null,
                StringUtil.toSQLName("startDateTime") + " DESC",
                limit+"");

        // When the limit is reached, also include the remaining trips of the last trip's day
        if(trips.size() == limit){
            // For example, with a limit of 10 and the tenth trip starting at 14:00, every finished
            // trip from local midnight up to 14:00 that day is added.
            Trip lastTrip = trips.get(trips.size() - 1);
            Date lastTripDate = lastTrip.getStartDateTime();

            queryCal.setTime(lastTripDate);
            int year = (queryCal.get(queryCal.YEAR));
            int month = queryCal.get(Calendar.MONTH);
            int date = queryCal.get(Calendar.DATE);
            // Building the calendar from year, month and day alone gives local midnight of that
            // day.
            queryCal = new GregorianCalendar(year, month, date);
            long beginingOfLastTripDayMillisUTC = queryCal.getTimeInMillis();

            List<Trip> moreTrips = Trip.find(Trip.class,
                    StringUtil.toSQLName("fkCar")+" = ? AND "+StringUtil.toSQLName("startDateTime")+" < ? AND "+StringUtil.toSQLName("startDateTime")+" > ? AND "+StringUtil.toSQLName("endDateTime")+" != ?",
                    new String[]{"" + selectedCarId, lastTripDate.getTime()+"", beginingOfLastTripDayMillisUTC+"", ""+new Date(0).getTime()},
                    null,
                    StringUtil.toSQLName("startDateTime") + " DESC",
                    null);

            trips.addAll(moreTrips);
        }

        // Converts the raw trips to display rows in the selected car's units.
        return createTripDetailListFromTripListForTriplog(selectedCarProfile, trips);
    }

    /**
     * Converts trips into display rows using the car's distance and fuel units; fuel efficiency
     * comes from the raw liters and meters before conversion.
     */
    private List<TripDetail> createTripDetailListFromTripListForTriplog(CarProfile selectedCarProfile, List<Trip> trips) {
        List<TripDetail> results = new ArrayList<>();
        int carUnit = selectedCarProfile.getUnitSystem();
        short carUnitFuel = selectedCarProfile.getUnitFuel();
        for(Trip trip : trips){
            Log.wtf("TripDetail", "Fuel Consumption: "+trip.getTripFuelConsumption()+" Mileage: "+trip.getTripMileage());
            TripDetail tripDetail = new TripDetail();
            tripDetail.setStartDate(trip.getStartDateTime());
            tripDetail.setEndDate(trip.getEndDateTime());
            // Trip mileage is stored in meters, and convertDistanceFromMeters turns it into the
            // car's unit system.
            double distanceMeters = trip.getTripMileage();
            double convertedDistance = DBConversionUtils.convertDistanceFromMeters(distanceMeters, carUnit);
            tripDetail.setDistance(convertedDistance);
            tripDetail.setDistanceUnitString(DBUnitSystem.NAMES[carUnit]);
            // A trip without a fuel value counts as 0 liters.
            double fuelConsumption = trip.getTripFuelConsumption()!=null?trip.getTripFuelConsumption():0;

            double convertedFuelConsumption = DBConversionUtils.convertFuelUsedFromLitres(fuelConsumption, carUnitFuel);
            tripDetail.setFuelConsumed(convertedFuelConsumption);
            tripDetail.setFuelUsageUnit(DBUnitFuel.getFuelUnitStringFromShort(carUnitFuel));
            // Efficiency is computed from the unconverted liters and meters, not from the display
            // values above.
            tripDetail.setEfficiency(DBConversionUtils.calculateFuelEff(fuelConsumption, distanceMeters, carUnitFuel));
            tripDetail.setFuelEffUnitString(DBUnitFuel.getStringFuelEffUnitFromShort(carUnitFuel));
            tripDetail.setTripTag(trip.getTripTag());
            tripDetail.setId(trip.getId());

            results.add(tripDetail);
        }
        return results;
    }

    /**
     * Finished trips of the selected car that start on the local calendar day of queryDate,
     * earliest first.
     */
    public List<TripDetail> queryTripDetails(Date queryDate) {
        GregorianCalendar queryCal = new GregorianCalendar();
        queryCal.setTime(queryDate);

        int year = (queryCal.get(queryCal.YEAR));
        int month = queryCal.get(Calendar.MONTH);
        int date = queryCal.get(Calendar.DATE);
        // Local midnight of the query day starts the half-open range [midnight, next midnight).
        GregorianCalendar queryCal1 = new GregorianCalendar(year, month, date);

        CarProfile selectedCarProfile = getSelectedCarProfile();
        Long selectedCarId = selectedCarProfile.getId();

        long todayMillisUTC = queryCal1.getTimeInMillis();
        queryCal1.add(Calendar.DATE, 1);
        long tomorrowMillisUTC = queryCal1.getTimeInMillis();

        List<Trip> trips = Trip.find(Trip.class,
                StringUtil.toSQLName("fkCar")+" = ? AND "+StringUtil.toSQLName("startDateTime")+" >= ? AND "+StringUtil.toSQLName("startDateTime")+" < ? AND "+StringUtil.toSQLName("endDateTime")+" != ?",
                new String[]{"" + selectedCarId, "" + todayMillisUTC, "" + tomorrowMillisUTC, ""+new Date(0).getTime()},
                null,
                StringUtil.toSQLName("startDateTime") + " ASC",
                null);

        return createTripDetailListFromTripListForTriplog(selectedCarProfile, trips);
    }

    /**
     * Finished trips of the car starting at or after local midnight 30 days before fromDate,
     * newest first. There is no upper bound, so trips after fromDate are included too.
     */
    public List<Trip> queryLast30DaysTripsForCarId(Long id, Date fromDate) {
        GregorianCalendar queryCal = new GregorianCalendar();
        queryCal.setTime(fromDate);

        int year = (queryCal.get(queryCal.YEAR));
        int month = queryCal.get(Calendar.MONTH);
        int date = queryCal.get(Calendar.DATE);
        GregorianCalendar queryCal1 = new GregorianCalendar(year, month, date);

        queryCal1.add(Calendar.DATE, -30);
        long last30DaysMillisUTC = queryCal1.getTimeInMillis();

        List<Trip> trips = Trip.find(Trip.class,
                StringUtil.toSQLName("fkCar") + " = ? AND " + StringUtil.toSQLName("startDateTime") + " >= ? AND "+StringUtil.toSQLName("endDateTime")+" != ?",
                new String[]{"" + id, "" + last30DaysMillisUTC, ""+new Date(0).getTime()},
                null,
                StringUtil.toSQLName("startDateTime") + " DESC",
                null);

        return trips;
    }

    /**
     * Earliest trip of the car with a start time and a positive mileage, or null.
     */
    public Trip queryFirstTripWithMileageOfCarId(Long id) {
        List<Trip> tripList = Trip.find(Trip.class, StringUtil.toSQLName("fkCar") + " = ? AND " + StringUtil.toSQLName("startDateTime") + " != ? AND "+StringUtil.toSQLName("tripMileage")+" > ?", new String[]{"" + id, "" + new Date(0).getTime(), "0"}, null, StringUtil.toSQLName("startDateTime")+" ASC", "1");
        if(tripList.size() != 0){
            return tripList.get(0);
        }
        return null;
    }

    /**
     * Newest trip of the car by row id, whether finished or not; a null id returns null without a
     * query.
     */
    public Trip queryLatestTripOfCarId(Long carId) {
        List<Trip> tripList;
        if(carId == null){
            tripList = new ArrayList<>();
        } else {
            tripList = Trip.find(Trip.class, StringUtil.toSQLName("fkCar") + " = ?", new String[]{"" + carId}, null, StringUtil.toSQLName("Id") + " DESC", "1");
        }
        if(tripList.size() > 0){
            return tripList.get(0);
        }

        return null;
    }

    /**
     * Totals of trip time, distance, fuel and idle time for the car's finished trips since a start
     * day. days > 1 starts at local midnight that many days ago; 1 or less starts at today's local
     * midnight.
     */
    public TripDataSummary queryTripDataSummaryInLastAmountOfDaysOfCarID(int days, Long carID) {
        GregorianCalendar queryCal = new GregorianCalendar();
        queryCal.setTime(new Date());

        int year = queryCal.get(Calendar.YEAR);
        int month = queryCal.get(Calendar.MONTH);
        int day = queryCal.get(Calendar.DATE);
        GregorianCalendar queryCal1 = new GregorianCalendar(year, month, day);
        // For example, days = 7 moves the start back to local midnight seven days ago, while days
        // = 1 keeps it at today's midnight.
        if(days > 1){
            queryCal1.add(Calendar.DATE, -days);
        }
        long startTimeMillisUTC = queryCal1.getTimeInMillis();
        Log.wtf("StartTimeMillis", days + " days / startime " + startTimeMillisUTC);

        // Raw SQL runs on Sugar's SQLite database because the ORM API has no SUM aggregate.
        Database database = ((MainApplication) SugarApp.getSugarContext()).getSugarDatabase();
        SQLiteDatabase db = database.getDB();

        TripDataSummary tripDataSummary = new TripDataSummary();
        tripDataSummary.setSummaryDuration(days);

        String trip_table = StringUtil.toSQLName("Trip");
        String endDatetime = StringUtil.toSQLName("endDateTime");
        String startDateTime = StringUtil.toSQLName("startDateTime");
        String tripFuelConsumption = StringUtil.toSQLName("tripFuelConsumption");
        String tripMileage = StringUtil.toSQLName("tripMileage");
        String fkCar = StringUtil.toSQLName("fkCar");
        // Trip time is end minus start in the stored date unit, summed over the rows.
        String totalTripTime = endDatetime + "-" + startDateTime;

        // sum of trip time, distance and fuel of finished trips since the start time
        String summaryQuery = "SELECT SUM(" + totalTripTime + "), SUM(" + tripMileage + "), SUM(" + tripFuelConsumption + ") FROM " + trip_table
                + " WHERE " + fkCar + " = ? AND " + startDateTime + " >= ? AND " + endDatetime + " != ?";
        // The epoch-0 argument excludes unfinished trips, as the list queries above do.
        String[] summaryQeuryArgs = new String[]{"" + carID, "" + startTimeMillisUTC, "" + new Date(0).getTime()};
        Cursor cursorSummary = db.rawQuery(summaryQuery, summaryQeuryArgs);
        // The sum is one aggregate row; when it is not there, all four totals are zero.
        if(!cursorSummary.moveToFirst()){
            tripDataSummary.setTotalTripTime(0);
            tripDataSummary.setTotalIdleTime(0);
            tripDataSummary.setTotalDistance(0.0);
            tripDataSummary.setTotalFuelUsed(0.0);
        } else {
            tripDataSummary.setTotalTripTime((int) cursorSummary.getDouble(0), true);
            tripDataSummary.setTotalDistance(cursorSummary.getDouble(1));
            tripDataSummary.setTotalFuelUsed(cursorSummary.getDouble(2));
            cursorSummary.close();

            String alarmEliminate_table = StringUtil.toSQLName("AlarmEliminate");
            String value = StringUtil.toSQLName("value");
            String tripID = StringUtil.toSQLName("tripID");
            String typeInDecimal = StringUtil.toSQLName("typeInDecimal");

            // idle time: sum of Excessive Idle Engine Time (type 6) eliminate values within those trips
            String idleTimeQuery = "SELECT SUM(" + value + ") FROM " + alarmEliminate_table + " WHERE " + typeInDecimal + " = ? AND "
                    + fkCar + " = ? AND " + tripID + " IN (SELECT " + tripID + " FROM " + trip_table + " WHERE " + fkCar + " = ? AND "
                    + startDateTime + " >= ? AND " + endDatetime + " != ?)";
            // Idle time is the sum of values on type 6 eliminate rows of this car whose trip id
            // belongs to one of the trips in range.
            String[] idleTimeQueryArgs = {"6", "" + carID, "" + carID, "" + startTimeMillisUTC, "" + new Date(0).getTime()};
            Cursor cursorIdle = db.rawQuery(idleTimeQuery, idleTimeQueryArgs);
            if(!cursorIdle.moveToFirst()){
                tripDataSummary.setTotalIdleTime(0);
            } else {
                tripDataSummary.setTotalIdleTime((int) cursorIdle.getDouble(0));
                cursorIdle.close();
            }
        }

        return tripDataSummary;
    }

    /**
     * Finished trips of the car that start in the given month, earliest first. The month is
     * 0-based as in Calendar. A positive tagType also filters by trip tag; 0 or less leaves the
     * tag unchecked.
     */
    public List<Trip> queryTripsInMonthOfCarID(Long carID, int month0based, int year, int tagType) {
        // Adding one month to the first day gives the exclusive upper bound, which also handles
        // year ends.
        GregorianCalendar queryCal = new GregorianCalendar(year, month0based, 1);
        long startTimeMillisUTC = queryCal.getTimeInMillis();
        queryCal.add(Calendar.MONTH, 1);
        long endTimeMillisUTC = queryCal.getTimeInMillis();

        String whereClauses = StringUtil.toSQLName("fkCar") + " = ? AND " + StringUtil.toSQLName("endDateTime") + " != ? AND "
                + StringUtil.toSQLName("startDateTime") + " >= ? AND " + StringUtil.toSQLName("startDateTime") + " < ?";
        String[] whereArgs = {"" + carID, "" + new Date(0).getTime(), "" + startTimeMillisUTC, "" + endTimeMillisUTC};
        if(tagType > 0){
            whereClauses = whereClauses + " AND " + StringUtil.toSQLName("tripTag") + " = ?";
            whereArgs = new String[]{"" + carID, "" + new Date(0).getTime(), "" + startTimeMillisUTC, "" + endTimeMillisUTC, "" + tagType};
        }

        return Trip.find(Trip.class, whereClauses, whereArgs, null, StringUtil.toSQLName("startDateTime"), null);
    }

    /**
     * Start time of the car's newest trip by start time, finished or not; null when it has none.
     */
    public Date dateOfLatestStartTripOfCar(CarProfile carProfile){
        Date date = null;
        List<Trip> trips = Trip.find(Trip.class, StringUtil.toSQLName("fkCar") + " = ?", new String[]{"" + carProfile.getId()}, null, StringUtil.toSQLName("startDateTime") + " DESC", "1");
        if(trips.size() > 0 ){
            Trip trip = trips.get(0);
            date = trip.getStartDateTime();
        }

        return date;
    }

    /**
     * Tracks a sync event and queues a Parse object with the connected car's current stored and
     * pending codes, its latest trip's supported PIDs and the device details. With no connected
     * car, the car and device fields are left out.
     */
    public void pushUpdatedSyncDataOfCarId() {
        DBMixpanelManager.getInstance().track("Sync data");

        CarProfile connectedCar = queryConnectedCarProfile();
        // Both code lists come from the connected car and are empty when none is connected.
        List<CarDTCs> currentDTCs = getCarDTCs();
        List<CarPendingDTCs> currentPendingDTCs = getPendingDTCs();
        DeviceProfile attachedDevice = null;
        if(connectedCar != null){
            attachedDevice = connectedCar.getAttachedDevice();
        }

        ParseObject parseObject = new ParseObject("ErrorCodesAndSupportedPIDs");
        if(connectedCar != null) {
            parseObject.put("carID", connectedCar.getCarUUID());
        }
        if(attachedDevice != null){
            parseObject.put("deviceID", attachedDevice.getDeviceID());
        }

        for(CarDTCs cs : currentDTCs){
            parseObject.add("DTCs", cs.getCode());
        }
        for (CarPendingDTCs cs : currentPendingDTCs){
            parseObject.add("pendingDTCs", cs.getCode());
        }

        // Passing null when no car is connected makes the latest-trip lookup return null without a
        // query.
        Trip latestTrip = queryLatestTripOfCarId(connectedCar == null? null : connectedCar.getId());
        if(latestTrip != null){
            parseObject.put("supportedPIDs", latestTrip.getSupportedPids());
        }

        if(attachedDevice != null) {
            parseObject.put("deviceMacAddress", attachedDevice.getMacAddress());
        }
        parseObject.put("MXPUserID", DBMixpanelManager.getInstance().getDistinctId());
        parseObject.saveEventually();
    }
    /**
     * Sets a trip's tag by row id; a missing trip is logged and left alone.
     */
    public void tagTrip(Long id, int dbTripTag) {
        Trip trip = Trip.findById(Trip.class, id);
        if (trip != null)
        {
            trip.setTripTag(dbTripTag);
            trip.save();
        }
        else
        {
            Log.e("tagTrip", "trip is null cannot find by id in DBDataManger");
        }
    }

    /**
     * Display name for a decimal alarm type; types 11, 12 and any unlisted value return null.
     */
    public String getTypeString(int decimalType){
        String result;
        switch (decimalType){
            case 1:
                result = "High Speed";
                break;
            case 2:
                result = "Low Battery Voltage";
                break;

            case 3:
                result = "Overheated Engine";
                break;
            case 4:
                result = "Hard Acceleration";
                break;
            case 5:
                result = "Hard Brake";
                break;
            case 6:
                result = "Excessive Idle Engine Time";
                break;
            case 7:
                result = "Towed";
                break;
            case 8:
                result = "High RPM";
                break;
            case 9:
                result = "Power On";
                break;
            case 10:
                result = "Exhaust Emission Exceed";
                break;
            case 13:
                result = "Fatigue Driving";
                break;
            default:
                result = null;
        }
        return result;
    }
    /**
     * Warning text for the three alarm types that show popups. The value is put into the low
     * battery and engine heat messages, and the emission message ignores it. Other types return
     * null.
     */
    public String getTypeDescString(int decimalType,String value)
    {
        String result;
        switch (decimalType){
            case 2:
                result = String.format("WARNING! The battery voltage is only %sV!! Normal value should be around 13-14V. You might not be able to start your car next time if you keep using your car in this condition.",value);
                break;
            case 3:
                result = String.format("WARNING! Your engine temperature is more than %s. Don’t risk your car by driving in this condition! The longer you keep going, the more damaged your engine will be!",value);
                break;
            case 10:
                result = "WARNING! Your car's exhaust is too toxic. It would be dangerous to your health, and your car won't pass the next emission testing.";
                break;
            default:
                result = null;
        }
        return result;
    }
    /**
     * First-aid advice for the same three popup alarm types; null for any other type.
     */
    public String getTypeFirstAidString(int decimalType)
    {
        String result;
        switch (decimalType){
            case 2:
                result = "Check your battery. For a wet cell battery, add distilled water if its level is lower than the marking. Replace the battery if it is too old. A normal battery usually lasts for 2-5 years. For a dry cell, it's time to replace with the new one.";
                break;
            case 3:
                result = "STOP YOUR CAR AS SOON AS POSSIBLE! Wait until your engine cools down. Then, add more coolant or water to the Coolant reservoir if the level is low. CAUTION! Do not touch any coolant system's components directly, they are extremely HOT!";
                break;
            case 10:
                result = "Fix your car! Driving in this condition is not good for you, those you love, and the environment.";
                break;
            default:
                result = null;
        }
        return result;
    }

}
