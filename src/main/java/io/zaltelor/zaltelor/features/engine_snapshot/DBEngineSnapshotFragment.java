/*
 * Shows the engine snapshot: a list of stored PID details, read from DBDataManager and drawn
 * through DBEngineSnapshotListAdapter, plus a reload button in the options menu. The button is
 * enabled only while the device connection status is at least RECEIVING_REALTIME_DATA and the
 * selected car profile is the connected one. Pressing it asks DBFW104Handler for fresh PIDs and
 * greys the button out. Results arrive as bus events, received only between onStart and onStop,
 * which reload the list and turn the button back on.
 */
package io.zaltelor.zaltelor.features.engine_snapshot;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.NestedActivityResultFragment;
import com.squareup.otto.Subscribe;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.event.DBZaltelorDeviceConnectionChanged;
import io.zaltelor.zaltelor.event.DBRequestPidsStateChanged;
import io.zaltelor.zaltelor.manager.DBCroutonManager;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBFW104Handler;
import io.zaltelor.zaltelor.manager.DBMainBus;
import io.zaltelor.zaltelor.manager.DBMixpanelManager;
import io.zaltelor.zaltelor.model.PidDetail;
import io.zaltelor.zaltelor.orm.CarProfile;

import java.util.Date;
import java.util.List;

public class DBEngineSnapshotFragment extends NestedActivityResultFragment {

    private ListView mEngineSnapshotListview;
    private DBEngineSnapshotListAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter at creation; later reloads go straight into
     * the adapter and do not update this field.
     */
    private List<PidDetail> mPidDetailList;
    /**
     * Kept from onCreateOptionsMenu so the bus handlers can toggle the reload item; it stays null
     * until the menu is built, and toggling does nothing until then.
     */
    private Menu menu;


    public DBEngineSnapshotFragment() {
    }

    /**
     * Attaches an empty argument bundle; nothing in this fragment reads arguments.
     */
    public static DBEngineSnapshotFragment newInstance() {
        DBEngineSnapshotFragment fragment = new DBEngineSnapshotFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected on
        // this fragment, so the reload button would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.engine_snapshot_fragment, container, false);
        initInstance(rootView);
        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Called from onCreateView, so the list is queried once per view creation; the adapter puts an
     * intro row ahead of these entries.
     */
    public void initInstance(View rootView) {
        mEngineSnapshotListview = (ListView) rootView.findViewById(R.id.engine_snapshot_listview);
        mPidDetailList = DBDataManager.getInstance().queryPidDetailsList();
        mAdapter = new DBEngineSnapshotListAdapter(getActivity(), mPidDetailList);
        mEngineSnapshotListview.setAdapter(mAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // Clears everything already in the shared menu, so only this fragment's reload item is
        // left after inflation.
        menu.clear();

        menuInflater.inflate(R.menu.menu_reload_engine_snapshot, menu);

        // Must be stored before setupReloadPIDsButtonState runs, because setReloadPIDsButtonEnable
        // finds the item through this field.
        this.menu = menu;
        setupReloadPIDsButtonState();

        super.onCreateOptionsMenu(menu, menuInflater);

        Log.wtf("PID","create Reload Button");
    }

    /**
     * Returns true only when a request was sent. With no connected car (an error is shown) or no
     * trip date it returns false at once; for other items, or a trip that started too recently,
     * super decides.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        if (item.getItemId() == R.id.action_reload_engine_snapshot) {

            Log.wtf("PID","on selected");

            CarProfile carProfile = DBDataManager.getInstance().queryConnectedCarProfile();

            if (carProfile == null) {
                DBCroutonManager.getInstance().showErrorCannotRefreshPIDs();
                return returnValue;
            }

            Date latestDate = DBDataManager.getInstance().dateOfLatestStartTripOfCar(carProfile);

            if (latestDate == null) {
                return returnValue;
            }

            // PIDs may only be refreshed once the latest trip started more than 5 minutes ago
            if (latestDate.getTime() < new Date().getTime() - 300000L) {
                // Example: a trip that started 6 minutes ago has a start time 360000 ms before
                // now, below now minus 300000, so this runs; one that started 2 minutes ago is
                // only 120000 ms back and gets the delay notification instead.
                DBFW104Handler.getInstance().requestPids();
                DBMixpanelManager.getInstance().track("Refresh PIDs");
                // Stays disabled until a bus event re-enables it, which also blocks repeated
                // requests in the meantime.
                setReloadPIDsButtonEnable(false);
                returnValue = true;
            } else {
                DBCroutonManager.getInstance().showPidDelayNotMetNotification();
                DBMixpanelManager.getInstance().track("Refresh PIDs too early");
            }
        }
        return returnValue || super.onOptionsItemSelected(item);
    }



    /**
     * Enabled only when the connection status reaches RECEIVING_REALTIME_DATA or higher and the
     * selected car's id equals the connected car id.
     */
    public void setupReloadPIDsButtonState() {
        DBDataManager dataManager = DBDataManager.getInstance();

        if (dataManager.getZaltelorDeviceConnectionStatus() >= DBConnectionStatus.RECEIVING_REALTIME_DATA) {

            Long selectedCarID = dataManager.getSelectedCarProfile().getId();
            Long connectedCarID = dataManager.getConnectedCarId();

            // equals compares the boxed Long values; == would compare object identity and could
            // fail for equal ids.
            setReloadPIDsButtonEnable(selectedCarID.equals(connectedCarID));
        } else {
            setReloadPIDsButtonEnable(false);
        }
    }

    /**
     * Switches between the blue and grey refresh icons together with the enabled flag; does
     * nothing if the menu is not built yet or has no reload item.
     */
    public void setReloadPIDsButtonEnable(boolean state) {
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_reload_engine_snapshot);

            if (state == true) {
                if (item != null) {
                    item.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.icon_refresh_blue));
                    item.setEnabled(true);
                }
            } else {
                if (item != null) {
                    item.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.icon_refresh_grey));
                    item.setEnabled(false);
                }
            }
        }
    }

    /**
     * Only state 5 triggers a reload: the list is queried again, handed to the adapter and
     * redrawn, and the button is turned back on.
     */
    @Subscribe
    public void onRequestPidStateChanged(DBRequestPidsStateChanged event) {
        if (event.getState() == 5) {
            List<PidDetail> pidDetailList = DBDataManager.getInstance().queryPidDetailsList();

            mAdapter.setPIDsDetailList(pidDetailList);
            mAdapter.notifyDataSetChanged();

            setReloadPIDsButtonEnable(true);
        }
    }

    /**
     * Applies the same rule as setupReloadPIDsButtonState, but takes the status from the event
     * instead of from DBDataManager.
     */
    @Subscribe
    public void onDeviceStateChanged(DBZaltelorDeviceConnectionChanged event) {
        if (event.getConnectionStatus() >= DBConnectionStatus.RECEIVING_REALTIME_DATA) {
            if (DBDataManager.getInstance().getConnectedCarId().equals(DBDataManager.getInstance().getSelectedCarProfile().getId())) {
                setReloadPIDsButtonEnable(true);
            } else {
                setReloadPIDsButtonEnable(false);
            }
        } else {
            setReloadPIDsButtonEnable(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with unregister in onStop, so the Subscribe handlers run only while the fragment
        // is started.
        DBMainBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        DBMainBus.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
