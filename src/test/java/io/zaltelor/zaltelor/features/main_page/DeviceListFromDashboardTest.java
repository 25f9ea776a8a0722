/*
 * Covers the dashboard's first start with a car that has never met a device. Setup connects a
 * bonded dongle and selects a fresh car. The dashboard then starts the device list for a result,
 * the test taps the first device and hands the finished list back. The dialog offered for the new
 * device leads, on its positive button, to the walkthrough's verify page. When the dialog appears,
 * the test also checks that the dongle's address is the connected one.
 */
package io.zaltelor.zaltelor.features.main_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.device_list.DBDeviceListActivity;
import io.zaltelor.zaltelor.features.walkthrough.DBWalkthroughActivity;
import io.zaltelor.zaltelor.features.walkthrough.DBWalkthroughVerifyFragment;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBDeviceManager;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.testing.AppTestRunner;
import io.zaltelor.zaltelor.testing.TestApp;

/**
 * The dashboard's device list, opened when the splash allows it ("do_not_show_bluetooth_list"
 * false), and its dialog for a new device while a car is selected.
 */
@RunWith(AppTestRunner.class)
public class DeviceListFromDashboardTest {

    @Before
    public void setUp() {
        TestApp.bondDongle();
        // The app's Bluetooth is up (the dongle was connected before), and a car is selected that
        // has never connected to a device.
        TestApp.connectDongle();
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 1, 30000);
        CarProfile car = DBDataManager.getInstance().createCarProfile("Honda", "Jazz", "2012", "", "Diesel", 1400, (short) 0, (short) 1, 50000);
        DBDataManager.getInstance().setSelectedCarProfile(car);
    }

    @Test
    public void dashboardOpensTheDeviceListAndOffersToVerifyTheNewDevice() {
        ActivityController<DBMainActivity> main = TestApp.launchToDashboard();
        // Default true makes the check fail if the extra is missing, not only if it is true.
        assertFalse(main.get().getIntent().getBooleanExtra("do_not_show_bluetooth_list", true));

        // Peeking does not take the intent off Robolectric's queue of started activities, so it is
        // still there for the next line.
        assertEquals(384, shadowOf(main.get()).peekNextStartedActivityForResult().requestCode);
        ActivityController<DBDeviceListActivity> deviceList = TestApp.startedActivity(DBDeviceListActivity.class, main);
        ListView list = (ListView) deviceList.get().findViewById(R.id.device_list_listview);
        // The click passes a fresh view for row 0 from the adapter, so it does not depend on the
        // list having laid out any children.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestApp.runUntil(() -> deviceList.get().isFinishing(), 30000);
        // TestApp.returnTo moves control from the finished list back to the dashboard, after which
        // the dialog is awaited.
        TestApp.returnTo(main, deviceList.get());

        TestApp.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 30000);
        assertEquals(TestApp.DONGLE_ADDRESS, DBDeviceManager.getInstance().getConnectedBluetoothMacAddress());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click, so the walkthrough start is
        // recorded before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<DBWalkthroughActivity> walkthrough = TestApp.startedActivity(DBWalkthroughActivity.class, main);
        assertTrue(walkthrough.get().getSupportFragmentManager().findFragmentByTag("PAGE_FRAGMENT_TAG") instanceof DBWalkthroughVerifyFragment);
        // After the walkthrough nothing else was started through the application context.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
