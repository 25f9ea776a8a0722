/*
 * Wraps one BluetoothSPP link behind a lazily created singleton. initBluetooth must succeed before
 * send, connect, autoconnect, stopAutoConnect or the connected-device getters are called, because
 * they use bt without a null check. Incoming bytes are turned into hex and passed to
 * DBFW104Handler's buffer. State changes are posted on DBMainBus and cached in bluetoothState, and
 * a new connection resets DBFW104Handler's flags, buffer and queues. Disconnects and failures mark
 * the device DISCONNECTED in DBDataManager and show a crouton.
 */
package io.zaltelor.zaltelor.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.akexorcist.bluetoothspp.library.BluetoothSPP;
import app.akexorcist.bluetoothspp.library.BluetoothState;

import com.castel.obd.util.SinoUtils;
import com.crashlytics.android.Crashlytics;

import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.event.DBBluetoothDeviceConnectionChanged;
import io.zaltelor.zaltelor.event.DBCommunicationFailed;

public class DBDeviceManager {

	private Context mContext;
	// service states: 0 none, 1 listen, 2 connecting, 3 connected
	int bluetoothState = 0;
	private BluetoothSPP bt;

	private static DBDeviceManager instance;
	
	public static DBDeviceManager getInstance() {
		if(instance == null) {
			instance = new DBDeviceManager();
		}
		return instance;
	}
	
	/**
	 * The Context comes from Contextor, so Contextor must already hold one when getInstance is
	 * first called.
	 */
	private DBDeviceManager () {
		mContext = Contextor.getInstance().getContext();
	}
	
	public boolean isBlutoothServiceInitedAndAvailable()
	{
		if(bt!=null&&bt.isServiceAvailable())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void initBluetooth() throws BluetoothNotAvailableException, BluetoothIsDisabledException {
		// Any earlier service is stopped before a new BluetoothSPP replaces it, so repeated calls
		// don't leave two services running.
		if (bt != null) {
			bt.stopService();
			bt = null;
		}
		bt = new BluetoothSPP(mContext);

			if (!bt.isBluetoothAvailable()) {
				// bt is cleared before each throw, so the null-checked methods report false
				// afterwards instead of using a half-set-up service.
				bt = null;
				throw new BluetoothNotAvailableException();
			} else if (!bt.isBluetoothEnabled()) {
				bt = null;
				throw new BluetoothIsDisabledException();
			} else {
				bt.setupService();
				bt.startService(false);


				bt.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
					public void onDataReceived(byte[] data, String message) {
						String hexString = SinoUtils.bytesToHexString(data);
						// Each chunk goes to the buffer as it arrives; this listener does no
						// framing of its own.
						DBFW104Handler.getInstance().saveIncommingDataToBuffer(hexString);
					}
				});

				bt.setBluetoothStateListener(new BluetoothSPP.BluetoothStateListener() {
					public void onServiceStateChanged(int state) {
						// Every state change is posted, including ones with no branch below, and
						// bluetoothState caches the latest one for getBluetoothState.
						DBMainBus.getInstance().post(new DBBluetoothDeviceConnectionChanged(state, ""));
						bluetoothState = state;
						if (state == BluetoothState.STATE_CONNECTED) {
							Log.i("BT State", "connected");
							DBFW104Handler.getInstance().setLoggedIn(false);
							DBFW104Handler.getInstance().setAlreadyNotifyNewDeviceConnected(false);
							// Nothing of the previous link (a cut-off package, requests still waiting for
							// their reply) carries over into the new one.
							DBFW104Handler.getInstance().resetIncomingBuffer();
							DBFW104Handler.getInstance().clearSendQueueAndResponseWaitQueue();
						} else if (state == BluetoothState.STATE_CONNECTING) {
							Log.i("BT State", "connecting");
						} else if (state == BluetoothState.STATE_LISTEN) {
							Log.i("BT State", "listen");
							DBDataManager.getInstance().setZaltelorDeviceConnectionStatus(DBConnectionStatus.DISCONNECTED);
						} else if (state == BluetoothState.STATE_NONE) {
							Log.i("BT State", "state none");
							DBDataManager.getInstance().setZaltelorDeviceConnectionStatus(DBConnectionStatus.DISCONNECTED);
						}
					}
				});

				bt.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
					public void onDeviceConnected(String name, String address) {
						Log.i("BT Connection", "device connected " + name);
					}

					public void onDeviceDisconnected() {
						Log.i("BT Connection", "device disconnected");
						DBDataManager.getInstance().setZaltelorDeviceConnectionStatus(DBConnectionStatus.DISCONNECTED);
						DBCroutonManager.getInstance().showDeviceDisconnected();
					}


					public void onDeviceConnectionFailed() {
						Log.e("BT Connection", "device connection failed");
						DBDataManager.getInstance().setZaltelorDeviceConnectionStatus(DBConnectionStatus.DISCONNECTED);
						DBCroutonManager.getInstance().showDeviceConnectionFailed();
						DBMainBus.getInstance().post(new DBCommunicationFailed());
					}
				});
			}
	}

	public void send(byte[] data) {
		bt.send(data, false);
	}

	public void connect(Intent data) {
		bt.connect(data);
	}

	public void autoconnect(String bluetoothDeviceName) {
		bt.setAutoConnectionListener(new BluetoothSPP.AutoConnectionListener() {
			public void onAutoConnectionStarted() {
			}

			public void onNewConnection(String name, String address) {
			}

		});
		Log.i("autoconnect",""+ bt.getPairedDeviceAddress().length);
		// Auto-connect is only tried when at least one paired device exists. Exceptions from
		// autoConnect go to Crashlytics and are not passed to the caller.
		if (bt.getPairedDeviceAddress().length > 0) {
			try {

				bt.autoConnect(bluetoothDeviceName);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}

	public void stopService() {
	}

	public boolean isConnectedToDevice() {
		if (bt != null) {
			// Reads the live service state from bt rather than the cached bluetoothState field.
			return bt.getServiceState() == BluetoothState.STATE_CONNECTED;
		} else {
			return false;
		}
	}
	public boolean isBluetoothAvailableAndEnabled() {
		if (bt != null) {
			return bt.isBluetoothAvailable() && bt.isBluetoothEnabled();
		} else {
			return false;
		}
	}
	
	/**
	 * This is a non-static inner class, so each instance belongs to a DBDeviceManager;
	 * initBluetooth creates it on the singleton.
	 */
	public class BluetoothNotAvailableException extends Exception {

		
	}
	public class BluetoothIsDisabledException extends Exception {
		
	}

	public String getConnectedBluetoothDeviceName() {
		return bt.getConnectedDeviceName();
	}

	public String getConnectedBluetoothMacAddress() {
		return bt.getConnectedDeviceAddress();
	}
	public void stopAutoConnect() {
		bt.stopAutoConnect();
	}

	public int getBluetoothState() {
		return bluetoothState;
	}

	public void setBluetoothState(int bluetoothState) {
		this.bluetoothState = bluetoothState;
	}

	public void disconnect() {
		if(bt != null) {
			bt.disconnect();
		}

	}
}
