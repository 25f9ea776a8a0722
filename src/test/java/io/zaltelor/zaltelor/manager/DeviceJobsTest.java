package io.zaltelor.zaltelor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import io.zaltelor.zaltelor.testing.AppTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.zaltelor.standin.DongleStandIn;
import io.zaltelor.zaltelor.event.DBHiddenDTCsUpdated;
import io.zaltelor.zaltelor.event.DBRefreshDTCStateChanged;
import io.zaltelor.zaltelor.event.DBRequestPidsStateChanged;
import io.zaltelor.zaltelor.event.DBTemperatureUpdated;
import io.zaltelor.zaltelor.event.DBZaltelorDeviceConnectionChanged;
import io.zaltelor.zaltelor.model.PidDetail;
import io.zaltelor.zaltelor.orm.Alarm;
import io.zaltelor.zaltelor.orm.CarDTCs;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.orm.DeviceProfile;
import io.zaltelor.zaltelor.orm.PIDsStat;
import io.zaltelor.zaltelor.orm.Trip;
import io.zaltelor.zaltelor.testing.TestApp;

/** The device jobs, from the Bluetooth link through the app's managers, fed by the dongle stand-in. */
@RunWith(AppTestRunner.class)
public class DeviceJobsTest {
    private DongleStandIn dongle;
    /**
     * Filled only by the subscribers below and never cleared by them, so each list holds every
     * event seen since setUp; a test that wants only later events clears the list itself.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private final List<Integer> dtcStates = new ArrayList<>();
    private final List<Integer> pidStates = new ArrayList<>();
    private final List<Integer> temperatures = new ArrayList<>();
    private final List<Boolean> hiddenCodes = new ArrayList<>();

    @Subscribe
    public void onStatus(DBZaltelorDeviceConnectionChanged event) {
        statuses.add(event.getConnectionStatus());
    }

    @Subscribe
    public void onDtcState(DBRefreshDTCStateChanged event) {
        dtcStates.add(event.getState());
    }

    @Subscribe
    public void onPidState(DBRequestPidsStateChanged event) {
        pidStates.add(event.getState());
    }

    @Subscribe
    public void onTemperature(DBTemperatureUpdated event) {
        temperatures.add(event.getValue());
    }

    @Subscribe
    public void onHiddenCodes(DBHiddenDTCsUpdated event) {
        hiddenCodes.add(event.hasHiddenDTCs());
    }

    @Before
    public void setUp() throws Exception {
        dongle = TestApp.bondDongle();
        // Registering after bondDongle is what lets the @Subscribe methods receive the app's
        // events at all.
        DBMainBus.getInstance().register(this);
    }

    @Test
    public void linkedDeviceLogsInAndSyncsItsRecords() {
        CarProfile car = TestApp.connectAndLinkNewCar();
        // Waits up to 10000 for the first temperature event; the sync checks below rest on this
        // wait.
        TestApp.runUntil(() -> !temperatures.isEmpty(), 10000);

        // Only the statuses after the last 1 are compared, so earlier values do not count; for [0,
        // 1, 2, 3, 4, 5, 6] this gives from = 2. With no 1 recorded, lastIndexOf gives -1 and the
        // whole list is compared.
        int from = statuses.lastIndexOf(1) + 1;
        assertEquals(java.util.Arrays.asList(2, 3, 4, 5, 6), statuses.subList(from, statuses.size()));
        assertEquals(car.getId(), DBDataManager.getInstance().getConnectedCarId());
        DeviceProfile device = DBDataManager.getInstance().queryDeviceProfile("DBBL" + dongle.getDeviceId());
        assertTrue(device.getLatestDataNumber() > 0);

        List<Trip> trips = Trip.find(Trip.class, null, (String[]) null);
        assertEquals(10, trips.size());
        // The sum is kept in a long.
        long tripMetres = 0;
        for (Trip trip : trips) {
            assertTrue(trip.getTripMileage() > 0);
            assertTrue(trip.getTripFuelConsumption() > 0);
            tripMetres += trip.getTripMileage();
        }
        // The car's mileage must equal 10000 * 1000 plus the mileage of every synced trip.
        assertEquals(10000 * 1000 + tripMetres, car.getMileage());

        List<String> names = new ArrayList<>();
        for (CarDTCs dtc : CarDTCs.find(CarDTCs.class, null, (String[]) null)) {
            names.add(dtc.getCode() + " " + dtc.getName());
        }
        // P1F3C must come back with the "Unidentified Problem" name.
        assertTrue(names.toString(), names.contains("P1F3C Unidentified Problem"));
        // P0420, by contrast, must be stored with some other name.
        assertTrue(names.toString(), names.stream().anyMatch(n -> n.startsWith("P0420 ") && !n.endsWith("Unidentified Problem")));

        boolean clearedOverheat = false;
        for (Alarm alarm : Alarm.find(Alarm.class, null, (String[]) null)) {
            // Only an alarm of type 3 that has a non-null eliminated alarm counts.
            if (alarm.getTypeInDecimal() == 3 && alarm.getEliminatedAlarm() != null) {
                clearedOverheat = true;
            }
        }
        assertTrue(clearedOverheat);
        assertEquals(88, (int) temperatures.get(0));
    }

    @Test
    public void framesThatComeBackToBackAreAllSynced() {
        // Bonds again, with a scenario file, before the car is linked.
        TestApp.bondDongle(new File("src/test/resources/scenarios/back_to_back_frames.json"));
        TestApp.connectAndLinkNewCar();
        TestApp.runUntil(() -> !temperatures.isEmpty(), 10000);

        // Six trips are expected here, against ten in the default sync.
        assertEquals(6, Trip.find(Trip.class, null, (String[]) null).size());
        assertEquals(88, (int) temperatures.get(0));
    }

    @Test
    public void anEmptyTroubleCodeReportFlagsNoHiddenCodes() {
        TestApp.bondDongle(new File("src/test/resources/scenarios/empty_dtc_report.json"));
        CarProfile car = TestApp.connectAndLinkNewCar();

        // The check is made in two places: the flag stored on the car profile, and every
        // hidden-codes event seen on the bus.
        assertFalse(car.isHasHiddenDTCs());
        assertFalse(hiddenCodes.toString(), hiddenCodes.contains(true));
    }

    @Test
    public void unknownDeviceStaysUnverifiedAndEveryCodeIsRefused() {
        TestApp.connectDongle();
        // Connects without linking a car, then waits up to 30000 for status 1.
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 1, 30000);

        String id = DBDataManager.getInstance().getUnverifiedDeviceID();
        assertEquals("DBBL" + dongle.getDeviceId(), id);
        assertEquals(TestApp.DONGLE_NAME, DBDataManager.getInstance().getUnverifiedBluetoothName());
        assertEquals(TestApp.DONGLE_ADDRESS, DBDataManager.getInstance().getUnverifiedBluetoothAddress());
        assertEquals(1, DBDataManager.getInstance().getZaltelorDeviceConnectionStatus());
        assertFalse(DBFW104Handler.getInstance().isLoggedIn());

        assertFalse(DBDataManager.getInstance().checkVerificationCode("ZZZZZ"));
        // Neither a fixed string nor the tail of the device ID from index 15 passes the check;
        // substring throws if the ID is shorter than 15 characters.
        assertFalse(DBDataManager.getInstance().checkVerificationCode(id.substring(15)));
    }

    @Test
    public void aNewLinkStartsWithNothingLeftOfALinkCutInTheMiddleOfAFrame() {
        TestApp.connectDongle();
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 1, 30000);
        // the first chunk of an 80-byte frame, then the link is lost
        DBFW104Handler.getInstance().saveIncommingDataToBuffer("2424500000000000");
        TestApp.disconnectDongle();

        TestApp.connectDongle();
        // Nothing is asserted after this wait: the second link has to reach status 1 again even
        // though the half frame was left in the buffer.
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 1, 30000);
    }

    @Test
    public void refreshDtcStoresTheUserCheckedCodes() {
        CarProfile car = TestApp.connectAndLinkNewCar();
        Date before = new Date();

        assertTrue(DBFW104Handler.getInstance().refreshDtc());
        TestApp.runUntil(() -> dtcStates.contains(5), 20000);

        // The list must be exactly 3, 4, 5, so linking the car must not have sent any DTC state
        // event.
        assertEquals(java.util.Arrays.asList(3, 4, 5), dtcStates);
        assertFalse(DBDataManager.getInstance().getAllCurrentDTCsCheckedByUserOfCarID(car.getId()).isEmpty());
        Date checked = DBDataManager.getInstance().getCarProfileById(car.getId()).getLastCheckTime();
        assertNotNull(checked);
        // Allows a stored check time up to one second earlier than the moment before the refresh
        // began.
        assertFalse(checked.before(new Date(before.getTime() - 1000)));
    }

    @Test
    public void hiddenCodesOfASyncAreNotToldAgainAfterTheUserReadThem() {
        CarProfile car = TestApp.connectAndLinkNewCar();
        // Linking must send exactly one hidden-codes event, and it must be true.
        assertEquals(java.util.Arrays.asList(true), hiddenCodes);
        assertTrue(DBFW104Handler.getInstance().refreshDtc());
        TestApp.runUntil(() -> dtcStates.contains(5), 20000);
        TestApp.disconnectDongle();
        // Cleared so that the check at the end sees only the events of the second link.
        hiddenCodes.clear();

        TestApp.connectDongle();
        // Waits for status 6 on the reconnect, the last status in the linked sequence checked in
        // the first test.
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 6, 30000);

        assertFalse(DBDataManager.getInstance().getCarProfileById(car.getId()).isHasHiddenDTCs());
        assertFalse(hiddenCodes.toString(), hiddenCodes.contains(true));
    }

    @Test
    public void refreshDtcTimesOutWhenTheDongleDoesNotAnswer() {
        TestApp.connectAndLinkNewCar();
        dongle.setAnswering(false);

        assertTrue(DBFW104Handler.getInstance().refreshDtc());
        // Runs the app's clock for 120000 with the dongle silent; the last state recorded must
        // then be 6.
        TestApp.run(120000);

        assertEquals(6, (int) dtcStates.get(dtcStates.size() - 1));
    }

    @Test
    public void requestPidsSavesAndShowsTheValues() {
        TestApp.connectAndLinkNewCar();

        DBFW104Handler.getInstance().requestPids();
        TestApp.runUntil(() -> pidStates.contains(5), 20000);

        // Exactly one PIDsStat row must be stored for a single request.
        assertEquals(1, PIDsStat.find(PIDsStat.class, null, (String[]) null).size());
        List<String> shown = new ArrayList<>();
        for (PidDetail pid : DBDataManager.getInstance().queryPidDetailsList()) {
            // The value is rounded to a whole number, so a reading of 83.4 shows as "83".
            shown.add(pid.getName() + "=" + Math.round(pid.getValue()) + pid.getUnit());
        }
        assertTrue(shown.toString(), shown.contains("Engine Coolant Temperature=83°C"));
        assertTrue(shown.toString(), shown.contains("Engine RPM=850rpm"));
    }
}
