/*
 * Exercises the trip log tab of the dashboard and the trip export screen, using trips synced from
 * the connected dongle for the car linked in setUp. openTripLog builds the dashboard with the
 * do_not_show_bluetooth_list extra, taps the third tab and stores the activity and its list in
 * fields. The row, summary, filter and menu helpers all read those fields, so openTripLog must run
 * before any of them. Expected values are partly fixed numbers for known trips and partly derived
 * from the Trip table, which tripsNewestFirst and tripsInMonthOf query. The export tests set the
 * spinners, tap export, then read the share intent and the CSV it points to through the content
 * resolver.
 */
package io.zaltelor.zaltelor.features.triplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBTripTag;
import io.zaltelor.zaltelor.constant.DBUnitFuel;
import io.zaltelor.zaltelor.constant.DBUnitSystem;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.features.triplog.export_trips.DBTripLogsExportActivity;
import io.zaltelor.zaltelor.features.triplog.views.TripLogListItem;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.model.TripDetail;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.orm.Trip;
import io.zaltelor.zaltelor.testing.AppTestRunner;
import io.zaltelor.zaltelor.testing.Screens;
import io.zaltelor.zaltelor.testing.TestApp;
import io.zaltelor.zaltelor.utils.DBConversionUtils;

/**
 * The trip log tab and the trip export, from the dashboard the splash opens after connecting, with
 * the car linked to the dongle stand-in, whose default scenario drove trips over several days and
 * months (one trip a day, 0 to 75 days ago).
 */
@RunWith(AppTestRunner.class)
public class TripLogJobsTest {
    /**
     * Set for each test in setUp and cleared in tearDown, so the spinner behaviour does not leak
     * into other test classes.
     */
    private static final String REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection";
    /**
     * Reduces a date to its day, so a row's day and a trip's day can be compared as strings
     * regardless of the time.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The car linked in setUp; tests that change its units save it before openTripLog, so that the
     * rows and the summary are built with those units.
     */
    private CarProfile car;
    /**
     * Set by openTripLog and null until it runs; a second call replaces it with a new dashboard.
     */
    private DBMainActivity activity;
    /**
     * The trip list of the current dashboard, also replaced on each openTripLog.
     */
    private ListView list;

    @Before
    public void setUp() {
        // spinners select as on a device: the listener hears of a selection at the next layout
        System.setProperty(REAL_SPINNER_SELECTION, "true");
        TestApp.bondDongle();
        car = TestApp.connectAndLinkNewCar();
    }

    @After
    public void tearDown() {
        // Clears the system property again, so spinners outside this class keep their default
        // behaviour.
        System.clearProperty(REAL_SPINNER_SELECTION);
        // Touch mode is global instrumentation state, so it is reset here to keep later tests from
        // starting in it.
        setInTouchMode(false);
    }

    private static void setInTouchMode(boolean inTouchMode) {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(inTouchMode);
    }

    /** Starts the dashboard as the splash does after connecting and taps the trip log tab. */
    private void openTripLog() {
        // the user touches the screen, so the window is in touch mode (no row is selected)
        setInTouchMode(true);
        // Builds the same intent the splash sends after connecting, so no device list opens over
        // the dashboard.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DBMainActivity.class)
                .putExtra("do_not_show_bluetooth_list", true);
        activity = Robolectric.buildActivity(DBMainActivity.class, intent).setup().get();
        // The 500 ms runs let the dashboard and then the tab finish loading. The tab strip's first
        // child holds the tab views, and index 2 is the trip log.
        TestApp.run(500);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.slidingTabLayout)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        TestApp.run(500);
        list = (ListView) activity.findViewById(R.id.listView);
    }

    /** The trips the dongle synced, newest first. */
    private static List<Trip> tripsNewestFirst() {
        // Orders by the START_DATE_TIME column descending, so index 0 is the newest trip and the
        // last index the oldest.
        return Trip.find(Trip.class, null, null, null, "START_DATE_TIME DESC", null);
    }

    /** The shown row of the trip. */
    private View rowOf(Trip trip) {
        // Only the rendered child rows are searched, so the trip must be on screen. Each row's
        // options button carries its TripDetail as the tag, and the ids are compared with equals
        // because they are Long objects.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TripDetail) row.findViewById(R.id.triplog_list_item_options).getTag()).getId().equals(trip.getId())) {
                return row;
            }
        }
        throw new AssertionError("trip " + trip.getId() + " not shown");
    }

    private static String values(View row) {
        // Joins a row's values as "time, efficiency unit, usage unit, distance unit", for example
        // "26 min, 11 km/l, 1.3 litre, 14.3 km".
        return Screens.text(row, R.id.tvTotalTripTime) + ", " + Screens.text(row, R.id.tvFuelEff) + " " + Screens.text(row, R.id.tvFuelEffUnit) + ", "
                + Screens.text(row, R.id.tvFuelUsage) + " " + Screens.text(row, R.id.tvFuelUsageUnit) + ", " + Screens.text(row, R.id.tvDistance) + " " + Screens.text(row, R.id.tvDistanceUnit);
    }

    @Test
    public void tripLogListsTripsByDayNewestFirstAndLoadsFurtherDaysAtTheEnd() {
        openTripLog();
        List<Trip> trips = tripsNewestFirst();
        Trip newest = trips.get(0);
        SimpleDateFormat day = new SimpleDateFormat("EEEE d");
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a");

        assertEquals("Trip Log", Screens.text(activity.getWindow().getDecorView(), R.id.main_activity_title));
        View first = list.getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.rlDateHeader).getVisibility());
        // The first child is the newest day's first row, so it carries the date header with the
        // weekday and day of the month.
        assertEquals(day.format(newest.getStartDateTime()), Screens.text(first, R.id.tvHeaderDate));
        // Whether the newest trip falls on today depends on when the test runs, so the visibility
        // of the today icon is computed rather than fixed.
        boolean today = DBConversionUtils.sameDay(newest.getStartDateTime(), new Date());
        assertEquals(today ? View.VISIBLE : View.GONE, first.findViewById(R.id.ivHeaderToday).getVisibility());
        View row = rowOf(newest);
        assertEquals(time.format(newest.getStartDateTime()) + " - " + time.format(newest.getEndDateTime()), Screens.text(row, R.id.tvTripTime));
        // The fixed values of the newest trip in the default metric units: 14.3 km on 1.3 litres
        // gives 11 km/l.
        assertEquals("26 min, 11 km/l, 1.3 litre, 14.3 km", values(row));

        // scrolling to the end loads the older days, one day at a time
        int shown = 0;
        // Each pass selects the last row and runs 200 ms so the list can load one more day. For
        // example, a count of 5 selects row 4, the count grows, and the loop stops once a pass
        // leaves the count unchanged.
        while (list.getCount() > shown) {
            shown = list.getCount();
            list.setSelection(shown - 1);
            TestApp.run(200);
        }
        // Once nothing more loads, the list holds exactly as many rows as the Trip table.
        assertEquals(trips.size(), list.getCount());
        // days newest first, each under one header, its trips oldest first
        TripDetail before = null;
        for (int i = 0; i < list.getCount(); i++) {
            TripDetail trip = (TripDetail) list.getItemAtPosition(i);
            boolean newDay = before == null || !DBConversionUtils.sameDay(before.getStartDate(), trip.getStartDate());
            assertEquals(newDay, trip.isShowDateHeader());
            // Inside a day each trip starts after the row before it; the first row of a new day
            // starts before the previous row, which is the earlier day's last trip. Together the
            // days run newest first and the trips of each day oldest first.
            assertTrue(before == null || (newDay ? trip.getStartDate().before(before.getStartDate()) : trip.getStartDate().after(before.getStartDate())));
            before = trip;
        }
        Trip oldest = trips.get(trips.size() - 1);
        // The oldest trip is the only one on its day, so its own row carries the date header.
        assertEquals(day.format(oldest.getStartDateTime()), Screens.text(rowOf(oldest), R.id.tvHeaderDate));
        assertEquals("42 min, 10.9 km/l, 2.9 litre, 31.5 km", values(rowOf(oldest)));
    }

    private static String month(Date date) {
        // Full month name in the default locale, matching the labels around the month buttons.
        return new SimpleDateFormat("MMMM").format(date);
    }

    private static Date firstOfMonth(Date date, int monthsLater) {
        // Returns midnight on the first of the month, shifted by monthsLater. For example, a date
        // in March with -1 gives 1 February and with 0 gives 1 March. The calendar rolls over the
        // year, so December with 1 gives January of the next year.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar first = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
        first.add(Calendar.MONTH, monthsLater);
        return first.getTime();
    }

    /** The newest trip that starts before the date. */
    private static Trip newestBefore(List<Trip> trips, Date date) {
        // This relies on the list being sorted newest first, so the first match is the newest trip
        // before the date. It returns null when no trip is that old.
        for (Trip trip : trips) {
            if (trip.getStartDateTime().before(date)) {
                return trip;
            }
        }
        return null;
    }

    /** The day of the first visible row (a day's trips are listed oldest first). */
    private String firstVisibleDay() {
        // Within a day the rows run oldest first, so the first visible row is that day's earliest
        // trip; only the day is compared.
        return DAY.format(((TripDetail) list.getItemAtPosition(list.getFirstVisiblePosition())).getStartDate());
    }

    @Test
    public void monthButtonsScrollToTheTripsOfTheMonthBeforeAndAfter() {
        openTripLog();
        List<Trip> trips = tripsNewestFirst();
        Date newest = trips.get(0).getStartDateTime();
        assertEquals(month(newest), Screens.text(list.getRootView(), R.id.tvThisMonthString));
        assertEquals(month(firstOfMonth(newest, -1)), Screens.text(list.getRootView(), R.id.tvLastMonthString));
        // The next-month label stays empty when the newest trip falls in the current month, since
        // there is no later month to go to.
        String next = DBConversionUtils.sameMonth(newest, new Date()) ? "" : month(firstOfMonth(newest, 1));
        assertEquals(next, Screens.text(list.getRootView(), R.id.tvNextMonthString));

        // the newest trip of the month before comes to the top, and the labels follow it
        activity.findViewById(R.id.btnDateLeft).performClick();
        TestApp.run(2000);
        // The first of the newest trip's own month is the cut-off, so this finds the newest trip
        // of any earlier month, and the list must have scrolled to its day.
        Trip before = newestBefore(trips, firstOfMonth(newest, 0));
        assertEquals(DAY.format(before.getStartDateTime()), firstVisibleDay());
        assertEquals(month(before.getStartDateTime()), Screens.text(list.getRootView(), R.id.tvThisMonthString));
        assertEquals(month(newest), Screens.text(list.getRootView(), R.id.tvNextMonthString));

        // and back with the next month's label
        activity.findViewById(R.id.tvNextMonthString).performClick();
        TestApp.run(2000);
        // Two months after the month of the earlier trip: for a trip in February this is 1 April,
        // which gives the newest trip of March. The label check below expects that to be the
        // newest trip's month again.
        assertEquals(DAY.format(newestBefore(trips, firstOfMonth(before.getStartDateTime(), 2)).getStartDateTime()), firstVisibleDay());
        assertEquals(month(newest), Screens.text(list.getRootView(), R.id.tvThisMonthString));
    }

    /** The summary page that shows the time description, as a "title: number unit" line per value. */
    private List<String> summaryPage(String description) {
        // Pages are matched by their description text, not by index, so only pages the pager has
        // already created can be found. An unknown description fails with an AssertionError.
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vp_triplog_summary);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (description.equals(Screens.text(page, R.id.tv_time_description))) {
                List<String> values = new ArrayList<>();
                // The main value comes first, then the four cells in the order top left, bottom
                // left, top right, bottom right, giving five lines per page.
                values.add(Screens.text(page, R.id.tv_main_title) + ": " + Screens.text(page, R.id.tv_main_number) + " " + Screens.text(page, R.id.tv_main_unit));
                for (int cell : new int[]{R.id.top_left_cell, R.id.bottom_left_cell, R.id.top_right_cell, R.id.bottom_right_cell}) {
                    View view = page.findViewById(cell);
                    values.add(Screens.text(view, R.id.tvCellTitle) + ": " + Screens.text(view, R.id.tvCellNumber) + " " + Screens.text(view, R.id.tvCellUnit));
                }
                return values;
            }
        }
        throw new AssertionError("no page " + description);
    }

    @Test
    public void summaryPagerShowsTodayTheLast7And30Days() {
        openTripLog();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_triplog_summary);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.summaryScrollSection).getVisibility());
        assertEquals(0, pager.getCurrentItem());
        // Today's page has fixed values only when the newest trip falls on the run date, so both
        // cases are covered.
        boolean droveToday = DBConversionUtils.sameDay(tripsNewestFirst().get(0).getStartDateTime(), new Date());
        List<String> today = summaryPage("Today");
        if (droveToday) {
            assertEquals(Arrays.asList("Fuel efficiency: 11 km/l", "Fuel usage: 1.3 litre", "Distance: 14.3 km",
                    "Trip time: 26 min", "Idle time: 0 min"), today);
        } else {
            // With no trip today, the efficiency line at index 0 is left out, and only usage,
            // distance, trip time and idle time are required to be zero.
            assertEquals(Arrays.asList("Fuel usage: 0 litre", "Distance: 0 km", "Trip time: 0 min", "Idle time: 0 min"), today.subList(1, 5));
        }

        // the user swipes to the next pages; the trip on day 1 idled for 7 minutes
        pager.setCurrentItem(1);
        TestApp.run(1000);
        // Trip time is shown as hours:minutes once it passes an hour, for example "2:13 h".
        assertEquals(Arrays.asList("Fuel efficiency: 11.7 km/l", "Fuel usage: 7.7 litre", "Distance: 90.1 km",
                "Trip time: 2:13 h", "Idle time: 7 min"), summaryPage("Last 7 days"));
        pager.setCurrentItem(2);
        TestApp.run(1000);
        assertEquals(Arrays.asList("Fuel efficiency: 11.5 km/l", "Fuel usage: 9.8 litre", "Distance: 113 km",
                "Trip time: 2:56 h", "Idle time: 7 min"), summaryPage("Last 30 days"));
    }

    @Test
    public void summaryGivesTheEfficiencyInTheCarsFuelUnitAndNoneForACarNotDrivenYet() {
        // The fuel unit is saved before openTripLog, so the summary is built in litres per 100 km.
        car.setUnitFuel(DBUnitFuel.L100KM);
        car.save();
        openTripLog();
        ((ViewPager) activity.findViewById(R.id.vp_triplog_summary)).setCurrentItem(1);
        TestApp.run(1000);
        // 7.7 litres over 90.1 km
        assertEquals("Fuel efficiency: 8.5 l/100 km", summaryPage("Last 7 days").get(0));

        // A new car profile with no trips is selected. openTripLog then builds a fresh dashboard
        // for it, giving an empty list and a summary of all zeros.
        CarProfile van = DBDataManager.getInstance().createCarProfile("Ford", "Transit", "2010", "Van", "Diesel", 2000, (short) 0, (short) 0, 5000);
        DBDataManager.getInstance().setSelectedCarProfile(van);
        openTripLog();
        assertEquals(0, list.getCount());
        assertEquals(Arrays.asList("Fuel efficiency: 0 km/l", "Fuel usage: 0 litre", "Distance: 0 km",
                "Trip time: 0 min", "Idle time: 0 min"), summaryPage("Today"));
    }

    private Toolbar toolbar() {
        return (Toolbar) activity.findViewById(R.id.main_activity_toolbar);
    }

    private int filterIcon() {
        // Returns the drawable resource the filter icon was created from, so the icon can be
        // compared with the R.drawable ids.
        return shadowOf(toolbar().getMenu().findItem(R.id.action_filter_trips).getIcon()).getCreatedFromResId();
    }

    private List<Long> shownTripIds() {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((TripDetail) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    private void chooseFilter(int row) {
        // Opens the filter panel through the toolbar menu, taps one of its rows and checks that
        // the panel is shown before the tap and hidden after it.
        toolbar().getMenu().performIdentifierAction(R.id.action_filter_trips, 0);
        TestApp.run(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_filter_trips_bg).getVisibility());
        activity.findViewById(row).performClick();
        TestApp.run(100);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_filter_trips_bg).getVisibility());
    }

    @Test
    public void filterFromTheToolbarShowsTheTripsOfATagAndItsIcon() {
        List<Trip> trips = tripsNewestFirst();
        // The two newest trips are tagged before the trip log opens, so the list loads with those
        // tags already stored.
        Long business = trips.get(0).getId();
        Long personal = trips.get(1).getId();
        DBDataManager.getInstance().tagTrip(business, DBTripTag.BUSINESS);
        DBDataManager.getInstance().tagTrip(personal, DBTripTag.PERSONAL);
        openTripLog();
        List<Long> all = shownTripIds();
        assertTrue(all.size() > 2);
        assertEquals(R.drawable.icon_filter_all, filterIcon());

        chooseFilter(R.id.ll_filter_business);
        // The filtered list may not be ready at once, so the test waits up to 5000 ms for exactly
        // the single business trip.
        TestApp.runUntil(() -> list.getCount() == 1, 5000);
        assertEquals(Arrays.asList(business), shownTripIds());
        assertEquals(R.drawable.icon_filter_business, filterIcon());

        chooseFilter(R.id.ll_filter_personal);
        TestApp.runUntil(() -> shownTripIds().equals(Arrays.asList(personal)), 5000);
        assertEquals(R.drawable.icon_filter_personal, filterIcon());

        // all the loaded days again, newest first (the filtered list may have loaded more days)
        chooseFilter(R.id.ll_filter_show_all);
        // Going back to all trips may show more days than before, because the filtered list may
        // have loaded further, so the check uses at least the earlier count.
        TestApp.runUntil(() -> list.getCount() >= all.size(), 5000);
        List<Long> newestFirst = new ArrayList<>();
        for (Trip trip : trips) {
            newestFirst.add(trip.getId());
        }
        // Whatever number of days is loaded, the list must be a leading slice of all trip ids in
        // newest-first order.
        assertEquals(newestFirst.subList(0, list.getCount()), shownTripIds());
        assertEquals(R.drawable.icon_filter_all, filterIcon());
    }

    /** Opens the menu of the row and picks the item; returns the titles the menu offered. */
    private List<String> tagFromRowMenu(int position, String pick) {
        // Child views are numbered from the first visible position, so the list position is
        // converted into a child index.
        TripLogListItem row = (TripLogListItem) list.getChildAt(position - list.getFirstVisiblePosition());
        row.findViewById(R.id.triplog_list_item_options).performClick();
        TestApp.run(100);
        // The row's options menu appears as a popup window, which the application shadow reports
        // as the latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView menu = Screens.findListView(popup.getContentView());
        List<String> titles = new ArrayList<>();
        int picked = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Records every title the menu offers and remembers the index of the one to pick,
            // which is then clicked through the menu's list.
            titles.add(String.valueOf(((MenuItem) menu.getAdapter().getItem(i)).getTitle()));
            if (titles.get(i).equals(pick)) {
                picked = i;
            }
        }
        menu.performItemClick(null, picked, 0);
        TestApp.run(100);
        return titles;
    }

    private int rowIcon(int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return shadowOf(((ImageView) row.findViewById(R.id.imgTripIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tagATripFromItsRowMenu() {
        openTripLog();
        Long id = ((TripDetail) list.getItemAtPosition(0)).getId();
        assertEquals(R.drawable.triplog_icon_trip_v2, rowIcon(0));

        // The menu depends on the current tag: an untagged trip offers business and personal, a
        // business trip offers personal and removal, and a personal trip offers business and
        // removal.
        assertEquals(Arrays.asList("Tag as business", "Tag as personal"), tagFromRowMenu(0, "Tag as business"));
        assertEquals(R.drawable.icon_business_trip, rowIcon(0));
        // Each tag is checked both in the row icon and in the stored Trip row, which is read fresh
        // by its id.
        assertEquals(DBTripTag.BUSINESS, (int) Trip.findById(Trip.class, id).getTripTag());

        assertEquals(Arrays.asList("Tag as personal", "Remove tag"), tagFromRowMenu(0, "Tag as personal"));
        assertEquals(R.drawable.icon_personal_trip, rowIcon(0));
        assertEquals(DBTripTag.PERSONAL, (int) Trip.findById(Trip.class, id).getTripTag());

        assertEquals(Arrays.asList("Tag as business", "Remove tag"), tagFromRowMenu(0, "Remove tag"));
        assertEquals(R.drawable.triplog_icon_trip_v2, rowIcon(0));
        assertEquals(DBTripTag.UNKNOWN, (int) Trip.findById(Trip.class, id).getTripTag());
    }

    /**
     * Short month names used in the export button text, the share subject, the file name and the
     * dialog title.
     */
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /** Taps Export in the toolbar and starts the screen the app asks for. */
    private DBTripLogsExportActivity openExport() {
        // The export menu action starts the export screen. The test builds that screen from the
        // started intent, so it gets the same extras.
        toolbar().getMenu().performIdentifierAction(R.id.action_export_trips, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DBTripLogsExportActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DBTripLogsExportActivity.class, started).setup().get();
    }

    /** Picks the month of the date (and the tag) in the spinners and taps the export button. */
    private static void export(DBTripLogsExportActivity export, Date month, String tag) {
        // The year spinner holds the years as strings and is matched by text. The month spinner is
        // indexed from January at 0, like Calendar.MONTH, and the tag is matched by its label.
        Calendar cal = Calendar.getInstance();
        cal.setTime(month);
        Spinner years = (Spinner) export.findViewById(R.id.triplog_export_year_spinner);
        for (int i = 0; i < years.getCount(); i++) {
            if (years.getItemAtPosition(i).equals("" + cal.get(Calendar.YEAR))) {
                years.setSelection(i);
            }
        }
        ((Spinner) export.findViewById(R.id.triplog_export_month_spinner)).setSelection(cal.get(Calendar.MONTH));
        Spinner tags = (Spinner) export.findViewById(R.id.triplog_export_tagtype_spinner);
        for (int i = 0; i < tags.getCount(); i++) {
            if (tags.getItemAtPosition(i).equals(tag)) {
                tags.setSelection(i);
            }
        }
        // With real spinner selection, listeners learn of a selection only at the next layout, so
        // the clock runs before the export tap.
        TestApp.run(100);
        export.findViewById(R.id.triplog_export_button).performClick();
        TestApp.run(100);
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the stream, including one opened through the content resolver,
        // after reading all of it as UTF-8.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The trips that start in the month of the date, oldest first. */
    private static List<Trip> tripsInMonthOf(Date date) {
        List<Trip> inMonth = new ArrayList<>();
        // Sorted ascending by start, so the trips kept for the month come out oldest first.
        for (Trip trip : Trip.find(Trip.class, null, null, null, "START_DATE_TIME", null)) {
            if (DBConversionUtils.sameMonth(trip.getStartDateTime(), date)) {
                inMonth.add(trip);
            }
        }
        return inMonth;
    }

    /** The expected CSV line of a trip, as the heading line orders it. */
    private static String csvLine(String tag, Trip trip, String distance, String fuel) {
        // Dates use a two-digit year, 24-hour time and the time zone, in the field order of the
        // heading line: tag, start, end, distance, fuel.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yy HH:mm zzz");
        return tag + ", " + format.format(trip.getStartDateTime()) + ", " + format.format(trip.getEndDateTime()) + ", " + distance + ", " + fuel;
    }

    @Test
    public void exportAMonthSharesItsCsvAndAnEmptyMonthShowsTheDialog() throws IOException {
        Screens.installMailApp();
        openTripLog();
        DBTripLogsExportActivity export = openExport();
        // the month of the trip 20 days ago (17.4 km, 1.5 l)
        Trip trip = tripsNewestFirst().get(5);
        Calendar cal = Calendar.getInstance();
        cal.setTime(trip.getStartDateTime());
        // Calendar.MONTH is zero-based, so it indexes MONTHS directly; for example, 2 gives "Mar",
        // followed by the year.
        String month = MONTHS[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR);
        export(export, trip.getStartDateTime(), "All");
        assertEquals("Export All trips in " + month, ((Button) export.findViewById(R.id.triplog_export_button)).getText().toString());
        Intent share = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Trip log " + month, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Attached are my trips of " + month + ".", share.getStringExtra(Intent.EXTRA_TEXT));
        // The file name replaces the space in the month label with an underscore, and the content
        // URI ends in that file name.
        String fileName = "Trips_" + month.replace(' ', '_') + ".csv";
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://io.zaltelor.zaltelor.fileprovider/" + fileName, uri.toString());
        String csv = read(new FileInputStream(new File(export.getCacheDir(), fileName)));
        List<String> lines = Arrays.asList(csv.split("\n"));
        assertEquals("Tag, Start, End, Distance (km), Fuel used (litre)", lines.get(0));
        // The file holds one heading line plus one line per trip that starts in that month.
        assertEquals(1 + tripsInMonthOf(trip.getStartDateTime()).size(), lines.size());
        assertTrue(lines.toString(), lines.contains(csvLine("-", trip, "17.40", "1.50")));
        // the mail app reads the attachment through the content URI
        assertEquals(csv, read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)));

        // the first month of the year list without trips
        Calendar empty = Calendar.getInstance();
        // Starts from January of the year of the trip at index 9 and steps month by month until it
        // finds a month without trips. That month must be one the year spinner lists.
        empty.setTime(tripsNewestFirst().get(9).getStartDateTime());
        empty.set(Calendar.MONTH, Calendar.JANUARY);
        while (!tripsInMonthOf(empty.getTime()).isEmpty()) {
            empty.add(Calendar.MONTH, 1);
        }
        export(export, empty.getTime(), "All");
        // An empty month starts no share and shows a dialog instead.
        assertNull(shadowOf(export).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No trips in " + MONTHS[empty.get(Calendar.MONTH)] + " " + empty.get(Calendar.YEAR),
                Screens.text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle).replaceAll("\\s+", " "));
        assertEquals("There are no trips to export for this month. Choose another month or tag.",
                Screens.text(dialog.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void exportOfATagHoldsTheTripsOfThatTagOnly() throws IOException {
        Screens.installMailApp();
        Trip personal = tripsNewestFirst().get(5);
        List<Trip> inMonth = tripsInMonthOf(personal.getStartDateTime());
        // Another trip of the same month gets the business tag, so a tag filter can be told apart
        // from a month filter.
        Trip business = inMonth.get(0).getId().equals(personal.getId()) ? inMonth.get(1) : inMonth.get(0);
        DBDataManager.getInstance().tagTrip(personal.getId(), DBTripTag.PERSONAL);
        DBDataManager.getInstance().tagTrip(business.getId(), DBTripTag.BUSINESS);
        openTripLog();
        DBTripLogsExportActivity export = openExport();

        export(export, personal.getStartDateTime(), "Personal");
        Intent share = shadowOf(export).getNextStartedActivity();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Attached are my Personal trips of "));
        String[] lines = read(RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))).split("\n");
        // The heading plus exactly one line: the only personal trip of the month.
        assertEquals(2, lines.length);
        assertEquals(csvLine("Personal", personal, "17.40", "1.50"), lines[1]);

        export(export, personal.getStartDateTime(), "Business");
        share = shadowOf(export).getNextStartedActivity();
        // The exported file name begins with the tag, for example "BusinessTrips_", in place of
        // the plain "Trips_" prefix.
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment().startsWith("BusinessTrips_"));
        lines = read(RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[1], lines[1].startsWith("Business, "));
    }

    @Test
    public void carInMilesAndUsGallonsListsAndExportsInThoseUnits() throws IOException {
        Screens.installMailApp();
        car.setUnitSystem(DBUnitSystem.US);
        car.setUnitFuel(DBUnitFuel.USGallon);
        // The units are saved before openTripLog, so both the rows and the CSV use miles and US
        // gallons.
        car.save();
        openTripLog();
        List<Trip> trips = tripsNewestFirst();
        // The newest trip converted: 14.3 km is 8.9 miles, 1.3 litres is 0.3 gal, and 11 km/l is
        // 25.9 mpg.
        assertEquals("26 min, 25.9 mpg, 0.3 gal, 8.9 miles", values(rowOf(trips.get(0))));

        Trip trip = trips.get(5);
        DBTripLogsExportActivity export = openExport();
        export(export, trip.getStartDateTime(), "All");
        Uri uri = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        List<String> lines = Arrays.asList(read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)).split("\n"));
        assertEquals("Tag, Start, End, Distance (miles), Fuel used (US gal)", lines.get(0));
        // The trip from 20 days ago converted: 17.40 km is 10.81 miles and 1.50 litres is 0.40 US
        // gal.
        assertTrue(lines.toString(), lines.contains(csvLine("-", trip, "10.81", "0.40")));
    }
}
