/*
 * Checks where the app's start sends the user. A user with only a bonded dongle and no linked car
 * reaches the upsell screen exactly at the 3000 ms mark and not before, and the splash then
 * finishes. A returning user, whose car was linked and then disconnected, is reconnected to the
 * dongle by name and sent to the dashboard with the do_not_show_bluetooth_list extra set to true.
 * The same dashboard intent follows after 3000 ms when Bluetooth is off or missing. Each test
 * reads the splash's next screen from the application shadow's queue of started activities.
 */
package io.zaltelor.zaltelor.features.splash_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.features.walkthrough.DBUpsellActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBDeviceManager;
import io.zaltelor.zaltelor.testing.AppTestRunner;
import io.zaltelor.zaltelor.testing.TestApp;

/** Job 1: the app's start routes a new user to the upsell and a returning one to the dashboard. */
@RunWith(AppTestRunner.class)
public class LaunchJobsTest {

    @Before
    public void setUp() {
        // Only the dongle is bonded here; the tests that need a returning user link a car and
        // disconnect it themselves.
        TestApp.bondDongle();
    }

    @Test
    public void newUserGetsTheUpsellAfterThreeSeconds() {
        ActivityController<DBSplashScreenActivity> splash = TestApp.launch();

        // The clock runs 2900 ms and then 100 more. peek leaves the queue untouched, so the first
        // check shows that nothing started before the 3000 ms mark, and the second run crosses it.
        TestApp.run(2900);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        TestApp.run(100);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DBUpsellActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void returningUserIsConnectedByNameAndOpensTheDashboard() {
        TestApp.connectAndLinkNewCar();
        // Disconnecting and waiting for status 0 means the connection asserted below has to be
        // made by the splash, not left over from linking.
        DBDeviceManager.getInstance().disconnect();
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 0, 5000);

        ActivityController<DBSplashScreenActivity> splash = TestApp.launch();
        // Up to 30000 ms for the status to reach 6; the connected device is then checked by its
        // name rather than its address.
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 6, 30000);
        assertEquals(TestApp.DONGLE_NAME, DBDeviceManager.getInstance().getConnectedBluetoothDeviceName());
        TestApp.runUntil(() -> splash.get().isFinishing(), 5000);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DBMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("do_not_show_bluetooth_list", false));
        // Building the dashboard from the splash's own intent checks that, with the extra set, it
        // starts no further screen and does not finish.
        DBMainActivity main = Robolectric.buildActivity(DBMainActivity.class, next).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void returningUserWithBluetoothOffOrMissingStillGetsTheDashboard() {
        TestApp.connectAndLinkNewCar();
        DBDeviceManager.getInstance().disconnect();
        // With the adapter disabled no connection can be made, so only the fixed 3000 ms run can
        // move the splash on to the dashboard.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        ActivityController<DBSplashScreenActivity> splash = TestApp.launch();
        TestApp.run(3000);

        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DBMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("do_not_show_bluetooth_list", false));
        // The dashboard is still opened, while the device stays disconnected.
        assertFalse(DBDeviceManager.getInstance().isConnectedToDevice());

        // a device without Bluetooth
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        splash = TestApp.launch();
        TestApp.run(3000);

        assertTrue(splash.get().isFinishing());
        // The earlier getNextStartedActivity already removed the first dashboard intent, so this
        // one comes from the second splash.
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DBMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("do_not_show_bluetooth_list", false));
    }
}
