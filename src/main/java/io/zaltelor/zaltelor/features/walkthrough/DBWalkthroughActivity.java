/*
 * Hosts the device pairing and car profile setup walkthrough, showing one page fragment at a time
 * in a single container, with a step indicator fragment beside it. Pages subclass
 * DBWalkthroughStepFragment, move on by calling goToPage, and store what the user enters in the
 * shared profileInfo, which the activity persists across recreation. Pairing runs in
 * DBDeviceListActivity; its result is only recorded in goToState, and the matching page is opened
 * later, when the window regains focus. The last step creates a car profile from profileInfo,
 * links it to the device by verification code and hands over to DBInitializationActivity.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.NumberPicker;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBWTPairingError;
import io.zaltelor.zaltelor.features.car_profile.DBCarProfileActivity;
import io.zaltelor.zaltelor.features.device_list.DBDeviceListActivity;
import io.zaltelor.zaltelor.manager.DBCroutonManager;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.model.DBWalkthroughProfileInfo;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.shared_components.dialog.DBDataPickerDialogFragment;

public class DBWalkthroughActivity extends FragmentActivity
    implements DBDataPickerDialogFragment.DataPickerDialogListener {

    private static final String LOG_TAG = DBWalkthroughActivity.class.getSimpleName();

    /**
     * The current page fragment is always added under this tag, so getMainStepFragment can find it
     * for back presses and picker callbacks.
     */
    private static final String PAGE_FRAGMENT_TAG = "PAGE_FRAGMENT_TAG";

    public enum DBWalkthroughPageName {
        START_ENGINE,
        PLUG_IN,
        DOUBLE_BEEP,
        DOUBLE_BEEP_AGAIN,
        SUPPORT,
        VERIFY,
        CAR_PROFILE_EXISTS,
        CREATE_CAR_PROFILE,
        ENGINE,
        SPEED_UNIT,
        FUEL_UNIT,
        MILEAGE
    }

    /**
     * Base for every walkthrough page. It reports its step number to the indicator each time it
     * resumes, and it carries a back-navigation flag that survives recreation.
     */
    public static abstract class DBWalkthroughStepFragment extends Fragment {
        /**
         * When false, the activity's onBackPressed ignores the back press while this page is
         * showing.
         */
        public boolean canGoBack = true;

        public abstract int stepNum();

        @Override
        public void onResume() {
            super.onResume();
            DBWalkthroughActivity parentActivity = (DBWalkthroughActivity) getActivity();
            if (parentActivity != null) {
                parentActivity.updateStepIndicator(stepNum());
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Saved with the fragment, so a page that blocks back keeps blocking it after rotation
            // or a process restore.
            outState.putBoolean("canGoBack", canGoBack);
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);

            if (savedInstanceState != null) {
                canGoBack = savedInstanceState.getBoolean("canGoBack");
            }
        }

        public boolean overrideBackPressed() {
            return canGoBack;
        }

        /**
         * Does nothing here; the activity forwards every data picker selection to the current page
         * through this method, so a page must override it to react.
         */
        public void onDataPickerSelected(NumberPicker numberPicker, String tag) {

        }

        public DBWalkthroughActivity getWalkthroughActivity() {
            return (DBWalkthroughActivity) getActivity();
        }

        public DBWalkthroughProfileInfo getWalkthroughProfileInfo() {
            return getWalkthroughActivity().getProfileInfo();
        }
    }

    private DBWalkthroughStepIndicatorFragment mStepIndicator;

    /**
     * A page change deferred from onActivityResult until the window regains focus; NONE means
     * nothing is pending.
     */
    enum GoToState {
        NONE,
        VERIFY,
        BEEP_AGAIN,
        SUPPORT
    }

    private GoToState goToState = GoToState.NONE;

    protected DBWalkthroughProfileInfo profileInfo = new DBWalkthroughProfileInfo();

    public DBWalkthroughProfileInfo getProfileInfo() {
        return profileInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.walkthrough_activity);
        mStepIndicator = (DBWalkthroughStepIndicatorFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_step_indicator);

        if (savedInstanceState == null) { // init status of the walkthrough, no restore
            // get first page from intent and start it
            DBWalkthroughPageName pageName = (DBWalkthroughPageName) getIntent().getSerializableExtra("access_page");
            DBWalkthroughStepFragment mainFragment = getNewFragmentFromPageName(pageName);
            mStepIndicator.setInitialState();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.walkthrough_fragment_container, mainFragment, PAGE_FRAGMENT_TAG)
                    .commit();
        } else {
            // On recreation the fragment manager restores the page and the back stack itself, so
            // only the pending page change and the collected profile data are restored here.
            goToState = (GoToState) savedInstanceState.getSerializable("goToState");
            profileInfo = savedInstanceState.getParcelable("profileInfo");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // goToState is saved so that a pairing result which arrived just before recreation still
        // opens its page.
        outState.putSerializable("goToState", goToState);
        outState.putParcelable("profileInfo", profileInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus returns after onResume, so the deferred page change is committed while the
        // activity is running again rather than from onActivityResult, which runs before onResume.
        if (hasFocus) {
            // may commit a fragment transaction to the pending page
            checkGoToState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // DBCroutonManager is given this activity while it is in the foreground and null once it
        // is paused.
        DBCroutonManager.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DBCroutonManager.getInstance().setCurrentActivity(null);
    }

    /**
     * Replaces the current page with a new fragment that slides in from the right, and pushes the
     * change onto the back stack so back returns to the previous page with the reverse slide. The
     * commit is asynchronous, so callers receive the fragment and can set fields on it before it
     * is attached.
     */
    public DBWalkthroughStepFragment goToPage(DBWalkthroughPageName pageName) {
        DBWalkthroughStepFragment mainFragment = getNewFragmentFromPageName(pageName);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right)
                .replace(R.id.walkthrough_fragment_container, mainFragment, PAGE_FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();

        return mainFragment;
    }

    protected void checkGoToState() {
        // Each case clears goToState before navigating, so a later focus change, such as after a
        // dialog closes, does not push the same page again.
        switch (goToState) {
            case VERIFY: {
                goToState = GoToState.NONE; 					//reset goToState

                goToPage(DBWalkthroughPageName.VERIFY);
            } break;
            case BEEP_AGAIN: {
                goToState = GoToState.NONE; 					//reset goToState

                goToPage(DBWalkthroughPageName.DOUBLE_BEEP_AGAIN);
            } break;
            case SUPPORT: {
                goToState = GoToState.NONE; 					//reset goToState

                // The cast holds because getNewFragmentFromPageName maps SUPPORT to
                // DBWalkthroughSupportFragment.
                DBWalkthroughSupportFragment supportFragment = (DBWalkthroughSupportFragment) goToPage(DBWalkthroughPageName.SUPPORT);
                supportFragment.pairingError = DBWTPairingError.DEVICE_NOT_FOUND;
            } break;
            default: // NONE
                break;
        }
    }

    /**
     * Stores a car profile built from everything the pages collected in profileInfo, then links it
     * to the paired device identified by the verification code. Only when linking succeeds does it
     * open DBInitializationActivity and finish; otherwise nothing further happens here.
     */
    public void createProfileAndGoToInitialization() {
        /**
         *  Fill the data from previous selection
         */
        CarProfile carProfile = DBDataManager.getInstance().createCarProfile(
                profileInfo.getMake(), profileInfo.getModel(), profileInfo.getYear(),
                profileInfo.getNickName(), profileInfo.getEngineType(), profileInfo.getEngineCap(),
                profileInfo.getUnitSystemShort(), profileInfo.getFuelUnitShort(),
                profileInfo.getMileage());

        //update car_device_link table
        boolean linkCarAndDeviceSuccess =
                DBDataManager.getInstance().linkCarProfileAndDeviceProfileFromId(
                        carProfile.getId(), profileInfo.getVerificationCode());

        if (linkCarAndDeviceSuccess) {
            Intent intent = new Intent(this, DBInitializationActivity.class);
            // Clearing the task removes the walkthrough and everything beneath it, so back from
            // initialization cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);  // start initialization in a fresh task
            startActivity(intent);
            finish();
        }
    }

    public void updateStepIndicator(int stepNum) {
        mStepIndicator.updateToStep(stepNum);
    }

    /**
     * Creates a new fragment for the given walkthrough page.
     */
    DBWalkthroughStepFragment getNewFragmentFromPageName(DBWalkthroughPageName page) {
        DBWalkthroughStepFragment fragment;
        // Each of the twelve page names has its own case; the default branch falls back to the
        // start-engine page.
        switch(page) {
            case START_ENGINE: {
                fragment = new DBWalkthroughStartEngineFragment();
            } break;
            case PLUG_IN: {
                fragment = new DBWalkthroughPluginFragment();
            } break;
            case DOUBLE_BEEP: {
                fragment = new DBWalkthroughDoubleBeepFragment();
            } break;
            case DOUBLE_BEEP_AGAIN: {
                fragment = new DBWalkthroughDoubleBeepAgainFragment();
            } break;
            case SUPPORT: {
                fragment = new DBWalkthroughSupportFragment();
            } break;
            case VERIFY: {
                fragment = new DBWalkthroughVerifyFragment();
            } break;
            case CAR_PROFILE_EXISTS: {
                fragment = new DBWalkthroughProfileExistFragment();
            } break;
            case CREATE_CAR_PROFILE: {
                fragment = new DBWalkthroughCreateProfileFragment();
            } break;
            case ENGINE: {
                fragment = new DBWalkthroughEngineFragment();
            } break;
            case SPEED_UNIT: {
                fragment = new DBWalkthroughSpeedUnitFragment();
            } break;
            case FUEL_UNIT: {
                fragment = new DBWalkthroughFuelUnitFragment();
            } break;
            case MILEAGE: {
                fragment = new DBWalkthroughMileageFragment();
            } break;
            default: {
                fragment = new DBWalkthroughStartEngineFragment();
            }
        }

        return fragment;
    }

    /**
     * Opens the device list in the given mode under request code 384, which onActivityResult
     * matches to read the pairing outcome.
     */
    public void showDeviceListPage(DBDeviceListActivity.DeviceListActivityState state) {
        Intent intent = new Intent(this, DBDeviceListActivity.class);
        intent.putExtra(getString(R.string.key_db_device_list_activity_state), state);
        startActivityForResult(intent, 384);
    }

    public void showProfileListPage() {
        Intent intent = new Intent(this, DBCarProfileActivity.class);
        // Only the verification code from profileInfo is passed along, and no result is awaited.
        intent.putExtra("verification_code", profileInfo.getVerificationCode());
        startActivity(intent);
    }

    private DBWalkthroughStepFragment getMainStepFragment() {
        return (DBWalkthroughStepFragment) getSupportFragmentManager().findFragmentByTag(PAGE_FRAGMENT_TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Turns the device list result into a pending page. Success in WT_NORMAL mode leads to
        // VERIFY, success in WT_EXCEPTION mode leads to DOUBLE_BEEP_AGAIN, and failure leads to
        // SUPPORT with DEVICE_NOT_FOUND. A non-OK result code, or success with any other mode,
        // leaves goToState unchanged.
        if (requestCode == 384) {
            if (resultCode == RESULT_OK) {
                boolean success = data.getBooleanExtra(
                        getString(R.string.key_db_device_list_activity_success), false);
                if (success) {
                    Log.d(LOG_TAG, "bt success");
                    DBDeviceListActivity.DeviceListActivityState state =
                            (DBDeviceListActivity.DeviceListActivityState)
                                    data.getSerializableExtra(
                                            getString(R.string.key_db_device_list_activity_state));

                    if(state == DBDeviceListActivity.DeviceListActivityState.WT_NORMAL) {
                        goToState = GoToState.VERIFY;
                    } else if (state == DBDeviceListActivity.DeviceListActivityState.WT_EXCEPTION) {
                        goToState = GoToState.BEEP_AGAIN;
                    }
                } else {
                    Log.d(LOG_TAG, "bt failed");
                    goToState = GoToState.SUPPORT;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Gives the current page a chance to update canGoBack, then pops the back stack or leaves
        // only if the page still allows going back.
        DBWalkthroughStepFragment mainFragment = getMainStepFragment();
        mainFragment.overrideBackPressed();
        if (mainFragment.canGoBack) super.onBackPressed();
    }

    @Override
    public void onDataPickerSelectListener(NumberPicker numberPicker, String tag) {
        // Picker dialogs report to the activity, which hands the selection to whichever page is
        // showing.
        getMainStepFragment().onDataPickerSelected(numberPicker, tag);
    }
}
