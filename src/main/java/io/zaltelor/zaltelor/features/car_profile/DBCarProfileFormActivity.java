/*
 * Shows a car profile form, keeps a completeness bar in step with its nine fields, and, when
 * started in edit mode with a profile id, loads that profile and writes the changes back on save.
 * Free-text fields update the bar through a text watcher. The engine and unit fields open a picker
 * dialog, and the chosen value comes back through onDataPickerSelectListener, dispatched by tag.
 * The mileage field holds a number plus a unit suffix; the suffix is stripped on focus and added
 * again from the current speed unit. Mode and profile id live in static fields filled in onCreate
 * and saved in onSaveInstanceState. Saving parses the shown strings back into numbers and unit
 * codes, updates the stored profile, may ask the device handler to check fuel consumption, and
 * posts a trip-log refresh on the bus.
 */
package io.zaltelor.zaltelor.features.car_profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBUnitFuel;
import io.zaltelor.zaltelor.constant.DBUnitSystem;
import io.zaltelor.zaltelor.event.DBRefreshUIRequest;
import io.zaltelor.zaltelor.manager.Contextor;
import io.zaltelor.zaltelor.manager.DBCroutonManager;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBDeviceManager;
import io.zaltelor.zaltelor.manager.DBFW104Handler;
import io.zaltelor.zaltelor.manager.DBMainBus;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.shared_components.dialog.DBDataPickerDialogFragment;
import io.zaltelor.zaltelor.utils.DBConversionUtils;
import io.zaltelor.zaltelor.views.CarProfileProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The CarProfileFormActivity consists of form items to collect users' car
 * information: car make, model, make year, nickname, engine type, engine
 * capacity, speed unit, fuel unit and mileage. The fuel unit options follow
 * the chosen speed unit (metric or US). This form supports editing an
 * existing profile.
 */
public class DBCarProfileFormActivity extends ActionBarActivity implements
        DBDataPickerDialogFragment.DataPickerDialogListener {

    // Edit mode record car profile id
    private static long PROFILE_ID;
    // mode tells the form activity whether it edits a profile (mode = edit)
    private static String MODE;
    private Toolbar mToolBar;
    private EditText mCarModelEditText;
    private EditText mCarMakeEditText;
    private EditText mEngineTypeEditText;
    private EditText mEngineCapEditText;
    private EditText mMileageEditText;
    private EditText mSpeedUnitEditText;
    private EditText mFuelUnitEditText;
    private EditText mCarNickNameEditText;
    private EditText mCarMakeYearEditText;
    /**
     * Set only in edit mode, when the id resolves to a stored profile; saveUpdateCarProfile writes
     * changes only while this is non-null.
     */
    private CarProfile toEditProfile;
    private CarProfileProgressBar mProfileProgressBarView;
    /**
     * These starting values are replaced in initInstances by the generated 700–5000 cc list, so
     * the picker and onDataPickerSelectListener index the same array.
     */
    private String[] mEngineCapPickerList = new String[]{"1000 cc", "1100 cc",
            "1200 cc", "1300 cc", "1500 cc"};
    private String[] mEngineTypePickerList = new String[]{"Gasoline", "LPG",
            "Hybrid", "Diesel"};
    private String[] mSpeedUnitPickerList = new String[]{"km/h", "mph"};
    /**
     * Index 0 of each fuel list is the default shown when its unit system is selected, and picker
     * positions index straight into these arrays.
     */
    private String[] mFuelUnitMetricPickerList = new String[]{"km/l",
            "l/100 km"};
    private String[] mFuelUnitUSPickerList = new String[]{"mpg(US)", "mpg(UK)"};
    private String[] UNITS_SYSTEM = new String[]{"Metric Unit", "U.S. Unit"};

    /**
     * Each tag goes with one picker when it is shown, and onDataPickerSelectListener compares
     * against the same strings to find which field and array a selection belongs to.
     */
    private static final String TAG_ENGINE_CAPACITY = "EngineCapacity";
    private static final String TAG_ENGINE_TYPE = "EngineType";
    private static final String TAG_UNITS_SYSTEM = "UnitsSystem";
    private static final String TAG_SPEED_UNIT = "SpeedUnit";
    private static final String TAG_FUEL_UNIT_METRIC = "FuelUnitMetric";
    private static final String TAG_FUEL_UNIT_US = "FuelUnitUS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_profile_create_activity);
        // Registers this activity with the shared context holder before any widgets or managers
        // are used.
        Contextor.getInstance().init(this);

        // if there is saveInstanceState restore right away, OS may killed
        // this
        // activity at any time if the memory cap has reached or user took
        // an
        // outside action
        if (savedInstanceState != null) {
            // Saved state wins over the intent, so a recreated form keeps the mode and id it had
            // before being killed.
            MODE = savedInstanceState.getString("mode");
            PROFILE_ID = savedInstanceState.getLong("profile_id", 0);
        } else {
            // This activity can start from 2 modes create and edit
            MODE = getIntent().getExtras().getString("mode", null);
            // A missing profile_id reads as 0, which initInstances treats as no profile to load.
            PROFILE_ID = getIntent().getExtras().getLong("profile_id", 0);

        }
        // Runs after MODE and PROFILE_ID are set, because initInstances decides from them whether
        // to prefill the form.
        initInstances();
    }

    /**
     * Inflate essential widgets and components of this activity
     */
    private void initInstances() {
        mToolBar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(mToolBar);
        // Add left hand navigation arrow on tool bar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar()
                .setHomeAsUpIndicator(R.drawable.ic_action_back_blue);

        mCarMakeEditText = (EditText) findViewById(R.id.car_profile_form_carmake_edtv);
        // Each free-text field gets its own watcher, so typing in any of them recomputes the
        // completeness bar.
        mCarMakeEditText.addTextChangedListener(new CarProfileFormTextWatcher());

        mCarModelEditText = (EditText) findViewById(R.id.car_profile_form_carmodel_edtv);
        mCarModelEditText
                .addTextChangedListener(new CarProfileFormTextWatcher());

        mCarMakeYearEditText = (EditText) findViewById(R.id.car_profile_form_carmakeyear_edtv);
        mCarMakeYearEditText
                .addTextChangedListener(new CarProfileFormTextWatcher());

        mCarNickNameEditText = (EditText) findViewById(R.id.car_profile_form_nickname_edtv);
        mCarNickNameEditText
                .addTextChangedListener(new CarProfileFormTextWatcher());

        mMileageEditText = (EditText) findViewById(R.id.car_profile_form_mileage_edtv);
        // Set before the watcher is attached, so this default does not trigger a bar update; a
        // fresh form still counts mileage, speed unit and fuel unit as filled.
        mMileageEditText.setText("0 km");
        mMileageEditText
                .addTextChangedListener(new CarProfileFormTextWatcher());

        // Together with the editor-action listener, this keeps the suffix off only while the field
        // is being edited: for example "1234 km" becomes "1234" on focus and goes back to "1234
        // km" when focus leaves.
        mMileageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    // During editting mode, EditText program will
                    // recognize only number.
                    // So strip the unit system
                    mMileageEditText.setText(mMileageEditText.getText()
                            .toString().split(" ")[0]);
                } else {
                    // When the field loses focus, complete the input
                    // so the unit is appended again
                    mMileageEditText.clearFocus();
                    // Calling onEditorAction with DONE runs the listener below, which is where the
                    // unit suffix is actually appended.
                    mMileageEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
            }
        });

        mMileageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Takes the text before the first space, so both "1234" and "1234 km" give
                    // "1234"; an empty field splits to an empty string and becomes "0 km" or "0
                    // mile".
                    String value = mMileageEditText.getText().toString()
                            .split(" ")[0];
                    if (value == null || value.isEmpty()) {
                        mMileageEditText.setText("0 "
                                + getDistanceUnits());
                    } else {
                        mMileageEditText.setText(value + " "
                                + getDistanceUnits());
                    }
                    // Hides the soft keyboard once input is complete, whether the user pressed
                    // Done or the code triggered it.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            mMileageEditText.getApplicationWindowToken(), 0);
                    mMileageEditText.clearFocus();
                    // Returning true only for DONE lets other editor actions keep their default
                    // handling.
                    handled = true;
                }
                return handled;
            }
        });

        mEngineTypeEditText = (EditText) findViewById(R.id.car_profile_form_enginetype_edtv);
        mEngineTypeEditText.setOnClickListener(new ShowDBDataPickerOnClicked(
                mEngineTypePickerList, this.getResources().getString(
                R.string.engine_type), TAG_ENGINE_TYPE));

        mEngineCapEditText = (EditText) findViewById(R.id.car_profile_form_enginecap_edtv);
        // Steps of 100 from 700 to 5000 inclusive give 44 entries, "700 cc" through "5000 cc"; the
        // listener is built after this line so it captures the generated array.
        mEngineCapPickerList = getEngineCapacity(700, 5000, 100, "cc");
        mEngineCapEditText.setOnClickListener(new ShowDBDataPickerOnClicked(
                mEngineCapPickerList, this.getResources().getString(
                R.string.engine_capacity), TAG_ENGINE_CAPACITY));

        mSpeedUnitEditText = (EditText) findViewById(R.id.car_profile_form_speedunit_edtv);
        // Speed and fuel units start at km/h and km/l, so a new form begins in the metric system
        // with the metric fuel picker attached.
        mSpeedUnitEditText.setText(mSpeedUnitPickerList[0]);
        mSpeedUnitEditText.setOnClickListener(new ShowDBDataPickerOnClicked(
                mSpeedUnitPickerList, "Speed unit", TAG_SPEED_UNIT));

        mFuelUnitEditText = (EditText) findViewById(R.id.car_profile_form_fuelunit_edtv);
        mFuelUnitEditText.setText(mFuelUnitMetricPickerList[0]);
        mFuelUnitEditText.setOnClickListener(new ShowDBDataPickerOnClicked(
                mFuelUnitMetricPickerList, "Fuel Eff.", TAG_FUEL_UNIT_METRIC));

        mProfileProgressBarView = (CarProfileProgressBar) findViewById(R.id.vProfileProgress);

        // Prefilling happens only when the mode is "edit", the id is non-zero and the profile
        // exists; otherwise the form keeps its defaults.
        if (MODE != null && MODE.equals("edit")) {
            if (PROFILE_ID != 0) {
                toEditProfile = DBDataManager.getInstance().getCarProfileById(
                        PROFILE_ID);
                if (toEditProfile != null) {
                    mCarMakeEditText.setText(toEditProfile.getCarMake());
                    mCarModelEditText.setText(toEditProfile.getcarModel());
                    mCarMakeYearEditText.setText(toEditProfile.getCarMakeYear());
                    mCarNickNameEditText.setText(toEditProfile.getCarName());
                    mEngineTypeEditText.setText(toEditProfile.getEngineType());
                    // A capacity of 0 or below leaves the field empty, which saving turns back
                    // into -1.
                    if (toEditProfile.getEngineCapacity() > 0) {
                        mEngineCapEditText.setText(toEditProfile
                                .getEngineCapacity() + " cc");
                    }
                    // Must come before the mileage is set below, because getMileageString takes
                    // its unit from this field's text.
                    mSpeedUnitEditText.setText(getSpeedUnitStringFromUnitSystem(toEditProfile.getUnitSystem()));
                    short unitFuel = toEditProfile.getUnitFuel();
                    mFuelUnitEditText.setText(getFuelUnitStringFromFuelUnit(unitFuel));
                    // Fuel codes at or above USGallon swap in the US fuel picker; lower codes keep
                    // the metric picker attached in initInstances.
                    if (unitFuel >= DBUnitFuel.USGallon) {
                        mFuelUnitEditText.setOnClickListener(new ShowDBDataPickerOnClicked(mFuelUnitUSPickerList,
                                "Fuel Eff.", TAG_FUEL_UNIT_US));
                    }

                    // Stored mileage is in meters and is converted to the profile's unit system
                    // before display; for example 1234.9 converted units display as "1234 km" or
                    // "1234 mile".
                    mMileageEditText.setText(getMileageString(DBConversionUtils.convertDistanceFromMetersLong(toEditProfile.getMileage(), toEditProfile.getUnitSystem())));

                    // Engine type and capacity have no text watcher, so this call makes sure the
                    // bar reflects them after prefilling.
                    updateProfileProgressBar();
                }
            }
        }
    }

    /**
     * Any unit-system code other than METRIC or US falls back to km/h.
     */
    private String getSpeedUnitStringFromUnitSystem(short unitSys) {
        String speedUnitString = "";
        if (unitSys == DBUnitSystem.METRIC) {
            speedUnitString = mSpeedUnitPickerList[0];
        } else if (unitSys == DBUnitSystem.US) {
            speedUnitString = mSpeedUnitPickerList[1];
        } else {
            speedUnitString = mSpeedUnitPickerList[0];
        }

        return speedUnitString;
    }

    /**
     * Maps a stored fuel code to its picker label; unknown codes show as km/l.
     */
    private String getFuelUnitStringFromFuelUnit(short unitFuel) {
        String fuelUnitString = "";
        if (unitFuel == DBUnitFuel.KML) {
            fuelUnitString = mFuelUnitMetricPickerList[0];
        } else if (unitFuel == DBUnitFuel.L100KM) {
            fuelUnitString = mFuelUnitMetricPickerList[1];
        } else if (unitFuel == DBUnitFuel.USGallon) {
            fuelUnitString = mFuelUnitUSPickerList[0];
        } else if (unitFuel == DBUnitFuel.UKGallon) {
            fuelUnitString = mFuelUnitUSPickerList[1];
        } else {
            fuelUnitString = mFuelUnitMetricPickerList[0];
        }

        return fuelUnitString;
    }

    private String getMileageString(double mileage) {
        // The int cast truncates instead of rounding, so 99.9 becomes "99".
        return ((int) mileage) + " " + getDistanceUnits();
    }

    /**
     * helper function for generating a string array of numbers given range
     *
     * @return string array of num unit
     */
    private String[] getEngineCapacity(int start, int stop, int step,
                                       String unit) {
        List<String> value = new ArrayList<String>();
        int count = 0;
        // The stop value is included when the range lands on it exactly; a start above stop gives
        // an empty array.
        for (int st = start; st <= stop; st += step) {
            value.add(String.valueOf(st) + " " + unit);
            count++;
        }

        String[] stringArray = new String[value.size()];
        stringArray = value.toArray(stringArray);
        return stringArray;
    }

    /**
     * Derives the distance unit from the shown speed unit: "mph" gives "mile", and "km/h", empty
     * or any other text gives "km".
     */
    private String getDistanceUnits() {
        String units = mSpeedUnitEditText.getText().toString();
        if (units != null && !units.isEmpty()) {
            if (units.equals(mSpeedUnitPickerList[0])) {
                return "km";
            } else if (units.equals(mSpeedUnitPickerList[1])) {
                return "mile";
            } else {
                return "km";
            }
        } else {
            return "km";
        }
    }

    @Override
    public void onDataPickerSelectListener(NumberPicker numberPicker, String tags) {
        // Each branch first completes mileage editing so the field gets its suffix back, then
        // copies the picked entry from the array that matches the tag.
        if (tags.contentEquals(TAG_ENGINE_CAPACITY)) {
            mMileageEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
            mEngineCapEditText
                    .setText(mEngineCapPickerList[numberPicker.getValue()]);
            updateProfileProgressBar();
        } else if (tags.contentEquals(TAG_ENGINE_TYPE)) {
            mMileageEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
            mEngineTypeEditText.setText(mEngineTypePickerList[numberPicker
                    .getValue()]);
            updateProfileProgressBar();
        } else if (tags.contentEquals(TAG_SPEED_UNIT)) {
            // Reset the fuel unit options to match the chosen speed unit
            int position = numberPicker.getValue();
            // Position 0 is km/h; any other position is treated as mph and switches the fuel field
            // and its picker to the US list, resetting the selection to mpg(US).
            if(position == 0){
                mFuelUnitEditText.setText(mFuelUnitMetricPickerList[0]);
                mFuelUnitEditText.setOnClickListener(new ShowDBDataPickerOnClicked(mFuelUnitMetricPickerList,
                        "Fuel Eff.", TAG_FUEL_UNIT_METRIC));
            }else{
                mFuelUnitEditText.setText(mFuelUnitUSPickerList[0]);
                mFuelUnitEditText.setOnClickListener(new ShowDBDataPickerOnClicked(mFuelUnitUSPickerList,
                        "Fuel Eff.", TAG_FUEL_UNIT_US));
            }
            // The mileage number is not converted here; for example "120 km" is only relabelled to
            // "120 mile" by the DONE call that follows.
            mSpeedUnitEditText.setText(mSpeedUnitPickerList[numberPicker
                    .getValue()]);
            // After the speed unit, so the mileage takes the unit it is saved in.
            mMileageEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
            updateProfileProgressBar();

        } else if (tags.contentEquals(TAG_FUEL_UNIT_METRIC)) {
            mMileageEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
            mFuelUnitEditText.setText(mFuelUnitMetricPickerList[numberPicker
                    .getValue()]);
            updateProfileProgressBar();
        } else if (tags.contentEquals(TAG_FUEL_UNIT_US)) {
            mMileageEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
            mFuelUnitEditText.setText(mFuelUnitUSPickerList[numberPicker
                    .getValue()]);
            updateProfileProgressBar();
        }
    }

    /**
     * Attached only to the free-text fields; setText on them, including the edit-mode prefill,
     * also fires it.
     */
    class CarProfileFormTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Recomputes the bar after every edit instead of tracking counts, so the result never
            // depends on edit order.
            updateProfileProgressBar();
        }
    }

    /**
     * reads the form values and, in edit mode, updates the edited car
     * profile before closing the form
     */
    private void saveUpdateCarProfile() {
        // When make or model is empty, nothing is read or saved and the form stays open, with the
        // toast shown by the check.
        if (infoAbleToUpdateCarProfile()) {
            String carMake = mCarMakeEditText.getText().toString();
            String carModel = mCarModelEditText.getText().toString();
            String carMakeYear = mCarMakeYearEditText.getText().toString();
            String carName = mCarNickNameEditText.getText().toString();
            String engineType = mEngineTypeEditText.getText().toString();
            String engineCapacity = mEngineCapEditText.getText().toString();
            String speedUnit = mSpeedUnitEditText.getText().toString();
            String fuelUnit = mFuelUnitEditText.getText().toString();
            String mileage = mMileageEditText.getText().toString();
            // An empty engine type is stored as "Gasoline".
            if (!stringIsNotNullOrEmpty(engineType)) {
                engineType = "Gasoline";
            }
            // Takes the number before " cc", so "1500 cc" gives 1500, and an empty field is stored
            // as -1.
            String[] enginCap = engineCapacity.split(" ");
            if (enginCap[0] == null || enginCap[0].isEmpty()) {
                engineCapacity = "-1";
            } else {
                engineCapacity = enginCap[0];
            }
            int intEngineCapacity = Integer.parseInt(engineCapacity);

            // The shown unit labels are turned back into the short codes stored on the profile.
            short unitSys = DBUnitSystem
                    .getShortUnitSystemfromSpeedUnitStr(speedUnit);
            short fuelUnitShort = DBUnitFuel.getShortUnitFuelFromString(fuelUnit);

            // Removes the unit suffix: "1234 km" parses to 1234.
            mileage = mileage.trim();
            String mileageArray[] = mileage.split(" ");
            if (mileageArray.length > 0) {
                mileage = mileageArray[0];
            } else {
                mileage = "0";
            }

            int intMileage = 0;
            try {
                // If the text is not a whole number, intMileage stays 0 and the failing text and
                // exception are logged to Crashlytics.
                intMileage = Integer.parseInt(mileage);
            } catch (NumberFormatException e) {
                Crashlytics.log(Log.ERROR, "mileage", "" + mileage);
                Crashlytics.logException(e);
            }

            // Only edit mode writes to storage here; in any other mode the form just closes with
            // RESULT_OK.
            if (MODE.equals("edit")) {
                if (toEditProfile != null) {
                    CarProfile updatedCarProfile = DBDataManager.getInstance().updateCarProfile(PROFILE_ID, carMake, carModel,
                            carMakeYear, carName, engineType, intEngineCapacity,
                            unitSys, fuelUnitShort, intMileage);

                    if(updatedCarProfile != null){
                        // Only when the updated profile has an attached device and a device is
                        // currently connected is that device's fuel consumption checked again.
                        if(updatedCarProfile.getAttachedDevice() != null && DBDeviceManager.getInstance().isConnectedToDevice()){
                            DBFW104Handler.getInstance().checkAndSetFuelConsumption(updatedCarProfile.getAttachedDevice().getDeviceID());
                        }
                    }

                    // Posted whenever an edit was attempted, so screens showing the trip log can
                    // redraw with the new units or mileage.
                    DBMainBus.getInstance().post(new DBRefreshUIRequest(DBRefreshUIRequest.TRIP_LOG));
                }
            }
            // The caller gets RESULT_OK whenever the check passed, whether or not a profile was
            // written.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * check the mandatory data so that it can update a car profile
     *
     * @return true if car make and car model are not empty
     * otherwise false
     */
    private boolean infoAbleToUpdateCarProfile() {
        boolean result = false;
        // Only make and model are mandatory; the other seven fields affect the bar but not whether
        // saving is allowed.
        if (stringIsNotNullOrEmpty(mCarMakeEditText.getText().toString())
                && stringIsNotNullOrEmpty(mCarModelEditText.getText().toString())) {
            result = true;
        } else {
            Toast.makeText(this, "Please Enter required field.",
                    Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * helper function for updating profile progress bar to show whether
     * all fields are filled
     */
    private void updateProfileProgressBar() {
        int countFilledFields = 0;

        // count the fields which aren't empty
        if (stringIsNotNullOrEmpty(mCarMakeEditText.getText().toString())) {
            countFilledFields++;
        }
        if (stringIsNotNullOrEmpty(mCarModelEditText.getText().toString())) {
            countFilledFields++;
        }
        if (stringIsNotNullOrEmpty(mCarMakeYearEditText.getText().toString())) {
            countFilledFields++;
        }
        if (stringIsNotNullOrEmpty(mCarNickNameEditText.getText().toString())) {
            countFilledFields++;
        }
        if (stringIsNotNullOrEmpty(mEngineTypeEditText.getText().toString())) {
            countFilledFields++;
        }
        if (stringIsNotNullOrEmpty(mEngineCapEditText.getText().toString())) {
            countFilledFields++;
        }
        if (stringIsNotNullOrEmpty(mSpeedUnitEditText.getText().toString())) {
            countFilledFields++;
        }
        if (stringIsNotNullOrEmpty(mFuelUnitEditText.getText().toString())) {
            countFilledFields++;
        }
        if (stringIsNotNullOrEmpty(mMileageEditText.getText().toString())) {
            countFilledFields++;
        }

        // Nine is the number of fields checked above; any empty field shows the incomplete colors.
        if (countFilledFields < 9) {
            // show the profile as incomplete
            mProfileProgressBarView.setProgress(getResources().getColor(
                    R.color.broom), getResources()
                    .getColor(R.color.treePoppy), false);
        } else if (countFilledFields == 9) {
            // show the profile as complete
            mProfileProgressBarView.setProgress(getResources().getColor(
                    R.color.greenYellow), getResources().getColor(
                    R.color.springGreen), true);
        }
    }

    /**
     * wraper helper function for checking whether it is null or empty
     */
    private boolean stringIsNotNullOrEmpty(String text) {
        boolean returnVal = false;
        // Empty means zero length, so a string of only spaces counts as filled.
        if (text != null && !text.isEmpty()) {
            returnVal = true;
        }
        return returnVal;
    }

    /**
     * creating action menu button at the right side of tool bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_car_profile, menu);
        return true;
    }

    /**
     * event listener for action menu button. when user click one of the
     * buttons. it will pick up the appropriate action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_create:
                // Closes the form only if the required-field check inside passes; either way the
                // event is consumed.
                saveUpdateCarProfile();

                return true;
            case android.R.id.home:
                // The toolbar back arrow set up in initInstances cancels the form without saving.
                setResult(RESULT_CANCELED);
                finish();
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Holds one field's options, header and tag so that tapping the field opens a picker with
     * them; a field switches lists by getting a new instance of this listener.
     */
    class ShowDBDataPickerOnClicked implements View.OnClickListener {
        private String[] mDisplayValue;
        private String mHeader;
        private String mTag;

        public ShowDBDataPickerOnClicked(String[] displayValue, String header,
                                         String tag) {
            mDisplayValue = displayValue;
            mHeader = header;
            mTag = tag;
        }

        @Override
        public void onClick(View v) {
            // popup a dialog picker with value specified at the constructor of
            // this view
            DBDataPickerDialogFragment.newInstance(mDisplayValue, mHeader).show(
                    getSupportFragmentManager(), mTag);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as current for the crouton manager each time it returns to the
        // foreground.
        DBCroutonManager.getInstance().setCurrentActivity(this);
    }

    /**
     * Preserves the mode and the edited profile id
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MODE and PROFILE_ID are static, so they are written into the bundle to survive the
        // process being killed.
        outState.putString("mode", MODE);
        outState.putLong("profile_id", PROFILE_ID);
    }

    /**
     * Restores the mode and the edited profile id
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        MODE = savedInstanceState.getString("mode");
        // Assigns the same values onCreate already read from the bundle, so the fields stay
        // consistent after restore.
        PROFILE_ID = savedInstanceState.getLong("profile_id", 0);
    }

}
