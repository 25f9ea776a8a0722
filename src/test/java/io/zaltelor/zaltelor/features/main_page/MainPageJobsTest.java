/*
 * Tests the dashboard of a linked car. Setup bonds a dongle, links a new car and waits for its
 * battery alarm, so every test starts with that car selected and its low-voltage alarm raised. The
 * tests then drive the tab strip and title, and the drawer's car rows and their popup menu. They
 * also check the toolbar refresh item's enabled state against the connection and the selected car,
 * a refresh result posted on DBMainBus before the menu exists, and the low-battery popups.
 * pickFromRowMenu is the shared path for choosing Select or Edit from a drawer row.
 */
package io.zaltelor.zaltelor.features.main_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.event.DBRefreshDTCStateChanged;
import io.zaltelor.zaltelor.features.car_profile.DBCarProfileFormActivity;
import io.zaltelor.zaltelor.features.setting.DBV2SettingsActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBMainBus;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.testing.AppTestRunner;
import io.zaltelor.zaltelor.testing.Screens;
import io.zaltelor.zaltelor.testing.TestApp;

/** The dashboard, its drawer, the toolbar DTC refresh and the alarm popup, with a linked car. */
@RunWith(AppTestRunner.class)
public class MainPageJobsTest {
    /**
     * The car linked in setUp; tests compare ids, the edit intent's profile id and the last check
     * time against it.
     */
    private CarProfile car;

    @Before
    public void setUp() {
        TestApp.bondDongle();
        car = TestApp.connectAndLinkNewCar();
        Screens.waitForBatteryAlarm(car);
    }

    @Test
    public void tabsSwitchPagesAndTitleAndTheBluetoothIconFollowsTheConnection() {
        // Disconnecting first makes the gray icon the starting state for the later connect and
        // disconnect checks.
        TestApp.disconnectDongle();
        DBMainActivity activity = Screens.startDashboard().get();
        TextView title = (TextView) activity.findViewById(R.id.main_activity_title);
        ImageView btIcon = (ImageView) activity.findViewById(R.id.main_activity_icon_bt);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.slidingTabLayout)).getChildAt(0);

        assertEquals("Civic", title.getText().toString());
        assertTrue(Screens.shows(btIcon, R.drawable.icon_bt_gray));

        String[] titles = {"Civic", "Reminder", "Trip Log", "Engine Snapshot"};
        // The order 1, 2, 3, 0 visits every other tab and ends on the first; the tab index also
        // indexes titles, and the icon shows only on tab 0.
        for (int tab : new int[]{1, 2, 3, 0}) {
            tabs.getChildAt(tab).performClick();
            TestApp.run(100);
            assertEquals(tab, pager.getCurrentItem());
            assertTrue(tabs.getChildAt(tab).isSelected());
            assertEquals(titles[tab], title.getText().toString());
            assertEquals(tab == 0 ? View.VISIBLE : View.GONE, btIcon.getVisibility());
        }

        TestApp.connectDongle();
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() >= 4, 30000);
        assertTrue(Screens.shows(btIcon, R.drawable.icon_bt));
        // The gray icon is asserted with no wait, so the switch has to happen during the
        // disconnect call.
        TestApp.disconnectDongle();
        assertTrue(Screens.shows(btIcon, R.drawable.icon_bt_gray));
    }

    @Test
    public void drawerMarksTheCarsSwitchesTheSelectedCarAndOpensTheCarFormAndSettings() {
        // A second car is made but not selected, so the Civic stays the selected, connected car
        // when the drawer opens.
        CarProfile other = DBDataManager.getInstance().createCarProfile("Jazz", "Honda", "Gasoline", 1300, (short) 0, 5000);
        DBMainActivity activity = Screens.startDashboard().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.main_activity_toolbar);
        // The drawer toggle is reached as any ImageButton child of the toolbar rather than by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Frames are drawn for 1000 so the drawer's opening animation can finish before
        // isDrawerOpen is checked.
        Screens.showFrames(activity, 1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        ListView list = (ListView) activity.findViewById(R.id.listViewDrawer);
        // Child count is the laid-out rows: one per car.
        assertEquals(2, list.getChildCount());
        View civicRow = list.getChildAt(0);
        View jazzRow = list.getChildAt(1);
        TextView civicName = (TextView) civicRow.findViewById(R.id.tvProfileName);
        TextView jazzName = (TextView) jazzRow.findViewById(R.id.tvProfileName);
        assertEquals("Civic", civicName.getText().toString());
        // The selected car's name is blue and bold and its row shows the Bluetooth status; the
        // other row uses the masala colour and hides the status.
        assertEquals(Screens.color(R.color.dodgerBlue1), civicName.getCurrentTextColor());
        assertEquals(Typeface.BOLD, civicName.getTypeface().getStyle());
        assertEquals(View.VISIBLE, civicRow.findViewById(R.id.tvProfileBtStatus).getVisibility());
        assertEquals(Screens.color(R.color.masala), jazzName.getCurrentTextColor());
        assertEquals(View.GONE, jazzRow.findViewById(R.id.tvProfileBtStatus).getVisibility());
        // 11.6 is the voltage of the battery alarm raised in setUp, as the alarm popup test also
        // shows.
        assertEquals("11.6", Screens.text(activity, R.id.db_status_voltage_value_textview));

        pickFromRowMenu(list, 1, "Select");
        assertEquals(other.getId(), DBDataManager.getInstance().getSelectedCarProfile().getId());
        assertEquals("Jazz", Screens.text(activity, R.id.tvCarName));
        assertEquals("Jazz", Screens.text(activity, R.id.main_activity_title));
        // The row is looked up again instead of reusing jazzRow, since the list may have rebound
        // its children after the switch.
        jazzName = (TextView) list.getChildAt(1).findViewById(R.id.tvProfileName);
        assertEquals(Screens.color(R.color.dodgerBlue1), jazzName.getCurrentTextColor());
        // the status is reloaded for the new car: no battery alarm, and it is not the connected one
        assertEquals("--.-", Screens.text(activity, R.id.db_status_voltage_value_textview));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.db_status_startcar_textview).getVisibility());

        // Edit is taken from the Civic row while the Jazz is selected, so the intent must carry
        // the row's car, not the selected one.
        pickFromRowMenu(list, 0, "Edit");
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DBCarProfileFormActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("edit", edit.intent.getStringExtra("mode"));
        assertEquals(car.getId().longValue(), edit.intent.getLongExtra("profile_id", 0));
        Screens.start(edit.intent);

        // Settings opens as a plain start, not for a result, unlike the car form.
        activity.findViewById(R.id.btnSetting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(DBV2SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void toolbarRefreshIsOnForTheConnectedCarAndRefreshesItsDtcs() {
        DBMainActivity activity = Screens.startDashboard().get();
        Menu menu = shadowOf(activity).getOptionsMenu();
        MenuItem refresh = menu.findItem(R.id.action_refresh);
        assertTrue(refresh.isEnabled());
        assertTrue(Screens.same(refresh.getIcon(), R.drawable.icon_refresh_blue));
        // Zero marks a car that has never been checked.
        assertEquals(0, DBDataManager.getInstance().getCarProfileById(car.getId()).getLastCheckTime().getTime());

        menu.performIdentifierAction(R.id.action_refresh, 0);
        // While the refresh runs the item is off and grey; turning back on is the end signal the
        // test waits for.
        assertFalse(refresh.isEnabled());
        assertTrue(Screens.same(refresh.getIcon(), R.drawable.icon_refresh_grey));
        TestApp.runUntil(refresh::isEnabled, 20000);

        assertTrue(Screens.same(refresh.getIcon(), R.drawable.icon_refresh_blue));
        // Six DTCs end up stored for the car, and its last check time moves to within a minute of
        // now.
        assertEquals(6, DBDataManager.getInstance().getAllCurrentDTCsCheckedByUserOfCarID(car.getId()).size());
        long checked = DBDataManager.getInstance().getCarProfileById(car.getId()).getLastCheckTime().getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - checked) < 60000);
    }

    @Test
    public void aRefreshEndingBeforeTheToolbarMenuIsMadeIsShownOnIt() {
        // The extra keeps the dashboard from starting the device list, which it does when the
        // extra is false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DBMainActivity.class)
                .putExtra("do_not_show_bluetooth_list", true);
        // resumed, but not yet shown: the toolbar's menu is made when the window first draws
        ActivityController<DBMainActivity> controller = Robolectric.buildActivity(DBMainActivity.class, intent)
                .create().start().postCreate(null).resume();
        // The state-5 event is posted while the activity is resumed but its menu is not yet made;
        // the item must still come out enabled once the window is visible.
        DBRefreshDTCStateChanged done = new DBRefreshDTCStateChanged();
        done.setState(5);
        DBMainBus.getInstance().post(done);
        controller.visible();
        TestApp.run(100);
        assertTrue(shadowOf(controller.get()).getOptionsMenu().findItem(R.id.action_refresh).isEnabled());
    }

    @Test
    public void toolbarRefreshIsOffForAnotherCarAndWhileDisconnected() {
        DBMainActivity activity = Screens.startDashboard().get();
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.action_refresh);
        TestApp.disconnectDongle();
        // The item is checked right after the disconnect call, with no wait.
        assertFalse(refresh.isEnabled());
        TestApp.connectDongle();
        TestApp.runUntil(refresh::isEnabled, 30000);

        CarProfile other = DBDataManager.getInstance().createCarProfile("Jazz", "Honda", "Gasoline", 1300, (short) 0, 5000);
        DBDataManager.getInstance().setSelectedCarProfile(other);
        // A fresh dashboard for a car that is not the connected one keeps the item off even while
        // the dongle is connected.
        DBMainActivity otherCar = Screens.startDashboard().get();
        assertFalse(shadowOf(otherCar).getOptionsMenu().findItem(R.id.action_refresh).isEnabled());
    }

    @Test
    public void realtimeLowBatteryAlarmShowsItsPopupOnTheDashboard() {
        TestApp.disconnectDongle();
        Screens.startDashboard();
        TestApp.connectDongle();
        // the low-battery alarm of the first connection is still open: the end of the sync shows
        // it, then the realtime alarm shows it again
        TestApp.runUntil(() -> ShadowDialog.getShownDialogs().size() == 2, 30000);

        for (Dialog popup : ShadowDialog.getShownDialogs()) {
            // Each popup's title and message are read from the appcompat alert layout's views.
            assertEquals("Low Battery Voltage", ((TextView) popup.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            assertTrue(((TextView) popup.findViewById(android.R.id.message)).getText().toString().contains("only 11.6V!!"));
        }
        // Only the latest of the two has to be still showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the drawer row, then the item of its popup menu. */
    private static void pickFromRowMenu(ListView list, int position, String item) {
        // The row click opens a PopupWindow, looked up as the latest one the application has seen.
        list.performItemClick(list.getChildAt(position), position, position);
        TestApp.run(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = Screens.findListView(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by exact title, so a renamed menu item ends in the AssertionError
            // below.
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(item)) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                TestApp.run(100);
                // Returning after the first match leaves any later item with the same title
                // untouched.
                return;
            }
        }
        throw new AssertionError("no popup item " + item);
    }
}
