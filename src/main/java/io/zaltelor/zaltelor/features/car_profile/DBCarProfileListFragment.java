/*
 * Lists every stored car profile and lets the user link one of them to the current device. Tapping
 * a row opens a confirmation dialog, and its wording depends on whether the profile already has an
 * attached device. The dialog carries the profile id as a string and answers through
 * onConfirmClickListener, because this fragment is its target. On confirmation the id is linked
 * with the verification code taken from the host activity's intent. If linking succeeds, the app
 * moves on to DBInitializationActivity.
 */
package io.zaltelor.zaltelor.features.car_profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.NestedActivityResultFragment;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.features.walkthrough.DBInitializationActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.shared_components.dialog.ConfirmDialogFragment;
import io.zaltelor.zaltelor.views.CarProfileListItem;

import java.util.List;

public class DBCarProfileListFragment extends NestedActivityResultFragment implements ConfirmDialogFragment.ConfirmDialogListener {

    private List<CarProfile> carProfileList;
    private ListView listView;

    private DBCarProfileListAdapter listAdapter;

    private CarProfileListItem cpi1, cpi3, cpi4;
    private DBDataManager dbDataManager;

    private ConfirmDialogFragment dialogFragment;


    /**
     * An empty arguments Bundle is attached so that getArguments() returns a Bundle rather than
     * null for fragments made here.
     */
    public static DBCarProfileListFragment newInstance() {
        DBCarProfileListFragment fragment = new DBCarProfileListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.car_profile_list_fragment, container, false);

        // initialize instance of other ui classes
        initInstances(rootView);

        return rootView;

    }


    /**
     * initializes instance and properties of views
     *
     * @param rootView the inflated fragment layout
     */
    private void initInstances(View rootView) {

        dbDataManager = DBDataManager.getInstance();
        carProfileList = dbDataManager.queryAllCarProfile();
        Toast.makeText(getActivity(), carProfileList.size()+"", Toast.LENGTH_SHORT).show();

        // Construct our model data and the list adapter
        listView = (ListView) rootView.findViewById(R.id.listView);
        List<CarProfile> carProfileList = DBDataManager.getInstance().queryAllCarProfile();

        // The adapter gets the list as queried at this moment, and rows reflect only what that
        // list holds.
        listAdapter = new DBCarProfileListAdapter(carProfileList);
        listView.setAdapter(listAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // getItem returns Object, so the cast relies on the
                                                // adapter holding CarProfile rows.
                                                CarProfile carProfile = (CarProfile) listAdapter.getItem(position);
                                                // A non-null attached device means the profile is
                                                // already matched, so the user is asked to override
                                                // that match instead of confirming a new one.
                                                if (carProfile.getAttachedDevice() != null) {
                                                    // The id is turned into a string because the dialog
                                                    // carries a String payload, and
                                                    // onConfirmClickListener parses it back into a long.
                                                    showConfirmDialog("" + carProfile.getId());
                                                } else {
                                                    showConfirmNewCarDialog("" + carProfile.getId());
                                                }
                                            }
                                        }

        );


    }


    private void showConfirmDialog(String carId) {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance("Force this car profile to forget the old device?", "This car profile has already been matched with an other device.\n\nDo you want to force it to forget the old device and match with this one instead?", carId);
        // Setting this fragment as the target is how the dialog can reach this fragment's
        // ConfirmDialogListener callback.
        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    private void showConfirmNewCarDialog(String carId) {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance("Confirm matching between this device and car profile?", "The device will automatically connect with this car profile next time.", carId);
        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }


    public void gotoMain() {
        Intent intent = new Intent(getActivity(), DBMainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only redraws from the adapter's current list; the data manager is not queried again
        // here.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onConfirmClickListener(boolean isConfirm, String profileId) {
        if (isConfirm) {
            // getStringExtra returns null when the host activity's intent has no
            // "verification_code" extra.
            String verificationCode = getActivity().getIntent().getStringExtra("verification_code");
            // Long.parseLong throws NumberFormatException on a non-numeric id; ids built from
            // getId() in the click handler are numeric.
            boolean linkCarAndDeviceSuccess = DBDataManager.getInstance().linkCarProfileAndDeviceProfileFromId(Long.parseLong(profileId), verificationCode);
            if (linkCarAndDeviceSuccess) {
                Intent intent = new Intent(getActivity(), DBInitializationActivity.class);
                // NEW_TASK together with CLEAR_TOP starts initialization with any activities above
                // an existing DBInitializationActivity removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The host activity is finished so that pressing back does not return to profile
                // selection after a successful link.
                getActivity().finish();
            }
        }
    }
}
