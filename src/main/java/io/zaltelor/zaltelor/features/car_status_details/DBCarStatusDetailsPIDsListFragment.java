/*
 * Shows the car's PID readings in a list and offers a floating button to request fresh ones from
 * the device. A click needs a connected car whose latest trip started more than five minutes ago;
 * then it sends the request and disables the button. When the bus reports that the request ended,
 * the list is queried again and the button is re-enabled. The button's enabled state also follows
 * the device connection, and the fragment is registered on the bus only between onStart and
 * onStop.
 */
package io.zaltelor.zaltelor.features.car_status_details;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gc.materialdesign.views.ButtonFloat;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.NestedActivityResultFragment;
import com.squareup.otto.Subscribe;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.constant.DBRequestState;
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

public class DBCarStatusDetailsPIDsListFragment extends NestedActivityResultFragment {
	private ButtonFloat buttonFloat;

	private ListView listView;
	
	private DBCarStatusDetailsPIDsAdapter adapter;
	
	private List<PidDetail> pidDetailList;

	public static DBCarStatusDetailsPIDsListFragment newInstance() {
		DBCarStatusDetailsPIDsListFragment fragment = new DBCarStatusDetailsPIDsListFragment();
		Bundle args = new Bundle();
		
		fragment.setArguments(args);
		return fragment;
	}

	public DBCarStatusDetailsPIDsListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.car_status_pids_list_fragment, container, false);

		initInstances(rootView);

		return rootView;
	}

	private void initInstances(View rootView) {
        //Here is float button for refresh button
		buttonFloat = (ButtonFloat) rootView.findViewById(R.id.btRefresh);
		// With no connected car an error notice is shown; if the latest trip date is null nothing
		// happens at all.
		buttonFloat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CarProfile carProfile = DBDataManager.getInstance().queryConnectedCarProfile();
					if (carProfile == null) {
						DBCroutonManager.getInstance().showErrorCannotRefreshPIDs();
						return;
					}
					Date latestDate = DBDataManager.getInstance().dateOfLatestStartTripOfCar(carProfile);
					if (latestDate != null) {
						// 1000 * 60 * 5 is 300000 ms, so a trip that started 4 minutes ago gets
						// the too-early notice instead of a request.
						if (latestDate.getTime() < new Date().getTime() - 1000 * 60 * 5) {
							// the latest trip of the car started more than 5 minutes ago
							DBFW104Handler.getInstance().requestPids();
							DBMixpanelManager.getInstance().track("Refresh PIDs");		
							setBackgroundColorDrawable(R.drawable.float_button_background_disabled);
							// The button stays disabled until onRequestPidStateChanged sees the
							// ENDED state.
							buttonFloat.setEnabled(false);
						} else {
							DBCroutonManager.getInstance().showPidDelayNotMetNotification();
							DBMixpanelManager.getInstance().track("Refresh PIDs too early");
						}
					}
				}
			});
		
		listView = (ListView) rootView.findViewById(R.id.listView);
		
		// The adapter keeps this list reference; later refreshes hand it a newly queried list.
		pidDetailList = DBDataManager.getInstance().queryPidDetailsList();
		
		adapter = new DBCarStatusDetailsPIDsAdapter(getActivity(), pidDetailList);
		listView.setAdapter(adapter);
	}

	@SuppressLint("NewApi")
	private void setBackgroundColorDrawable(int drawableId) {
		// Devices above SDK 16 use setBackground and the rest use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > 16) {
			buttonFloat.setBackground(getResources().getDrawable(drawableId));
		} else {
			buttonFloat.setBackgroundDrawable(getResources().getDrawable(drawableId));
		}
	}
	
	@Subscribe
	public void onRequestPidStateChanged(DBRequestPidsStateChanged event) {
		// States other than ENDED are ignored, so the button stays disabled while a request runs.
		if (event.getState() == DBRequestState.ENDED) {
			List<PidDetail> pidDetailList = DBDataManager.getInstance().queryPidDetailsList();
			adapter.setPIDsDetailList(pidDetailList);
			adapter.notifyDataSetChanged();

			// reset refresh
			setBackgroundColorDrawable(R.drawable.float_button_background_enabled);
			buttonFloat.setEnabled(true);
		}
	}

	@Subscribe
	public void onDeviceStateChanged(DBZaltelorDeviceConnectionChanged event) {
		// Enabled only when the device is at least receiving realtime data and the selected car is
		// the one connected; any other status disables the button.
		if ((event.getConnectionStatus() >= DBConnectionStatus.RECEIVING_REALTIME_DATA) && (DBDataManager.getInstance().getSelectedCarProfile().getId().equals(DBDataManager.getInstance().getConnectedCarId()))) {
			buttonFloat.setEnabled(true);
			setBackgroundColorDrawable(R.drawable.float_button_background_enabled);
		} else {
			buttonFloat.setEnabled(false);
			setBackgroundColorDrawable(R.drawable.float_button_background_disabled);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DBMainBus.getInstance().register(this);
		// Applies the current connection status at once, so the button is right before the first
		// bus event arrives.
		onDeviceStateChanged(new DBZaltelorDeviceConnectionChanged(DBDataManager.getInstance().getZaltelorDeviceConnectionStatus()));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregistering here stops bus events from reaching the fragment after it stops.
		DBMainBus.getInstance().unregister(this);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
