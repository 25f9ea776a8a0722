/*
 * Drives the settings screen end to end, starting from the dashboard. The test opens the
 * dashboard, taps the settings button and types a name and an email, then checks that the default
 * user already holds both values without any save step. It then drops the dongle link, picks the
 * dongle again from the device list and waits until the connected address matches the bonded one.
 * Finally it taps the product, FAQ and support buttons and checks each intent they start. Intents
 * are read in order from the application shadow's queue of started activities, so each tap must be
 * followed by its own read.
 */
package io.zaltelor.zaltelor.features.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.device_list.DBDeviceListActivity;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBDeviceManager;
import io.zaltelor.zaltelor.orm.UserInfo;
import io.zaltelor.zaltelor.testing.AppTestRunner;
import io.zaltelor.zaltelor.testing.Screens;
import io.zaltelor.zaltelor.testing.TestApp;

/** Job 7: the settings screen, opened from the dashboard's drawer. */
@RunWith(AppTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() {
        // Order matters: the dongle must be bonded before connectAndLinkNewCar can connect to it
        // and link a car to it.
        TestApp.bondDongle();
        TestApp.connectAndLinkNewCar();
        Screens.installMailApp();
    }

    @Test
    public void settingsSaveTheUserAndOpenTheDeviceListBrowserAndMail() {
        ActivityController<DBMainActivity> main = TestApp.launchToDashboard();
        main.get().findViewById(R.id.btnSetting).performClick();
        // The settings controller comes from the activity the dashboard started after the tap, so
        // the click above must come first.
        ActivityController<DBV2SettingsActivity> settings = TestApp.startedActivity(DBV2SettingsActivity.class, main);

        ((EditText) settings.get().findViewById(R.id.settings_fullname_edittext)).setText("Ann Lee");
        ((EditText) settings.get().findViewById(R.id.settings_email_edittext)).setText("ann@example.com");
        // No save button is pressed, so the test requires that editing the two fields alone has
        // written them to the default user by the time it is read back.
        UserInfo user = DBDataManager.getInstance().getOrCreateDefaultUser();
        assertEquals("Ann Lee", user.getFullName());
        assertEquals("ann@example.com", user.getEmail());

        // the link has dropped; the user picks the dongle again
        DBDeviceManager.getInstance().disconnect();
        // Polls for up to 5000 ms until the status reads 0, so that the later reconnect is made by
        // the device list pick and not left over from setUp.
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 0, 5000);
        settings.get().findViewById(R.id.settings_choose_device_btn).performClick();
        // The device list is built from what the settings screen started when the choose-device
        // button was tapped.
        ActivityController<DBDeviceListActivity> deviceList = TestApp.startedActivity(DBDeviceListActivity.class, settings);
        ListView list = (ListView) deviceList.get().findViewById(R.id.device_list_listview);
        // Taps position 0 with a freshly inflated row view, so the bonded dongle has to be the
        // first entry the adapter offers.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking a device finishes the list screen, and returnTo then hands its result back to
        // settings; the connection is awaited only after that handoff.
        TestApp.runUntil(() -> deviceList.get().isFinishing(), 30000);
        TestApp.returnTo(settings, deviceList.get());
        // Allows up to 30000 ms for the status to reach 6; the assert below then compares the
        // connected MAC address with the bonded dongle's address.
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 6, 30000);
        assertEquals(TestApp.DONGLE_ADDRESS, DBDeviceManager.getInstance().getConnectedBluetoothMacAddress());

        settings.get().findViewById(R.id.settings_our_product_btn).performClick();
        // Each click queues one started intent and nextStarted pops the oldest, so the clicks and
        // reads must stay paired in this order.
        assertEquals(Uri.parse("http://www.app.example"), nextStarted(Intent.ACTION_VIEW).getData());
        settings.get().findViewById(R.id.settings_faq_btn).performClick();
        assertEquals(Uri.parse("http://www.app.example/faqs/"), nextStarted(Intent.ACTION_VIEW).getData());
        settings.get().findViewById(R.id.settings_support_btn).performClick();
        // The support button must start a SENDTO intent whose data uses the mailto scheme, with
        // the recipients in the EMAIL extra.
        Intent mail = nextStarted(Intent.ACTION_SENDTO);
        assertEquals("mailto", mail.getData().getScheme());
        // The expected recipients are read from the app's string array resource, so changing that
        // array needs no change here.
        assertArrayEquals(settings.get().getResources().getStringArray(R.array.db_support_recipients),
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * Pops the next started activity from the application shadow, asserts that its action matches
     * and returns it, so the caller can check data or extras; each call consumes one intent.
     */
    private static Intent nextStarted(String action) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }
}
