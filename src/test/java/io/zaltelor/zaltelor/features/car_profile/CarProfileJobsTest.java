/*
 * Robolectric tests of editing a car profile from the dashboard. setUp bonds and connects the
 * dongle, creates a Honda Jazz profile with an empty nickname and links it to the dongle's device.
 * Each test then opens the edit form through the drawer's row menu, changes fields through the
 * form's pickers and text boxes, and saves with the action_create menu item. The profile is then
 * read back from DBDataManager to check what the form wrote. The shared field car carries the
 * profile's id from setUp into each test.
 */
package io.zaltelor.zaltelor.features.car_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.testing.AppTestRunner;
import io.zaltelor.zaltelor.testing.Screens;
import io.zaltelor.zaltelor.testing.TestApp;
import io.zaltelor.zaltelor.utils.DBConversionUtils;

/** Job 8: a car profile edited from the dashboard's drawer. */
@RunWith(AppTestRunner.class)
public class CarProfileJobsTest {
    /**
     * Tests use only its id, to reload the stored profile after saving, so the checks see what the
     * form wrote rather than this in-memory object.
     */
    private CarProfile car;

    @Before
    public void setUp() {
        TestApp.bondDongle();
        // the car as the walkthrough made it, with no nickname, linked to the dongle
        TestApp.connectDongle();
        // Runs the app until the connection status reaches 1, with 30000 as the runUntil limit,
        // before any profile exists; the second wait below expects status 6 once the link is made.
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 1, 30000);
        // The arguments are make, model, year, nickname, engine type, capacity, two unit shorts
        // and mileage, as the form's first checks show. The empty nickname keeps the progress bar
        // at half, and the third test expects it to stay stored.
        car = DBDataManager.getInstance().createCarProfile("Honda", "Jazz", "2012", "", "Diesel", 1400, (short) 0, (short) 1, 50000);
        DBDataManager.getInstance().getOrCreateDeviceProfile(DBDataManager.getInstance().getUnverifiedDeviceID());
        // The link is asserted, so a failed link stops setUp before the status wait below.
        assertTrue(DBDataManager.getInstance().linkCarProfileAndDeviceProfileFromId(car.getId(), DBDataManager.getInstance().getUnverifiedDeviceID()));
        TestApp.runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 6, 30000);
    }

    @Test
    public void editedProfileIsSavedAndShownInTheDrawer() {
        ActivityController<DBMainActivity> main = TestApp.launchToDashboard();
        ActivityController<DBCarProfileFormActivity> form = openEditForm(main);

        assertEquals("Honda", Screens.text(form.get(), R.id.car_profile_form_carmake_edtv));
        assertEquals("Jazz", Screens.text(form.get(), R.id.car_profile_form_carmodel_edtv));
        assertEquals("2012", Screens.text(form.get(), R.id.car_profile_form_carmakeyear_edtv));
        assertEquals("Diesel", Screens.text(form.get(), R.id.car_profile_form_enginetype_edtv));
        // Capacity and mileage are shown with their units appended, 1400 as "1400 cc" and 50000 as
        // "50000 km", so fields are compared as displayed text.
        assertEquals("1400 cc", Screens.text(form.get(), R.id.car_profile_form_enginecap_edtv));
        assertEquals("km/h", Screens.text(form.get(), R.id.car_profile_form_speedunit_edtv));
        assertEquals("l/100 km", Screens.text(form.get(), R.id.car_profile_form_fuelunit_edtv));
        assertEquals("50000 km", Screens.text(form.get(), R.id.car_profile_form_mileage_edtv));

        // the bar is half full until every field is filled
        View bar = form.get().findViewById(R.id.vProfileProgress);
        // The bar's full length is its parent's width. With only the nickname empty it sits at
        // full / 2, for example 200 of 400, and filling the nickname must widen it to the whole
        // parent.
        int full = ((View) bar.getParent()).getWidth();
        assertEquals(full / 2, bar.getWidth());
        ((EditText) form.get().findViewById(R.id.car_profile_form_nickname_edtv)).setText("Blue");
        // Idling the main looper lets posted main-thread work, such as the relayout after the text
        // change, run before the width is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(full, bar.getWidth());

        // performClick returns true only when a click listener ran, so each assert proves the
        // field opens its picker before Screens.pick chooses from it.
        assertTrue(form.get().findViewById(R.id.car_profile_form_enginetype_edtv).performClick());
        Screens.pick(form.get(), "EngineType", "Hybrid");
        assertTrue(form.get().findViewById(R.id.car_profile_form_enginecap_edtv).performClick());
        Screens.pick(form.get(), "EngineCapacity", "1800 cc");
        assertTrue(form.get().findViewById(R.id.car_profile_form_fuelunit_edtv).performClick());
        Screens.pick(form.get(), "FuelUnitMetric", "km/l");
        assertEquals("Hybrid", Screens.text(form.get(), R.id.car_profile_form_enginetype_edtv));
        assertEquals("1800 cc", Screens.text(form.get(), R.id.car_profile_form_enginecap_edtv));
        assertEquals("km/l", Screens.text(form.get(), R.id.car_profile_form_fuelunit_edtv));

        EditText mileage = (EditText) form.get().findViewById(R.id.car_profile_form_mileage_edtv);
        // Focusing the mileage box leaves the bare number 50000 to edit; IME_ACTION_DONE then
        // appends the unit again, turning 62000 into "62000 km".
        mileage.requestFocus();
        assertEquals("50000", mileage.getText().toString());
        mileage.setText("62000");
        mileage.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("62000 km", mileage.getText().toString());

        assertTrue(shadowOf(form.get()).clickMenuItem(R.id.action_create));
        CarProfile saved = DBDataManager.getInstance().getCarProfileById(car.getId());
        assertEquals("Blue", saved.getCarName());
        assertEquals("Hybrid", saved.getEngineType());
        assertEquals(1800, saved.getEngineCapacity());
        assertEquals(0, saved.getUnitFuel());
        // Mileage is stored in metres: the 62000 km typed above becomes 62000 × 1000 = 62000000.
        // Picking km/l stores fuel unit 0.
        assertEquals(62000000, saved.getMileage());

        // Back on the dashboard, the drawer header must show the new nickname, while the brand
        // line joins make and model as "Honda Jazz".
        TestApp.returnTo(main, form.get());
        assertEquals("Blue", ((TextView) main.get().findViewById(R.id.tvCarName)).getText().toString());
        assertEquals("Honda Jazz", ((TextView) main.get().findViewById(R.id.tvCarBrand)).getText().toString());
    }

    @Test
    public void mileageTakesTheSpeedUnitPickedAfterIt() {
        ActivityController<DBMainActivity> main = TestApp.launchToDashboard();
        ActivityController<DBCarProfileFormActivity> form = openEditForm(main);

        assertTrue(form.get().findViewById(R.id.car_profile_form_speedunit_edtv).performClick());
        // Picking mph also switches the fuel unit to mpg(US) and relabels the mileage, keeping the
        // number 50000 and changing only its unit.
        Screens.pick(form.get(), "SpeedUnit", "mph");
        assertEquals("mpg(US)", Screens.text(form.get(), R.id.car_profile_form_fuelunit_edtv));
        assertEquals("50000 mile", Screens.text(form.get(), R.id.car_profile_form_mileage_edtv));

        assertTrue(shadowOf(form.get()).clickMenuItem(R.id.action_create));
        CarProfile saved = DBDataManager.getInstance().getCarProfileById(car.getId());
        assertEquals(1, saved.getUnitSystem());
        // The kept number is now read as miles, so the stored mileage is milesToMeters(50000) and
        // the unit system is 1.
        assertEquals(DBConversionUtils.milesToMeters(50000), saved.getMileage());
    }

    @Test
    public void profileWithoutMakeOrModelIsNotSaved() {
        ActivityController<DBMainActivity> main = TestApp.launchToDashboard();
        ActivityController<DBCarProfileFormActivity> form = openEditForm(main);

        ((EditText) form.get().findViewById(R.id.car_profile_form_carmodel_edtv)).setText("");
        ((EditText) form.get().findViewById(R.id.car_profile_form_nickname_edtv)).setText("Blue");
        assertTrue(shadowOf(form.get()).clickMenuItem(R.id.action_create));

        // The empty model stops the save with this toast. The form stays open, and the stored
        // nickname is still the empty string from setUp, so the "Blue" typed here was not written.
        assertEquals("Please Enter required field.", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.get().isFinishing());
        assertEquals("", DBDataManager.getInstance().getCarProfileById(car.getId()).getCarName());
    }

    // The drawer's row of the car, then "edit" in its menu.
    private static ActivityController<DBCarProfileFormActivity> openEditForm(ActivityController<DBMainActivity> main) {
        ListView cars = (ListView) main.get().findViewById(R.id.listViewDrawer);
        // Clicks row 0, where the car made in setUp is expected, then idles the looper so its
        // popup menu is shown.
        cars.performItemClick(cars.getChildAt(0), 0, cars.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView menu = Screens.findListView(popup.getContentView());
        String edit = main.get().getString(R.string.action_car_profile_edit);
        // Scans the popup's list for the item whose text equals the edit string, so the test does
        // not depend on the menu's order; every matching item is clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (edit.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the controller of the form activity that the edit item asked main to start.
        return TestApp.startedActivity(DBCarProfileFormActivity.class, main);
    }
}
