package io.zaltelor.zaltelor.features.device_list;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import app.akexorcist.bluetoothspp.library.BluetoothState;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.event.DBCommunicationFailed;
import io.zaltelor.zaltelor.event.DBZaltelorDeviceConnectionChanged;
import io.zaltelor.zaltelor.manager.DBCroutonManager;
import io.zaltelor.zaltelor.manager.DBDeviceManager;
import io.zaltelor.zaltelor.manager.DBMainBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the bonded Bluetooth devices. Picking one connects to it and waits until the device has
 * sent its ID: a known device logs in (HANDSHAKING), an unknown or unattached one becomes the
 * pending device (CONNECTED_NOT_LOGGED_IN). The result is RESULT_OK with
 * - key_db_device_list_activity_success: whether the ID arrived before the timeout,
 * - key_db_device_list_activity_state: the state the caller gave, echoed back,
 * - BluetoothState.EXTRA_DEVICE_ADDRESS: the picked device's address.
 * Back before picking gives RESULT_CANCELED.
 */
public class DBDeviceListActivity extends ActionBarActivity {

    private static final String LOG_TAG = DBDeviceListActivity.class.getSimpleName();

    /**
     * Milliseconds to wait for the device's ID after connecting.
     */
    private static final int CONNECTION_TIMEOUT = 30 * 1000;

    private static final String KEY_NAME = "name";
    private static final String KEY_ADDRESS = "address";

    /**
     * Which walkthrough step asked for the list; the caller decides the next page from it.
     */
    public enum DeviceListActivityState {
        WT_NORMAL,
        WT_EXCEPTION
    }

    private DeviceListActivityState mState;

    private ListView mDeviceListView;
    private TextView mMessageTextView;

    private List<Map<String, String>> mDevices = new ArrayList<>();

    /**
     * Address of the picked device; null until a row is picked.
     */
    private String mConnectingAddress = null;

    private Handler mTimeoutHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_list_activity);

        mState = (DeviceListActivityState) getIntent().getSerializableExtra(
                getString(R.string.key_db_device_list_activity_state));

        mMessageTextView = (TextView) findViewById(R.id.device_list_message_textview);
        mMessageTextView.setText(R.string.db_device_list_message);

        mDeviceListView = (ListView) findViewById(R.id.device_list_listview);
        mDeviceListView.setEmptyView(findViewById(R.id.device_list_empty_textview));

        loadBondedDevices();
        mDeviceListView.setAdapter(new SimpleAdapter(this, mDevices,
                android.R.layout.simple_list_item_2,
                new String[]{KEY_NAME, KEY_ADDRESS},
                new int[]{android.R.id.text1, android.R.id.text2}));

        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deviceClicked(mDevices.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        DBCroutonManager.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DBCroutonManager.getInstance().setCurrentActivity(null);
    }

    @Override
    protected void onDestroy() {
        stopWaiting();
        super.onDestroy();
    }

    /**
     * Fills the rows from the adapter's bonded devices. No adapter (no Bluetooth hardware) gives
     * an empty list.
     */
    private void loadBondedDevices() {
        mDevices.clear();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }

        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices == null) {
            return;
        }

        for (BluetoothDevice device : bondedDevices) {
            Map<String, String> row = new HashMap<>();
            row.put(KEY_NAME, device.getName());
            row.put(KEY_ADDRESS, device.getAddress());
            mDevices.add(row);
        }
    }

    void deviceClicked(Map<String, String> device) {
        // A second pick while waiting is ignored.
        if (mConnectingAddress != null) {
            return;
        }

        DBDeviceManager deviceManager = DBDeviceManager.getInstance();
        if (!deviceManager.isBlutoothServiceInitedAndAvailable()) {
            try {
                deviceManager.initBluetooth();
            } catch (DBDeviceManager.BluetoothNotAvailableException e) {
                Log.e(LOG_TAG, "Bluetooth not available");
                finishWithResult(device.get(KEY_ADDRESS), false);
                return;
            } catch (DBDeviceManager.BluetoothIsDisabledException e) {
                Log.e(LOG_TAG, "Bluetooth is disabled");
                finishWithResult(device.get(KEY_ADDRESS), false);
                return;
            }
        }

        mConnectingAddress = device.get(KEY_ADDRESS);
        mMessageTextView.setText(String.format(getString(R.string.db_device_list_message_connecting),
                device.get(KEY_NAME)));
        mDeviceListView.setEnabled(false);

        // Registered before connecting, so no status change of this connection is missed.
        DBMainBus.getInstance().register(this);
        mTimeoutHandler.postDelayed(mTimeoutRunnable, CONNECTION_TIMEOUT);

        Intent connectData = new Intent();
        connectData.putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, mConnectingAddress);
        deviceManager.connect(connectData);
    }

    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(LOG_TAG, "no device ID before the timeout");
            finishWithResult(mConnectingAddress, false);
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Otto event handler
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onZaltelorDeviceConnectionChanged(DBZaltelorDeviceConnectionChanged event) {
        int status = event.getConnectionStatus();
        // Both statuses are set only once the device's ID package has arrived: pending device, or
        // known device logging in.
        if (status == DBConnectionStatus.CONNECTED_NOT_LOGGED_IN
                || status == DBConnectionStatus.HANDSHAKING) {
            finishWithResult(mConnectingAddress, true);
        }
    }

    @Subscribe
    public void onDeviceConnectionFailed(DBCommunicationFailed event) {
        finishWithResult(mConnectingAddress, false);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helpers
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void stopWaiting() {
        mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        DBMainBus.getInstance().unregister(this);
    }

    private void finishWithResult(String address, boolean success) {
        stopWaiting();
        if (isFinishing()) {
            return;
        }

        Intent data = new Intent();
        data.putExtra(getString(R.string.key_db_device_list_activity_success), success);
        data.putExtra(getString(R.string.key_db_device_list_activity_state), mState);
        data.putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, address);
        setResult(RESULT_OK, data);
        finish();
    }
}
