/*
 * Exercises the engine snapshot tab on a dashboard whose car is linked to a bonded dongle. Both
 * tests reach the tab through openEngineSnapshotTab and fire the reload item of the options menu.
 * The first test treats the item's return to enabled as the end of the request, then reads the
 * list rows and window texts for the PID values and the success message. The second bonds a
 * recent-trip scenario and expects only a wait message, an item that stays enabled and no stored
 * PIDsStat rows.
 */
package io.zaltelor.zaltelor.features.engine_snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.List;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.orm.PIDsStat;
import io.zaltelor.zaltelor.testing.AppTestRunner;
import io.zaltelor.zaltelor.testing.Screens;
import io.zaltelor.zaltelor.testing.TestApp;

/** The engine snapshot tab of the dashboard, with a linked car. */
@RunWith(AppTestRunner.class)
public class EngineSnapshotJobsTest {
    /**
     * Relative path, resolved against the working directory of the test run, so the tests have to
     * run from the module root.
     */
    private static final File RECENT_TRIP = new File("src/test/resources/scenarios/overheat_recent_trip.json");

    @Test
    public void reloadRequestsThePidsAndTheListShowsTheirValues() {
        TestApp.bondDongle();
        TestApp.connectAndLinkNewCar();
        DBMainActivity activity = openEngineSnapshotTab();
        ListView list = (ListView) activity.findViewById(R.id.engine_snapshot_listview);
        assertEquals(1, list.getAdapter().getCount());
        // Before any reload the single row joins to this text, the dash standing for no check yet.
        assertEquals("Last checked -", String.join(" ", Screens.rowTexts(list)));

        Menu menu = shadowOf(activity).getOptionsMenu();
        MenuItem reload = menu.findItem(R.id.action_reload_engine_snapshot);
        assertTrue(reload.isEnabled());
        assertTrue(Screens.same(reload.getIcon(), R.drawable.icon_refresh_blue));
        menu.performIdentifierAction(R.id.action_reload_engine_snapshot, 0);
        // The item turns off at once when the request starts; waiting for it to turn on again,
        // with a limit of 20000, is how the test knows the values have arrived.
        assertFalse(reload.isEnabled());
        TestApp.runUntil(reload::isEnabled, 20000);

        List<String> rows = Screens.rowTexts(list);
        assertTrue(rows.toString(), rows.contains("Engine Coolant Temperature"));
        assertTrue(rows.toString(), rows.contains("83 °C"));
        assertTrue(rows.toString(), rows.contains("Engine RPM"));
        assertTrue(rows.toString(), rows.contains("850 rpm"));
        // A row still reading a lone dash would mean a PID went without a value.
        assertFalse(rows.toString(), rows.contains("-"));
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("Tadaa!\nEngine Snapshot updated!"));
    }

    @Test
    public void reloadTooSoonAfterTheTripStartOnlySaysToWait() {
        TestApp.bondDongle(RECENT_TRIP);
        TestApp.connectAndLinkNewCar();
        DBMainActivity activity = openEngineSnapshotTab();

        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.action_reload_engine_snapshot, 0);
        TestApp.run(500);
        assertTrue(Screens.texts(activity.getWindow().getDecorView())
                .contains("Please wait 5 minutes after starting your engine before using Engine Snapshot."));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_reload_engine_snapshot).isEnabled());
        // The longer run gives any late request time to store values, so a zero count shows
        // nothing was stored.
        TestApp.run(5000);
        assertEquals(0, PIDsStat.count(PIDsStat.class, null, null));
    }

    private static DBMainActivity openEngineSnapshotTab() {
        DBMainActivity activity = Screens.startDashboard().get();
        // The tab strip's views sit in the first child of slidingTabLayout; index 3 is the tab
        // titled Engine Snapshot in MainPageJobsTest, and the short run lets the page switch
        // settle.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.slidingTabLayout)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        TestApp.run(100);
        return activity;
    }
}
