/*
 * Writes fixed sample rows through the ORM models' save() and reads some of them back for logging.
 * createTestCarProfileIfNotExist builds a default user's selected car when none is selected: a
 * linked device, one DTC and two alarms. When a car is already selected, it only logs that car's
 * settings. The trip methods attach trips and type-6 idle records to whichever car DBDataManager
 * reports as selected at call time. testGetTripSummaryData then logs the summary DBDataManager
 * computes from those rows. mockTripsForTriplog clears all trips and refills five dates through
 * createTripsOfDay.
 */
package io.zaltelor.zaltelor.manager;

import android.util.Log;

import com.orm.StringUtil;

import io.zaltelor.zaltelor.model.TripDataSummary;
import io.zaltelor.zaltelor.orm.Alarm;
import io.zaltelor.zaltelor.orm.AlarmEliminate;
import io.zaltelor.zaltelor.orm.CarDTCs;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.orm.DeviceProfile;
import io.zaltelor.zaltelor.orm.Trip;
import io.zaltelor.zaltelor.orm.UserInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Holds no state of its own; every method works through DBDataManager's singleton, so each call
 * sees the database as earlier calls left it.
 */
public class DBDataSimulationHelper {
	//this class is just for simulation data
	
    public void createTestCarProfileIfNotExist() {


        // The setup only runs when no car is selected, so calling this again does not add a second
        // test car.
        if (!DBDataManager.getInstance().haveCarProfileSelected()) {
            UserInfo userInfo = DBDataManager.getInstance().getOrCreateDefaultUser();
            CarProfile testCarProfile = new CarProfile();
            testCarProfile.setCarUUID("testCar");
            testCarProfile.setCarName("testCarName");
            testCarProfile.setCarBrand("testCarBrand");
            testCarProfile.setIsAbleToReadDTCs(true);
            testCarProfile.setHasHiddenDTCs(false);
            testCarProfile.setLastCheckTime(new Date());
            testCarProfile.setUnitSystem((short) 1);
            testCarProfile.setUnitFuel((short) 2);
            testCarProfile.setOwner(userInfo);
            // The car is saved before the device exists, which gives it a stored row that the
            // device's setAttachToCar link can point at.
            testCarProfile.save();

            DeviceProfile testDevice = new DeviceProfile();
            testDevice.setDeviceID("testDeviceID");
            testDevice.setAttachToCar(testCarProfile);
            testDevice.setOwner(userInfo);
            testDevice.save();

            // The car is saved a second time because the device did not exist at its first save;
            // this save stores the car-to-device side of the link.
            testCarProfile.setAttachedDevice(testDevice);
            testCarProfile.save();

            userInfo.setCurrentSelectedCar(testCarProfile);
            userInfo.save();

            // The sample DTC is put in error group 0, the group the else branch reads back on
            // later calls.
            CarDTCs aDTC = new CarDTCs();
            aDTC.setCode("P0123");
            aDTC.setTypeInHexString("0123");
            aDTC.setErrorGroup((short) 0);
            aDTC.setCheckedByUser(true);
            aDTC.setSeverityLV((short) 1);
            aDTC.setName("Some Engine Error Dude");
            aDTC.setProblem("Not obvious, yet");
            aDTC.setCauses("Don't know it yet");
            aDTC.setSelfAction("Just ignore it");
            aDTC.setDateDetected(new Date());
            aDTC.setCar(testCarProfile);
            aDTC.save();

            // low battery alarm
            Alarm lowbatt = new Alarm();
            // The value 11.4 is below the 12.0 threshold, and only a first-detected date is set,
            // unlike the overheat alarm below.
            lowbatt.setTypeInDecimal(2);
            lowbatt.setValue(11.4);
            lowbatt.setTreshole(12.0);
            lowbatt.setFirstDateDetected(new Date());
            lowbatt.setWillBeEliminatedEventually(true);
            lowbatt.setCar(testCarProfile);
            lowbatt.save();

            // overheat alarm
            Alarm heat = new Alarm();
            // The value 124.4 is above the 120.0 threshold, and both the first-detected and
            // last-detected dates are set to now.
            heat.setTypeInDecimal(3);
            heat.setValue(124.4);
            heat.setTreshole(120.0);
            heat.setFirstDateDetected(new Date());
            heat.setLastDateDetected(new Date());
            heat.setWillBeEliminatedEventually(true);
            heat.setCar(testCarProfile);
            heat.save();


            // These lines write nothing; they only log the table and column names that the ORM's
            // StringUtil.toSQLName derives from these class and field names.
            Log.d("tryCastSQLString", StringUtil.toSQLName("CarDTCs"));
            Log.d("tryCastSQLString", StringUtil.toSQLName("Alarm"));
            Log.d("tryCastSQLString", StringUtil.toSQLName("AlarmEliminate"));
            Log.d("tryCastSQLString", StringUtil.toSQLName("hasHiddenDTCs"));
            Log.d("tryCastSQLString", StringUtil.toSQLName("isAbleToReadDTCs"));
            Log.d("tryCastSQLString", StringUtil.toSQLName("descFrom212B"));
            Log.d("tryCastSQLString", StringUtil.toSQLName("checkedByUser"));
            Log.d("tryCastSQLString", StringUtil.toSQLName("threshold"));

            Log.d("tryCastSQLString",StringUtil.toSQLName("value"));


        } else {
            // This branch is reached when a car is already selected, and it only reads and logs
            // that car's stored settings under the checkMigrate tag.
            CarProfile currentSelected = DBDataManager.getInstance().getSelectedCarProfile();
            Log.d("checkMigrate", "car make : " + currentSelected.getCarMake());
            Log.d("checkMigrate", "unit fuel : " + currentSelected.getUnitFuel());
            Log.d("checkMigrate", "hidden DTCs : " + currentSelected.isHasHiddenDTCs());
            Log.d("checkMigrate", "able read DTCs : " + currentSelected.isAbleToReadDTCs());
            // The first DTC in error group 0 is logged, if the car has one.
            List<CarDTCs> dtcs = DBDataManager.getInstance().getCarDTCsForErrorGroup(0);
            // The guard is needed because get(0) on an empty list throws
            // IndexOutOfBoundsException.
            if (!dtcs.isEmpty()) {
                Log.d("checkMigrate","check by user : "+dtcs.get(0).isCheckedByUser());
            }

        }
    }
    /**
     * Writes seven trips, with IDs 0 to 6, plus one idle record per trip, without clearing
     * anything first, so each call adds another full set. Trip 0 starts at 01:00 yesterday. The
     * others start today at 02:00 (ID 1), 03:00 (ID 2), 04:00 (ID 3), 05:00 (ID 4), 06:00 (ID 5)
     * and 07:00 (ID 6).
     */
    public void mockSomeTripsAndIdleTime()
    {
        // Only today's calendar date is kept; each trip calendar below is rebuilt at a fixed hour,
        // so trip times never depend on the current clock time.
        GregorianCalendar aCal = new GregorianCalendar();
        aCal.setTime(new Date());
        int year = aCal.get(Calendar.YEAR);
        int month = aCal.get(Calendar.MONTH);
        int day = aCal.get(Calendar.DAY_OF_MONTH);

        CarProfile selectedCar = DBDataManager.getInstance().getSelectedCarProfile();

        GregorianCalendar aCal1 = new GregorianCalendar(year, month, day, 1, 0);
        // add() on DAY_OF_MONTH carries across month and year, so a run on 1 March places this
        // trip on the last day of February at 01:00.
        aCal1.add(Calendar.DAY_OF_MONTH, -1);
        Trip tripPrevDay = new Trip();
        tripPrevDay.setTripID(0);
        tripPrevDay.setCar(selectedCar);
        tripPrevDay.setTripMileage(5000);
        tripPrevDay.setTripFuelConsumption(1d);
        tripPrevDay.setStartDateTime(aCal1.getTime());
        // Adding one hour to the same calendar gives the end time, so each trip lasts exactly 60
        // minutes, e.g. 01:00 to 02:00.
        aCal1.add(Calendar.HOUR,1);
        tripPrevDay.setEndDateTime(aCal1.getTime());
        tripPrevDay.save();

        // idle time records use alarm type 6
        AlarmEliminate idle0 = new AlarmEliminate();
        // The idle values run 2, 3, 4, 5, 6, 7, 8 for trip IDs 0, 1, 2, 5, 3, 4, 6. Because each
        // value differs, a summed total shows which records were counted: today's car-linked
        // records alone sum to 3+4+6+7+8 = 28.
        idle0.setTypeInDecimal(6);
        idle0.setTripID(0);
        idle0.setValue(2);
        idle0.setCar(selectedCar);
        idle0.save();

        GregorianCalendar aCal2 = new GregorianCalendar(year, month, day, 2, 0);
        Trip trip1 = new Trip();
        trip1.setTripID(1);
        trip1.setCar(selectedCar);
        trip1.setTripMileage(10000);
        trip1.setTripFuelConsumption(1.2);
        trip1.setStartDateTime(aCal2.getTime());
        aCal2.add(Calendar.HOUR,1);
        trip1.setEndDateTime(aCal2.getTime());
        trip1.save();

        AlarmEliminate idle1 = new AlarmEliminate();
        idle1.setTypeInDecimal(6);
        idle1.setTripID(1);
        idle1.setValue(3);
        idle1.setCar(selectedCar);
        idle1.save();

        GregorianCalendar aCal3 = new GregorianCalendar(year, month, day, 3, 0);
        Trip trip2 = new Trip();
        trip2.setTripID(2);
        trip2.setCar(selectedCar);
        trip2.setTripMileage(20000);
        trip2.setTripFuelConsumption(1.4);
        trip2.setStartDateTime(aCal3.getTime());
        aCal3.add(Calendar.HOUR,1);
        trip2.setEndDateTime(aCal3.getTime());
        trip2.save();

        AlarmEliminate idle2 = new AlarmEliminate();
        idle2.setTypeInDecimal(6);
        idle2.setTripID(2);
        idle2.setValue(4);
        idle2.setCar(selectedCar);
        idle2.save();

        // This 06:00 trip is saved before the 04:00 and 05:00 trips, so insertion order differs
        // from start-time order.
        GregorianCalendar aCal4 = new GregorianCalendar(year, month, day, 6, 0);

        Trip tripOther = new Trip();
        //TripID not 3 & 4
        tripOther.setTripID(5);
        tripOther.setCar(selectedCar);
        tripOther.setTripMileage(35000);
        tripOther.setTripFuelConsumption(3.4);
        tripOther.setStartDateTime(aCal4.getTime());
        aCal4.add(Calendar.HOUR,1);
        tripOther.setEndDateTime(aCal4.getTime());
        tripOther.save();
        //idle record not attached to the car
        AlarmEliminate idleOther = new AlarmEliminate();
        idleOther.setTypeInDecimal(6);
        idleOther.setTripID(5);
        idleOther.setValue(5);
        idleOther.save();

        GregorianCalendar aCal5 = new GregorianCalendar(year, month, day, 4, 0);
        Trip trip3 = new Trip();
        trip3.setTripID(3);
        trip3.setCar(selectedCar);
        trip3.setTripMileage(30000);
        trip3.setTripFuelConsumption(2.4);
        trip3.setStartDateTime(aCal5.getTime());
        aCal5.add(Calendar.HOUR,1);
        trip3.setEndDateTime(aCal5.getTime());
        trip3.save();

        AlarmEliminate idle3 = new AlarmEliminate();
        idle3.setTypeInDecimal(6);
        idle3.setTripID(3);
        idle3.setValue(6);
        idle3.setCar(selectedCar);
        idle3.save();

        GregorianCalendar aCal6 = new GregorianCalendar(year, month, day, 5, 0);
        Trip trip4 = new Trip();
        trip4.setTripID(4);
        trip4.setCar(selectedCar);
        trip4.setTripMileage(40000);
        trip4.setTripFuelConsumption(3.4);
        trip4.setStartDateTime(aCal6.getTime());
        aCal6.add(Calendar.HOUR,1);
        trip4.setEndDateTime(aCal6.getTime());
        trip4.save();

        AlarmEliminate idle4 = new AlarmEliminate();
        idle4.setTypeInDecimal(6);
        idle4.setTripID(4);
        idle4.setValue(7);
        idle4.setCar(selectedCar);
        idle4.save();

        GregorianCalendar aCal7 = new GregorianCalendar(year, month, day, 7, 0);

        Trip tripNoEndDateTime = new Trip();
        //no Trip End Time
        tripNoEndDateTime.setTripID(6);
        tripNoEndDateTime.setCar(selectedCar);
        tripNoEndDateTime.setTripMileage(45000);
        tripNoEndDateTime.setTripFuelConsumption(2.1);
        tripNoEndDateTime.setStartDateTime(aCal7.getTime());
        // new Date(0) is the Unix epoch, so end minus start is negative for this trip rather than
        // null.
        tripNoEndDateTime.setEndDateTime(new Date(0));
        tripNoEndDateTime.save();

        AlarmEliminate idle6 = new AlarmEliminate();
        idle6.setTypeInDecimal(6);
        idle6.setTripID(6);
        idle6.setValue(8);
        idle6.setCar(selectedCar);
        idle6.save();


    }
    /**
     * Passes 0 as the day count and the selected car's id. If no car is selected,
     * selectedCar.getId() throws NullPointerException.
     */
    public void testGetTripSummaryData()
    {
        CarProfile selectedCar = DBDataManager.getInstance().getSelectedCarProfile();

        TripDataSummary dataSum = DBDataManager.getInstance().queryTripDataSummaryInLastAmountOfDaysOfCarID(0,selectedCar.getId());
        Log.d("datasum","duration "+dataSum.getSummaryDuration());
        Log.d("datasum","totaltriptime "+dataSum.getTotalTripTime());
        Log.d("datasum","totaldistance "+dataSum.getTotalDistance());
        Log.d("datasum","totalfuel "+dataSum.getTotalFuelUsed());
        Log.d("datasum","totalidle "+dataSum.getTotalIdleTime());
    }

    /**
     * Deletes every Trip row for every car before writing new ones. Idle records written by
     * earlier calls are not deleted.
     */
    public void mockTripsForTriplog()
    {
            Trip.deleteAll(Trip.class);

            Calendar cal = Calendar.getInstance();
            createTripsOfDay(cal.getTime());
            // cal is shifted cumulatively, so the offsets -1, -1, -3 and -16 place the five sets
            // on today and on 1, 2, 5 and 21 days before today.
            cal.add(Calendar.DAY_OF_MONTH,-1);

            createTripsOfDay(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH,-1);

            createTripsOfDay(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH,-3);

            createTripsOfDay(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH,-16);

            createTripsOfDay(cal.getTime());

    }

    /**
     * Writes the same rows as mockSomeTripsAndIdleTime, but every trip, including the ID 0 one at
     * 01:00, falls on the given date. Trip IDs 0 to 6 repeat on each call, so across several dates
     * a trip ID alone does not pick out one trip or its idle record.
     */
    public void createTripsOfDay(Date date)
    {
        // Only the year, month and day of date are used; its time of day is dropped.
        GregorianCalendar aCal = new GregorianCalendar();
        aCal.setTime(date);
        int year = aCal.get(Calendar.YEAR);
        int month = aCal.get(Calendar.MONTH);
        int day = aCal.get(Calendar.DAY_OF_MONTH);

        CarProfile selectedCar = DBDataManager.getInstance().getSelectedCarProfile();

        // No day is subtracted here, unlike the matching step in mockSomeTripsAndIdleTime.
        GregorianCalendar aCal1 = new GregorianCalendar(year, month, day, 1, 0);
        Trip tripPrevDay = new Trip();
        tripPrevDay.setTripID(0);
        tripPrevDay.setCar(selectedCar);
        tripPrevDay.setTripMileage(5000);
        tripPrevDay.setTripFuelConsumption(1d);
        tripPrevDay.setStartDateTime(aCal1.getTime());
        aCal1.add(Calendar.HOUR,1);
        tripPrevDay.setEndDateTime(aCal1.getTime());
        tripPrevDay.save();

        // idle time records use alarm type 6
        AlarmEliminate idle0 = new AlarmEliminate();
        idle0.setTypeInDecimal(6);
        idle0.setTripID(0);
        idle0.setValue(2);
        idle0.setCar(selectedCar);
        idle0.save();

        GregorianCalendar aCal2 = new GregorianCalendar(year, month, day, 2, 0);
        Trip trip1 = new Trip();
        trip1.setTripID(1);
        trip1.setCar(selectedCar);
        trip1.setTripMileage(10000);
        trip1.setTripFuelConsumption(1.2);
        trip1.setStartDateTime(aCal2.getTime());
        aCal2.add(Calendar.HOUR,1);
        trip1.setEndDateTime(aCal2.getTime());
        trip1.save();

        AlarmEliminate idle1 = new AlarmEliminate();
        idle1.setTypeInDecimal(6);
        idle1.setTripID(1);
        idle1.setValue(3);
        idle1.setCar(selectedCar);
        idle1.save();

        GregorianCalendar aCal3 = new GregorianCalendar(year, month, day, 3, 0);
        Trip trip2 = new Trip();
        trip2.setTripID(2);
        trip2.setCar(selectedCar);
        trip2.setTripMileage(20000);
        trip2.setTripFuelConsumption(1.4);
        trip2.setStartDateTime(aCal3.getTime());
        aCal3.add(Calendar.HOUR,1);
        trip2.setEndDateTime(aCal3.getTime());
        trip2.save();

        AlarmEliminate idle2 = new AlarmEliminate();
        idle2.setTypeInDecimal(6);
        idle2.setTripID(2);
        idle2.setValue(4);
        idle2.setCar(selectedCar);
        idle2.save();

        GregorianCalendar aCal4 = new GregorianCalendar(year, month, day, 6, 0);

        Trip tripOther = new Trip();
        //TripID not 3 & 4
        tripOther.setTripID(5);
        tripOther.setCar(selectedCar);
        tripOther.setTripMileage(35000);
        tripOther.setTripFuelConsumption(3.4);
        tripOther.setStartDateTime(aCal4.getTime());
        aCal4.add(Calendar.HOUR,1);
        tripOther.setEndDateTime(aCal4.getTime());
        tripOther.save();
        //idle record not attached to the car
        AlarmEliminate idleOther = new AlarmEliminate();
        idleOther.setTypeInDecimal(6);
        idleOther.setTripID(5);
        idleOther.setValue(5);
        // setCar is not called, so this record has no car, like its counterpart in
        // mockSomeTripsAndIdleTime.
        idleOther.save();

        GregorianCalendar aCal5 = new GregorianCalendar(year, month, day, 4, 0);
        Trip trip3 = new Trip();
        trip3.setTripID(3);
        trip3.setCar(selectedCar);
        trip3.setTripMileage(30000);
        trip3.setTripFuelConsumption(2.4);
        trip3.setStartDateTime(aCal5.getTime());
        aCal5.add(Calendar.HOUR,1);
        trip3.setEndDateTime(aCal5.getTime());
        trip3.save();

        AlarmEliminate idle3 = new AlarmEliminate();
        idle3.setTypeInDecimal(6);
        idle3.setTripID(3);
        idle3.setValue(6);
        idle3.setCar(selectedCar);
        idle3.save();

        GregorianCalendar aCal6 = new GregorianCalendar(year, month, day, 5, 0);
        Trip trip4 = new Trip();
        trip4.setTripID(4);
        trip4.setCar(selectedCar);
        trip4.setTripMileage(40000);
        trip4.setTripFuelConsumption(3.4);
        trip4.setStartDateTime(aCal6.getTime());
        aCal6.add(Calendar.HOUR,1);
        trip4.setEndDateTime(aCal6.getTime());
        trip4.save();

        AlarmEliminate idle4 = new AlarmEliminate();
        idle4.setTypeInDecimal(6);
        idle4.setTripID(4);
        idle4.setValue(7);
        idle4.setCar(selectedCar);
        idle4.save();

        GregorianCalendar aCal7 = new GregorianCalendar(year, month, day, 7, 0);

        Trip tripNoEndDateTime = new Trip();
        //no Trip End Time
        tripNoEndDateTime.setTripID(6);
        tripNoEndDateTime.setCar(selectedCar);
        tripNoEndDateTime.setTripMileage(45000);
        tripNoEndDateTime.setTripFuelConsumption(2.1);
        tripNoEndDateTime.setStartDateTime(aCal7.getTime());
        // The epoch end time is kept here too, so this trip's end is earlier than its 07:00 start.
        tripNoEndDateTime.setEndDateTime(new Date(0));
        tripNoEndDateTime.save();

        AlarmEliminate idle6 = new AlarmEliminate();
        idle6.setTypeInDecimal(6);
        idle6.setTripID(6);
        idle6.setValue(8);
        idle6.setCar(selectedCar);
        idle6.save();
    }
}
