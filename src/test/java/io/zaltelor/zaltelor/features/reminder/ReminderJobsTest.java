/*
 * Tests checkup reminders end to end. Helpers create and select a car, store finished trips and
 * reminders through DBReminderManager, open the dashboard on the Reminder tab and read the rows of
 * lvReminders. Forms are built by Robolectric from the intents the dashboard records and saved
 * through the create menu item. Their results are handed back with receiveResult so the list
 * reloads. Due dates come from a picked date, from the mileage checkpoint and the finished trips
 * of the last 30 days, or both, and are checked against shadow AlarmManager alarms and posted
 * notifications.
 */
package io.zaltelor.zaltelor.features.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import io.zaltelor.standin.DongleStandIn;
import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.car_profile.DBCarProfileFormActivity;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.orm.CheckupReminder;
import io.zaltelor.zaltelor.orm.Trip;
import io.zaltelor.zaltelor.testing.AppTestRunner;
import io.zaltelor.zaltelor.testing.Screens;
import io.zaltelor.zaltelor.testing.TestApp;

/** The checkup reminder jobs, from the dashboard's reminder tab, with a car selected. */
@RunWith(AppTestRunner.class)
public class ReminderJobsTest {
    /**
     * Both are longs, so daysAgo * DAY stays in long arithmetic: 40 days is 3456000000 ms, past
     * the int range.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long HOUR = 60L * 60 * 1000;

    /**
     * Native graphics mode lets assertBar draw the progress bar into a bitmap and read real pixel
     * colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reminderTabShowsTheSelectedCarsRemindersByHowNearTheyAre() {
        CarProfile car = selectedCar(10000);
        // 300000 metres is 300 km, all within the last 30 days.
        drove(car, 5, 300000);
        DBReminderManager manager = DBReminderManager.getInstance();
        manager.createNewReminder("Oil change", null, day(3), false, car);
        manager.createNewReminder("Tyres", "10050", day(20), false, car);
        manager.createNewReminder("Battery", null, day(2), false, car);
        // The Battery reminder is reloaded by its note so its creation date can be set 10 days
        // back; that long a run before the due date is what fills its bar past the middle, while
        // Oil change, made just now, stays short of it.
        CheckupReminder battery = CheckupReminder.find(CheckupReminder.class, "note = ?", "Battery").get(0);
        battery.setDateCreate(new Date(System.currentTimeMillis() - 10 * DAY));
        battery.save();
        manager.createNewReminder("Brakes", null, day(-1), false, car);
        CarProfile other = DBDataManager.getInstance().createCarProfile("Ford", "Transit", "2010", "Van", "Diesel", 2000, (short) 0, (short) 0, 5000);
        // A reminder of another car, which the tab must leave out, so four rows remain.
        manager.createNewReminder("Not this car", null, day(3), false, other);

        DBMainActivity main = openDashboard();
        tapTab(main, "Reminder");

        assertEquals("Reminder", ((TextView) main.findViewById(R.id.main_activity_title)).getText().toString());
        List<View> rows = rows(main);
        assertEquals(4, rows.size());
        // 10 km a day over the last 30 days leaves 50 km in 5 days, before the 20-day date
        assertRow(rows.get(0), "Oil change", dateStart(day(3)), "Due in 3 days", R.color.nevada, false);
        assertRow(rows.get(1), "Tyres", "10050 km | " + dateStart(day(20)), "Due in 5 days", R.color.nevada, true);
        assertRow(rows.get(2), "Battery", dateStart(day(2)), "Due in 2 days", R.color.pumpkin2, false);
        assertRow(rows.get(3), "Brakes", dateStart(day(-1)), "Overdue", R.color.redOrange2, false);
        assertBar(rows.get(0), R.color.mabel, false);
        assertBar(rows.get(2), R.color.peachCream, true);
        assertBar(rows.get(3), R.color.pippin, true);
    }

    @Test
    public void createReminderAsksForWhatIsMissingThenShowsItInTheList() {
        // Mileage 0 is what later brings up the request for the car's current mileage.
        CarProfile car = selectedCar(0);
        DBMainActivity main = openDashboard();
        tapTab(main, "Reminder");
        shadowOf(main).clickMenuItem(R.id.action_add_reminder);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DBCreateReminderActivity.REQUEST_CODE_CREATE, started.requestCode);
        // Robolectric does not launch the recorded intent itself, so the form is built from it by
        // hand.
        DBCreateReminderActivity form = Robolectric.buildActivity(DBCreateReminderActivity.class, started.intent).setup().get();

        save(form);
        // Saving with nothing filled in stops at the first missing item, the note.
        answer(dialog("A Note Is Required"), DialogInterface.BUTTON_POSITIVE);
        ((EditText) form.findViewById(R.id.etNote)).setText("Oil change");
        EditText mileage = (EditText) form.findViewById(R.id.etMileage);
        type(mileage, "0");
        // After the done key a 0 is shown as "- km", and saving then asks for a checkpoint, so
        // zero counts as none.
        assertEquals("- km", mileage.getText().toString());
        save(form);
        answer(dialog("The Checkpoint Is Required"), DialogInterface.BUTTON_POSITIVE);
        type(mileage, "12000");
        assertEquals("12000 km", mileage.getText().toString());
        save(form);
        // With a 12000 km checkpoint set but the car at 0 km, saving asks for the car's mileage
        // first; confirming opens the car form in edit mode for this car.
        answer(dialog("Set Up Your Car's Current Mileage"), DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult carForm = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(DBCarProfileFormActivity.class.getName(), carForm.intent.getComponent().getClassName());
        assertEquals("edit", carForm.intent.getStringExtra("mode"));
        assertEquals((long) car.getId(), carForm.intent.getLongExtra("profile_id", 0));
        DBCarProfileFormActivity carActivity = Robolectric.buildActivity(DBCarProfileFormActivity.class, carForm.intent).setup().get();
        ((EditText) carActivity.findViewById(R.id.car_profile_form_mileage_edtv)).setText("10000");
        shadowOf(carActivity).clickMenuItem(R.id.action_create);
        // Saving the car form with 10000 km finishes it; the reminder form then goes on to the
        // date.
        assertTrue(carActivity.isFinishing());

        pickDate(form, day(30));
        assertTrue(((EditText) form.findViewById(R.id.etDate)).getText().toString().startsWith(dateStart(day(30))));
        // The click turns the alarm switch on, which is what schedules the single alarm checked
        // below.
        form.findViewById(R.id.switchAlarm).performClick();
        save(form);

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's result is handed to the dashboard by hand, which makes it reload the list.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestApp.run(100);
        List<View> rows = rows(main);
        assertEquals(1, rows.size());
        // No trips exist for this car; the status shows the picked date's 30 days and the
        // approximate mark is hidden.
        assertRow(rows.get(0), "Oil change", "12000 km | " + dateStart(day(30)), "Due in 30 days", R.color.nevada, false);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The alarm fires at the exact local midnight of the due day.
        assertEquals(day(30).getTime(), alarms.get(0).getTriggerAtMs());
    }

    @Test
    public void editKeepsTheAlarmAndDeleteRemovesTheReminder() {
        CarProfile car = selectedCar(10000);
        DBReminderManager.getInstance().createNewReminder("Oil change", null, day(10), true, car);
        DBMainActivity main = openDashboard();
        tapTab(main, "Reminder");

        ListView list = (ListView) main.findViewById(R.id.lvReminders);
        // Tapping the row and, later, its overflow icon both start the form in edit mode.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DBCreateReminderActivity.REQUEST_CODE_EDIT, started.requestCode);
        DBCreateReminderActivity form = Robolectric.buildActivity(DBCreateReminderActivity.class, started.intent).setup().get();
        assertEquals("Oil change", ((EditText) form.findViewById(R.id.etNote)).getText().toString());
        // A reminder saved without a checkpoint shows "- km" in the form, as a typed 0 does.
        assertEquals("- km", ((EditText) form.findViewById(R.id.etMileage)).getText().toString());
        assertTrue(((EditText) form.findViewById(R.id.etDate)).getText().toString().startsWith(dateStart(day(10))));
        assertTrue(((Switch) form.findViewById(R.id.switchAlarm)).isChecked());
        ((EditText) form.findViewById(R.id.etNote)).setText("Oil and filter");
        save(form);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestApp.run(100);
        // Only the note changed; the alarm is still the single one at day 10, not a second one
        // next to the old.
        assertEquals("Oil and filter", Screens.text(rows(main).get(0), R.id.tvReminderTitle));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(day(10).getTime(), alarms.get(0).getTriggerAtMs());

        rows(main).get(0).findViewById(R.id.imgOverflow).performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        form = Robolectric.buildActivity(DBCreateReminderActivity.class, started.intent).setup().get();
        // Delete ends the form with RESULT_OK as save does, and the dashboard then shows its empty
        // view and has no alarm left.
        form.findViewById(R.id.btnDelete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestApp.run(100);
        assertEquals(0, rows(main).size());
        assertTrue(main.findViewById(R.id.tvRemindersEmpty).isShown());
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aDatePickedBeforeTheScreenTurnsIsTheOneSaved() {
        CarProfile car = selectedCar(10000);
        DBReminderManager.getInstance().createNewReminder("Oil change", null, day(10), true, car);
        DBMainActivity main = openDashboard();
        tapTab(main, "Reminder");
        rows(main).get(0).findViewById(R.id.imgOverflow).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<DBCreateReminderActivity> controller = Robolectric.buildActivity(DBCreateReminderActivity.class, started.intent).setup();
        // The day is picked in the first instance, and the form is saved only in the recreated
        // one.
        pickDate(controller.get(), day(20));

        // the user turns the device: the form is made again from its saved state
        DBCreateReminderActivity form = controller.recreate().get();
        // The recreated form still shows the picked day, so it came through the saved state and
        // not from the stored reminder, which says day 10.
        assertTrue(((EditText) form.findViewById(R.id.etDate)).getText().toString().startsWith(dateStart(day(20))));
        save(form);
        // The stored date equals midnight of day 20 exactly, so no time of day was added.
        assertEquals(day(20), CheckupReminder.find(CheckupReminder.class, "note = ?", "Oil change").get(0).getDueDate());
    }

    @Test
    public void connectingWorksTheDueDatesOutAgainFromMileageAndRecentTrips() throws Exception {
        DongleStandIn dongle = TestApp.bondDongle();
        CarProfile car = TestApp.connectAndLinkNewCar();
        // default.json: 10000 km + 214.9 km of trips, 112.8 km of them in the last 30 days
        assertEquals(10214900, car.getMileage());
        DBReminderManager.getInstance().createNewReminder("Service", "10500", null, true, car);
        CheckupReminder reminder = CheckupReminder.find(CheckupReminder.class, "note = ?", "Service").get(0);
        // The car mileage is in metres: 10500 km is 10500000, leaving 285100 m; 112800 m over 30
        // days is 3760 m a day, so the due date is about 75.8 days from now.
        assertNear(System.currentTimeMillis() + (long) (285100 / (112800 / 30.0) * DAY), reminder.getDueDateByMileage().getTime());

        // the device goes away, the car is driven 150 km, and the device connects again with
        // that trip only: the app had its stored records cleared at the last login
        TestApp.disconnectDongle();
        dongle.stop();
        // The default scenario is kept, but its trips are replaced by one 150000 m trip that
        // started 20 minutes ago and lasted 15. It is written to a temp file that is removed when
        // the JVM exits.
        JsonObject scenario = new Gson().fromJson(DongleStandIn.readScenario(TestApp.DEFAULT_SCENARIO), JsonObject.class);
        JsonArray trips = new JsonArray();
        trips.add(new Gson().fromJson("{\"tripId\": 11, \"minutesAgo\": 20, \"minutes\": 15, \"mileage\": 150000, \"fuel\": 9.0}", JsonObject.class));
        scenario.add("trips", trips);
        File file = File.createTempFile("scenario", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), scenario.toString().getBytes("UTF-8"));
        // The dongle is bonded anew with the edited scenario before connecting; the test then
        // waits for status 6 before reading the car.
        TestApp.bondDongle(file);
        TestApp.connectDongle();
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 6, 30000);

        // 10214900 plus the new 150000 m trip gives 10364900.
        assertEquals(10364900, DBDataManager.getInstance().getCarProfileById(car.getId()).getMileage());
        reminder = CheckupReminder.findById(CheckupReminder.class, reminder.getId());
        // 10500000 less 10364900 leaves 135100 m; the 30-day distance is now 112800 + 150000 =
        // 262800 m, 8760 m a day, so about 15.4 days.
        long expected = System.currentTimeMillis() + (long) (135100 / (262800 / 30.0) * DAY);
        assertNear(expected, reminder.getDueDateByMileage().getTime());
        // With no date set, the mileage date is the earliest one, and the one alarm moves to it.
        assertEquals(reminder.getDueDateByMileage(), reminder.getEarliestDueDate());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(reminder.getEarliestDueDate().getTime(), alarms.get(0).getTriggerAtMs());
    }

    @Test
    public void dueAlarmPostsTheNoteAndItsTapOpensTheReminderTab() throws Exception {
        CarProfile car = selectedCar(10000);
        DBReminderManager.getInstance().createNewReminder("Oil change", null, day(3), true, car);
        ShadowAlarmManager alarms = shadowOf(alarmManager());
        // Creating the reminder with the alarm on already scheduled it for day 3; peeking reads it
        // without removing it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(day(3).getTime(), alarm.getTriggerAtMs());

        // Firing runs the alarm's pending intent; the short run then lets the app post its
        // notification.
        alarms.fireAlarm(alarm);
        TestApp.run(100);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Zaltelor Reminder", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Oil change", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent stands for the tap; the activity it starts is read from the
        // application's record and opened with open.
        posted.get(0).contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DBMainActivity.class.getName(), opened.getComponent().getClassName());
        DBMainActivity main = open(opened);
        // The dashboard opened this way lands on the Reminder tab without tapTab.
        assertEquals("Reminder", ((TextView) main.findViewById(R.id.main_activity_title)).getText().toString());
        assertTrue(main.findViewById(R.id.lvReminders).isShown());
        assertEquals("Oil change", Screens.text(rows(main).get(0), R.id.tvReminderTitle));
    }

    @Test
    public void mileageEstimateTakesTheCarsUnitAndOnlyFinishedTripsOfTheLast30Days() {
        // This car's rows show miles, so the mileage and trips below are read in that unit.
        CarProfile car = DBDataManager.getInstance().createCarProfile("Ford", "F-150", "2015", "Truck", "Gasoline", 5000, (short) 1, (short) 1, 6200);
        DBDataManager.getInstance().setSelectedCarProfile(car);
        // 482803 m is 300 miles, 3 days ago; the 40-day trip falls outside the window and the trip
        // below has no end time, so neither counts.
        drove(car, 3, 482803);
        drove(car, 40, 1000000);
        Trip unfinished = new Trip();
        unfinished.setCar(car);
        unfinished.setStartDateTime(new Date(System.currentTimeMillis() - 2 * DAY));
        unfinished.setTripMileage(1000000);
        unfinished.save();
        DBReminderManager manager = DBReminderManager.getInstance();
        // Service needs 100 more miles at 10 a day; Passed is below the current 6200; Dated also
        // has a date 4 days off, earlier than its mileage date.
        manager.createNewReminder("Service", "6300", null, false, car);
        manager.createNewReminder("Passed", "6100", null, false, car);
        manager.createNewReminder("Dated", "6300", day(4), false, car);

        DBMainActivity main = openDashboard();
        tapTab(main, "Reminder");

        // 300 miles in the last 30 days leaves 100 miles in 10 days
        List<View> rows = rows(main);
        assertRow(rows.get(0), "Service", "6300 miles", "Due in 10 days", R.color.nevada, true);
        // A checkpoint already passed reads "Due today", not a date in the past.
        assertRow(rows.get(1), "Passed", "6100 miles", "Due today", R.color.redOrange2, true);
        // The earlier date wins over the 10-day mileage estimate, and the row is then not marked
        // approximate.
        assertRow(rows.get(2), "Dated", "6300 miles | " + dateStart(day(4)), "Due in 4 days", R.color.nevada, false);
    }

    @Test
    public void editKeepsWhatTheUserLeftAndEachReminderHasItsOwnAlarm() {
        CarProfile car = selectedCar(10000);
        drove(car, 5, 300000);
        DBReminderManager.getInstance().createNewReminder("Tyres", "10050", null, true, car);
        DBReminderManager.getInstance().createNewReminder("Oil change", null, day(10), true, car);
        // Each reminder with its alarm on gets an alarm of its own.
        assertEquals(2, shadowOf(alarmManager()).getScheduledAlarms().size());
        DBMainActivity main = openDashboard();
        tapTab(main, "Reminder");

        rows(main).get(0).findViewById(R.id.imgOverflow).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        DBCreateReminderActivity form = Robolectric.buildActivity(DBCreateReminderActivity.class, started.intent).setup().get();
        assertEquals("10050 km", ((EditText) form.findViewById(R.id.etMileage)).getText().toString());
        // The form keeps the reminder as saved: its checkpoint, and an empty date field since none
        // was set.
        assertEquals("", ((EditText) form.findViewById(R.id.etDate)).getText().toString());
        // The click turns the Tyres alarm off; saving must remove only that alarm and keep the Oil
        // change one at day 10.
        form.findViewById(R.id.switchAlarm).performClick();
        save(form);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestApp.run(100);

        assertRow(rows(main).get(0), "Tyres", "10050 km", "Due in 5 days", R.color.nevada, true);
        // With no date the schedule is the checkpoint alone, with nothing after it.
        assertEquals("10050 km", Screens.text(rows(main).get(0), R.id.tvReminderSchedule));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(day(10).getTime(), alarms.get(0).getTriggerAtMs());
    }

    @Test
    public void pickingAnotherCarInTheDrawerShowsItsReminders() {
        CarProfile civic = selectedCar(10000);
        CarProfile van = DBDataManager.getInstance().createCarProfile("Ford", "Transit", "2010", "Van", "Diesel", 2000, (short) 0, (short) 0, 5000);
        DBReminderManager.getInstance().createNewReminder("Oil change", null, day(3), false, civic);
        DBReminderManager.getInstance().createNewReminder("Sliding door", null, day(7), false, van);
        DBMainActivity main = openDashboard();
        tapTab(main, "Reminder");
        assertEquals("Oil change", Screens.text(rows(main).get(0), R.id.tvReminderTitle));

        ListView cars = (ListView) main.findViewById(R.id.listViewDrawer);
        // The drawer's order is not assumed; the van's row is found by comparing ids.
        int position = ((CarProfile) cars.getItemAtPosition(0)).getId().equals(van.getId()) ? 0 : 1;
        cars.performItemClick(cars.getChildAt(position), position, cars.getItemIdAtPosition(position));
        TestApp.run(100);
        // The popup's content view is the menu's ListView here, and the Select item is found by
        // its id.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.action_car_profile_select) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        TestApp.run(100);

        // After the switch the tab reloads for the van, showing its one reminder and not the
        // Civic's.
        assertEquals(van.getId(), DBDataManager.getInstance().getSelectedCarProfile().getId());
        assertEquals(1, rows(main).size());
        assertEquals("Sliding door", Screens.text(rows(main).get(0), R.id.tvReminderTitle));
    }

    // ---------------------------------------------------------------------------------------

    private static CarProfile selectedCar(long km) {
        // The car is created with the given km as its mileage and made the selected car, which the
        // dashboard opens on.
        CarProfile car = DBDataManager.getInstance().createCarProfile("Honda", "Civic", "2012", "My Civic", "Gasoline", 1800, (short) 0, (short) 0, km);
        DBDataManager.getInstance().setSelectedCarProfile(car);
        return car;
    }

    /** A finished trip of the car, some days ago. */
    private static void drove(CarProfile car, int daysAgo, int metres) {
        Trip trip = new Trip();
        trip.setCar(car);
        // Start and end an hour apart make the trip finished; the start is daysAgo days before
        // now.
        trip.setStartDateTime(new Date(System.currentTimeMillis() - daysAgo * DAY));
        trip.setEndDateTime(new Date(System.currentTimeMillis() - daysAgo * DAY + HOUR));
        trip.setTripMileage(metres);
        trip.save();
    }

    /** Local midnight of a day counted from today, as the calendar picker gives it. */
    private static Date day(int fromToday) {
        Calendar now = Calendar.getInstance();
        // Building from year, month and day drops the time of day; add then rolls over month and
        // year ends, so day(-1) on the first of a month is the last day of the month before.
        GregorianCalendar day = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        day.add(Calendar.DATE, fromToday);
        return day.getTime();
    }

    /** How a date shown by the reminder screens begins: the month and the day ("March 2"). */
    private static String dateStart(Date date) {
        // The month name comes from the default locale, so the prefix matches only if the screens
        // format in that locale too.
        return new SimpleDateFormat("MMMM d", Locale.getDefault()).format(date);
    }

    private static void assertNear(long expected, long actual) {
        // Ten minutes of slack covers the time between the app computing a date and the test
        // computing its own; the message prints both dates.
        assertTrue(new Date(actual) + " is not near " + new Date(expected), Math.abs(expected - actual) < 10 * 60 * 1000);
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The extra keeps the dashboard from starting the device list, which
     * DeviceListFromDashboardTest shows it does when the extra is false.
     */
    private static DBMainActivity openDashboard() {
        // as the splash screen opens it once the device has connected
        return open(new Intent(RuntimeEnvironment.getApplication(), DBMainActivity.class)
                .putExtra("do_not_show_bluetooth_list", true));
    }

    private static DBMainActivity open(Intent intent) {
        // setup takes the activity through its full start-up; the 500 run lets posted loading work
        // finish before views are read.
        DBMainActivity activity = Robolectric.buildActivity(DBMainActivity.class, intent).setup().get();
        TestApp.run(500);
        return activity;
    }

    private static void tapTab(DBMainActivity activity, String name) {
        ArrayList<View> tabs = new ArrayList<>();
        // Tabs are found by content description, and the name must hit exactly one of them.
        activity.findViewById(R.id.slidingTabLayout).findViewsWithText(tabs, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, tabs.size());
        tabs.get(0).performClick();
        TestApp.run(500);
    }

    private static List<View> rows(DBMainActivity activity) {
        // Only the laid-out children are collected, not the adapter's items, which is enough for
        // the few rows these tests make.
        ListView list = (ListView) activity.findViewById(R.id.lvReminders);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static void assertRow(View row, String note, String scheduleStart, String status, int statusColor, boolean approximately) {
        assertEquals(note, Screens.text(row, R.id.tvReminderTitle));
        // The schedule is checked by its start, since the date runs on past the month and day; the
        // full text is the failure message.
        assertTrue(Screens.text(row, R.id.tvReminderSchedule), Screens.text(row, R.id.tvReminderSchedule).startsWith(scheduleStart));
        TextView statusView = (TextView) row.findViewById(R.id.tvReminderStatus);
        assertEquals(note, status, statusView.getText().toString());
        assertEquals(note, ContextCompat.getColor(row.getContext(), statusColor), statusView.getCurrentTextColor());
        // isShown is false when the mark or any parent is not visible, so it checks what the user
        // sees.
        assertEquals(note, approximately, row.findViewById(R.id.tvReminderApproximately).isShown());
    }

    /**
     * The bar's track shows the band's colour at its top edge; its fill reaches the middle or not,
     * and a fill that does shades from its start to the middle.
     */
    private static void assertBar(View row, int trackColor, boolean filledPastMiddle) {
        View bar = row.findViewById(R.id.progressBar);
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        int track = ContextCompat.getColor(row.getContext(), trackColor);
        // The top-centre pixel has to be the track colour, compared as hex strings so a failure
        // shows readable values.
        assertEquals(Integer.toHexString(track), Integer.toHexString(bitmap.getPixel(bar.getWidth() / 2, 0)));
        int middle = bitmap.getPixel(bar.getWidth() / 2, bar.getHeight() / 2);
        assertEquals(filledPastMiddle, middle != track);
        // The second pixel sits at x equal to the bar's height, near the start: a fill past the
        // middle shades, so it differs there from the middle too; without fill both are track.
        assertEquals(filledPastMiddle, middle != bitmap.getPixel(bar.getHeight(), bar.getHeight() / 2));
    }

    private static void save(DBCreateReminderActivity form) {
        // Saving is the create menu item, used for new and edited reminders alike.
        shadowOf(form).clickMenuItem(R.id.action_create);
    }

    /** Types into the mileage field and presses the keyboard's done key. */
    private static void type(EditText field, String text) {
        field.setText(text);
        // The done key is what makes the field reformat its text, for example 0 into "- km".
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Opens the calendar picker from the date field, taps the day and then done. */
    private static void pickDate(DBCreateReminderActivity form, Date date) {
        form.findViewById(R.id.etDate).performClick();
        TestApp.run(100);
        // The picker is a fragment found by its "calendar" tag; the day is set on it directly,
        // then its done button is clicked.
        CalendarDatePickerDialog picker = (CalendarDatePickerDialog) form.getSupportFragmentManager().findFragmentByTag("calendar");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        picker.onDayOfMonthSelected(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(R.id.done).performClick();
        TestApp.run(100);
    }

    private static AlertDialog dialog(String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is read from appcompat's alertTitle view, so the helper also asserts which
        // dialog is showing.
        assertEquals(title, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestApp.run(100);
        // The dialog must close after the button, so the next save can show a fresh one.
        assertFalse(dialog.isShowing());
    }
}
