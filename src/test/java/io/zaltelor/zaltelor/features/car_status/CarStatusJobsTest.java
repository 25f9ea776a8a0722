/*
 * Robolectric tests of the dashboard's car status tab. Each test bonds a dongle, optionally with a
 * scenario file, connects and links a new car, disconnects, then starts the dashboard and checks
 * the group, battery and temperature drawables, values and popups it shows. The first test also
 * reconnects, runs a DTC check and pauses and resumes the dashboard, then checks that the groups
 * turn red and which details page an icon opens. The second uses the overheat scenario to reach
 * the fatal popup and the alert dialog with no DTCs. The parallel arrays hold the four groups in
 * one order (powertrain, control, electronic, emission), so index i means the same group in each.
 */
package io.zaltelor.zaltelor.features.car_status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.car_status_details.DBCarStatusDetailsActivity;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBFW104Handler;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.testing.AppTestRunner;
import io.zaltelor.zaltelor.testing.Screens;
import io.zaltelor.zaltelor.testing.TestApp;
import io.zaltelor.zaltelor.views.DottedLinkerView;

/** The car status tab of the dashboard, from what the linked dongle has synced. */
@RunWith(AppTestRunner.class)
public class CarStatusJobsTest {
    /**
     * Scenario passed to bondDongle in the second test; its data gives an open overheat alarm and
     * no voltage reading.
     */
    private static final File OVERHEAT = new File("src/test/resources/scenarios/overheat_recent_trip.json");

    private static final int[] ICONS = {R.id.db_status_icon_powertrain, R.id.db_status_icon_control,
            R.id.db_status_icon_electronic, R.id.db_status_icon_emission};
    private static final int[] PARTS = {R.id.db_status_powertrain_imageview, R.id.db_status_control_imageview,
            R.id.db_status_electronic_imageview, R.id.db_status_emission_imageview};
    private static final int[] LINKERS = {R.id.db_status_linker_powertrain, R.id.db_status_linker_control,
            R.id.db_status_linker_electronic, R.id.db_status_linker_emission};
    /**
     * Grey icons are shown while the car is marked as unable to read DTCs; the red sets are shown
     * for groups with DTCs after the check.
     */
    private static final int[] GREY_ICONS = {R.drawable.img_powertrain_dtc_grey, R.drawable.img_control_dtc_grey,
            R.drawable.img_electronic_dtc_grey, R.drawable.img_emission_dtc_grey};
    private static final int[] RED_ICONS = {R.drawable.img_powertrain_dtc_red, R.drawable.img_control_dtc_red,
            R.drawable.img_electronic_dtc_red, R.drawable.img_emission_dtc_red};
    private static final int[] RED_PARTS = {R.drawable.img_car_powertrain_red, R.drawable.img_car_control_red,
            R.drawable.img_car_electronic_red, R.drawable.img_car_emission_red};

    @Test
    public void statusShowsTheGroupsAlarmsAndValuesOfTheCar() {
        TestApp.bondDongle();
        CarProfile car = TestApp.connectAndLinkNewCar();
        Screens.waitForBatteryAlarm(car);
        // Disconnecting before the dashboard starts means the first checks see only what the sync
        // stored, not live readings.
        TestApp.disconnectDongle();
        ActivityController<DBMainActivity> controller = Screens.startDashboard();
        DBMainActivity activity = controller.get();

        // the last trip of the sync reported no DTCs: the car does not seem to read them
        assertEquals(View.VISIBLE, activity.findViewById(R.id.db_status_notsupported_group).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.db_status_button_support_frame).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.db_status_check_buttons_group).getVisibility());
        for (int i = 0; i < 4; i++) {
            assertTrue(shows(activity, ICONS[i], GREY_ICONS[i]));
        }
        assertTrue(shows(activity, R.id.db_status_car_imageview, R.drawable.img_car_grey));
        assertTrue(shows(activity, R.id.db_status_icon_battery, R.drawable.img_battery_dtc_red));
        assertTrue(shows(activity, R.id.db_status_icon_temp, R.drawable.img_temp_dtc_blue));
        // The 11.6 V reading that raised the battery alarm is shown, so the battery icon is red
        // while the temperature icon stays blue.
        assertEquals("11.6", Screens.text(activity, R.id.db_status_voltage_value_textview));
        assertEquals(View.GONE, activity.findViewById(R.id.db_status_fatal_popup).getVisibility());

        TestApp.connectDongle();
        // Live readings arrive only after reconnecting, so the test runs the app until the
        // temperature text becomes 88, with 30000 as the limit.
        TestApp.runUntil(() -> Screens.text(activity, R.id.db_status_temp_value_textview).equals("88"), 30000);
        assertEquals("°C", Screens.text(activity, R.id.db_status_temp_unit_textview));

        // the user's DTC check, then back on the dashboard
        assertTrue(DBFW104Handler.getInstance().refreshDtc());
        // The check is done once the stored profile is marked as able to read DTCs. Pausing and
        // resuming the dashboard then lets it reload the tab from the stored data before the red
        // checks.
        TestApp.runUntil(() -> DBDataManager.getInstance().getCarProfileById(car.getId()).isAbleToReadDTCs(), 20000);
        controller.pause().resume();
        TestApp.run(100);

        assertEquals(View.GONE, activity.findViewById(R.id.db_status_notsupported_group).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.db_status_check_buttons_group).getVisibility());
        for (int i = 0; i < 4; i++) {
            assertTrue(shows(activity, ICONS[i], RED_ICONS[i]));
            assertTrue(shows(activity, PARTS[i], RED_PARTS[i]));
            // Each linker's dots must take the red highlight colour, matching the red icon and car
            // part at the same index.
            assertEquals(Screens.color(R.color.car_status_linker_highlight_red),
                    ((DottedLinkerView) activity.findViewById(LINKERS[i])).getDotHighlightColor());
        }
        // B0001 and U0100 are level 2
        assertEquals(View.VISIBLE, activity.findViewById(R.id.db_status_fatal_popup).getVisibility());
        assertTrue(shows(activity, R.id.db_status_car_imageview, R.drawable.img_car_red));
        // The last-check time is relative, so a check just made reads "A few seconds ago", with
        // the updated indicator.
        assertEquals("A few seconds ago", Screens.text(activity, R.id.db_status_lastchecked_time_textview));
        assertTrue(shows(activity, R.id.db_status_lastchecked_indicator, R.drawable.img_update_indicator_updated));

        activity.findViewById(R.id.db_status_icon_electronic).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DBCarStatusDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Page 2 is the electronic group, the third entry of the icon order above.
        assertEquals(2, details.getIntExtra("page", -1));
        // control and powertrain, electronic, emission: level 1, level 2 with the battery alarm, level 1
        assertArrayEquals(new String[]{"yellow", "yellow", "red", "yellow", "blue"}, details.getStringArrayExtra("alert_list"));
    }

    @Test
    public void openOverheatAlarmRaisesTheFatalPopupAndItsDialogWithoutDtcs() {
        TestApp.bondDongle(OVERHEAT);
        TestApp.connectAndLinkNewCar();
        TestApp.disconnectDongle();
        DBMainActivity activity = Screens.startDashboard().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.db_status_fatal_popup).getVisibility());
        assertTrue(shows(activity, R.id.db_status_icon_temp, R.drawable.img_temp_dtc_red));
        assertTrue(shows(activity, R.id.db_status_icon_battery, R.drawable.img_battery_dtc_blue));
        // The overheat scenario carries no voltage, so the value shows the placeholder "--.-" and
        // the battery icon stays blue.
        assertEquals("--.-", Screens.text(activity, R.id.db_status_voltage_value_textview));

        TestApp.connectDongle();
        // The dialog is raised only after the dongle reconnects, so the latest dialog is polled
        // until one exists before its title and message are checked.
        TestApp.runUntil(() -> ShadowDialog.getLatestDialog() != null, 30000);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Overheated Engine", ((TextView) popup.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) popup.findViewById(android.R.id.message)).getText().toString().contains("more than 120°C."));
    }

    /**
     * Looks up an ImageView by id and asks Screens whether it currently shows the given drawable.
     */
    private static boolean shows(DBMainActivity activity, int viewId, int drawableId) {
        return Screens.shows((ImageView) activity.findViewById(viewId), drawableId);
    }
}
