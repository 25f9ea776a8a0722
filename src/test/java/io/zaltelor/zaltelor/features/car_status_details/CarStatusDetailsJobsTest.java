/*
 * Robolectric tests of the car status details pages. Each test bonds and links a car, sometimes
 * runs a DTC check or edits stored DTC rows, then taps a group icon on a freshly started dashboard
 * and starts the intent that tap produced. The helpers reach a page's ListView through the
 * fragment the view pager keeps under a tag built from the pager id and page index, and read rows
 * by asking the adapter to build each row view. The tests use page 1 for powertrain, 2 for
 * electronic, 3 for emission and 4 for PIDs.
 */
package io.zaltelor.zaltelor.features.car_status_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBFW104Handler;
import io.zaltelor.zaltelor.orm.CarDTCs;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.orm.PIDsStat;
import io.zaltelor.zaltelor.testing.AppTestRunner;
import io.zaltelor.zaltelor.testing.Screens;
import io.zaltelor.zaltelor.testing.TestApp;
import io.zaltelor.zaltelor.views.CircleCardView;

/** The car status details pages, opened from the dashboard of a linked car. */
@RunWith(AppTestRunner.class)
public class CarStatusDetailsJobsTest {
    /**
     * Same scenario file as the overheat one on the status tab; here it gives a trip that started
     * too recently for a PIDs snapshot.
     */
    private static final File RECENT_TRIP = new File("src/test/resources/scenarios/overheat_recent_trip.json");

    @Test
    public void groupPagesListTheirDtcsAndAlarmsAndThePidsPageRefreshes() {
        TestApp.bondDongle();
        CarProfile car = TestApp.connectAndLinkNewCar();
        Screens.waitForBatteryAlarm(car);
        // The DTC check must finish, seen as the stored profile becoming able to read DTCs, before
        // the details page is opened.
        assertTrue(DBFW104Handler.getInstance().refreshDtc());
        TestApp.runUntil(() -> DBDataManager.getInstance().getCarProfileById(car.getId()).isAbleToReadDTCs(), 20000);
        DBCarStatusDetailsActivity activity = openDetailsFromTheDashboardIcon(R.id.db_status_icon_electronic);

        // Row 0 of the electronic page is its group header. The battery alarm rows sit alongside
        // the B0001 and U0100 DTC rows, while C0035 must not appear here, and known codes carry no
        // report button.
        List<String> electronic = rows(activity, 2);
        assertEquals("Electronic", electronic.get(0));
        assertTrue(electronic.toString(), electronic.contains("Low Battery Voltage"));
        assertTrue(electronic.toString(), electronic.stream().anyMatch(t -> t.contains("The battery voltage is only 11.6V!!")));
        assertTrue(electronic.toString(), electronic.stream().anyMatch(t -> t.startsWith("Check your battery.")));
        assertTrue(electronic.toString(), electronic.contains("B0001"));
        assertTrue(electronic.toString(), electronic.contains("Driver Frontal Stage 1 Deployment Control"));
        assertTrue(electronic.toString(), electronic.contains("U0100"));
        assertTrue(electronic.toString(), electronic.stream().anyMatch(t -> t.startsWith("Other control modules can no longer talk")));
        assertFalse(electronic.toString(), electronic.contains("C0035"));
        assertFalse(electronic.toString(), electronic.contains("Send us a report"));
        // The electronic tab's label takes the red colour, matching the red entry the status tab
        // sends for this group.
        assertEquals(Screens.color(R.color.red), tab(activity, 2).getCurrentTextColor());

        tab(activity, 1).performClick();
        TestApp.run(100);
        ListView powertrain = list(activity, 1);
        // P1F3C has no description, so its row offers a report instead of advice: no "What to do"
        // heading, but a button that opens a mail chooser.
        View unidentified = rowWith(powertrain, "P1F3C");
        assertTrue(Screens.texts(unidentified).contains("Unidentified Problem"));
        assertTrue(Screens.texts(unidentified).contains("Send us a report"));
        assertFalse(Screens.texts(unidentified).contains("What to do"));
        unidentified.findViewById(R.id.btnSendUsReport).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent in EXTRA_INTENT; the mail's text names the linked
        // car's model, engine and capacity along with the code.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@autopal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String message = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.contains("My car Civic , Gasoline 1800cc shows the problem code P1F3C."));

        tab(activity, 4).performClick();
        TestApp.run(100);
        // Before any refresh the PIDs list holds only its header row, checked for its title and
        // icon.
        assertEquals(1, list(activity, 4).getAdapter().getCount());
        View header = list(activity, 4).getAdapter().getView(0, null, list(activity, 4));
        assertEquals("PIDs", ((TextView) header.findViewById(R.id.tvHeader)).getText().toString());
        CircleCardView circle = (CircleCardView) header.findViewById(R.id.ccvHeader);
        assertTrue(Screens.shows((android.widget.ImageView) circle.findViewById(R.id.imgIcon), R.drawable.icon_pids));

        View refresh = activity.findViewById(R.id.btRefresh);
        assertTrue(refresh.isEnabled());
        // The button stays disabled while the snapshot runs, so waiting for it to be enabled again
        // tells the test the refreshed values are in.
        refresh.performClick();
        assertFalse(refresh.isEnabled());
        TestApp.runUntil(refresh::isEnabled, 20000);
        List<String> pids = rows(activity, 4);
        assertTrue(pids.toString(), pids.contains("Engine Coolant Temperature"));
        assertTrue(pids.toString(), pids.contains("83 °C"));
        assertTrue(pids.toString(), pids.contains("850 rpm"));
    }

    @Test
    public void pidsRefreshTooSoonAfterTheTripStartOnlySaysToWait() {
        TestApp.bondDongle(RECENT_TRIP);
        TestApp.connectAndLinkNewCar();
        DBCarStatusDetailsActivity activity = openDetailsFromTheDashboardIcon(R.id.db_status_icon_electronic);
        tab(activity, 4).performClick();
        TestApp.run(100);

        activity.findViewById(R.id.btRefresh).performClick();
        // The wait message shows within 500 ms. The further 5000 ms run checks that no snapshot is
        // stored afterwards, so PIDsStat stays empty.
        TestApp.run(500);
        assertTrue(Screens.texts(activity.getWindow().getDecorView())
                .contains("Please wait 5 minutes after starting your engine before using Engine Snapshot."));
        TestApp.run(5000);
        assertEquals(0, PIDsStat.count(PIDsStat.class, null, null));
    }

    @Test
    public void pidsRefreshIsOnForTheConnectedCarWhateverItsIdAndOffForAnother() {
        TestApp.bondDongle();
        // earlier profiles push the new car's id past the small numbers that Java shares as one Long
        List<CarProfile> earlier = new ArrayList<>();
        for (int i = 0; i < 130; i++) {
            earlier.add(DBDataManager.getInstance().createCarProfile("Car " + i, "Honda", "Gasoline", 1300, (short) 0, 5000));
        }
        CarProfile car = TestApp.connectAndLinkNewCar();
        // Ids above 127 fall outside that shared range, so an enabled button shows the connected
        // car is matched by the value of its id.
        assertTrue(car.getId() > 127);
        DBCarStatusDetailsActivity connected = openDetailsFromTheDashboardIcon(R.id.db_status_icon_electronic);
        tab(connected, 4).performClick();
        TestApp.run(100);
        assertTrue(connected.findViewById(R.id.btRefresh).isEnabled());

        // Selecting one of the earlier, unconnected profiles and opening the details again must
        // leave refresh disabled.
        DBDataManager.getInstance().setSelectedCarProfile(earlier.get(0));
        DBCarStatusDetailsActivity other = openDetailsFromTheDashboardIcon(R.id.db_status_icon_electronic);
        tab(other, 4).performClick();
        TestApp.run(100);
        assertFalse(other.findViewById(R.id.btRefresh).isEnabled());
    }

    @Test
    public void aRecycledDtcRowShowsOnlyItsOwnAdvice() {
        TestApp.bondDongle();
        CarProfile car = TestApp.connectAndLinkNewCar();
        assertTrue(DBFW104Handler.getInstance().refreshDtc());
        TestApp.runUntil(() -> DBDataManager.getInstance().getCarProfileById(car.getId()).isAbleToReadDTCs(), 20000);
        // the emission page lists P0133 and P0420: one gets every advice text, the other none
        CarDTCs full = CarDTCs.find(CarDTCs.class, "code = ?", "P0133").get(0);
        // P0133 gets an extra text so that all its advice fields are set; P0420 then has every
        // advice field emptied.
        full.setEtc("Have the sensor replaced.");
        full.save();
        CarDTCs bare = CarDTCs.find(CarDTCs.class, "code = ?", "P0420").get(0);
        bare.setSelfAction("");
        bare.setCauses("");
        bare.setEffect("");
        bare.setEtc("");
        bare.save();
        DBCarStatusDetailsActivity activity = openDetailsFromTheDashboardIcon(R.id.db_status_icon_emission);
        ListView emission = list(activity, 3);
        int fullRow = position(emission, "P0133");

        // The P0133 row is built fresh, then handed back as the convertView for P0420, as a
        // scrolling list would reuse it. The reused row must drop every advice text and the
        // heading of P0133.
        View row = emission.getAdapter().getView(fullRow, null, emission);
        row = emission.getAdapter().getView(position(emission, "P0420"), row, emission);
        List<String> bareTexts = Screens.texts(row);
        assertTrue(bareTexts.toString(), bareTexts.contains("P0420"));
        for (String advice : new String[]{"What to do", full.getSelfAction(), full.getCauses(), full.getEffect(), full.getEtc(), full.getProblem()}) {
            assertFalse(bareTexts.toString(), bareTexts.contains(advice));
        }
        // Reusing that row for P0133 again must bring back all the advice, so hiding is undone as
        // well as applied.
        row = emission.getAdapter().getView(fullRow, row, emission);
        List<String> fullTexts = Screens.texts(row);
        for (String advice : new String[]{"What to do", full.getSelfAction(), full.getCauses(), full.getEffect(), full.getEtc(), full.getProblem()}) {
            assertTrue(fullTexts.toString(), fullTexts.contains(advice));
        }
    }

    /** Starts the dashboard, taps the group icon and starts the details page that it asks for. */
    private static DBCarStatusDetailsActivity openDetailsFromTheDashboardIcon(int iconId) {
        DBMainActivity dashboard = Screens.startDashboard().get();
        dashboard.findViewById(iconId).performClick();
        return Screens.<DBCarStatusDetailsActivity>start(shadowOf(dashboard).getNextStartedActivity()).get();
    }

    private static TextView tab(DBCarStatusDetailsActivity activity, int page) {
        // Tabs are the children of the tab strip, indexed by page.
        return (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.car_status_details_tabs)).getChildAt(page);
    }

    private static ListView list(DBCarStatusDetailsActivity activity, int page) {
        // The tag follows FragmentPagerAdapter's android:switcher:<pager id>:<position> form, so
        // this finds a page's fragment only once the pager has created it.
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.car_status_details_viewpager + ":" + page);
        View view = fragment.getView();
        // A page's view is either the ListView itself or a layout holding one with the id
        // listView.
        return view instanceof ListView ? (ListView) view : (ListView) view.findViewById(R.id.listView);
    }

    /** The texts of every row of the page's list, as the list shows them when scrolled through. */
    private static List<String> rows(DBCarStatusDetailsActivity activity, int page) {
        return Screens.rowTexts(list(activity, page));
    }

    private static View rowWith(ListView list, String text) {
        // Builds a new row view, with no convertView, for the first row holding the text.
        return list.getAdapter().getView(position(list, text), null, list);
    }

    private static int position(ListView list, String text) {
        // Builds each row with a fresh view and returns the first index whose texts include the
        // text as a whole element, throwing AssertionError when none does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Screens.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }
}
