/*
 * Stand-in for BluetoothSPP, an outside Bluetooth serial-port library that no registry serves: a
 * replacement written from the app's callers. It links to a device of the default adapter over an
 * RFCOMM socket to the serial-port UUID, reads on a background thread, hands each chunk read on
 * unchanged and reports every callback on the main thread.
 */
package app.akexorcist.bluetoothspp.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothSPP {
    private static final String TAG = "BluetoothSPP";
    // the serial-port profile
    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface BluetoothStateListener {
        void onServiceStateChanged(int state);
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    public interface AutoConnectionListener {
        void onAutoConnectionStarted();

        void onNewConnection(String name, String address);
    }

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BluetoothStateListener mStateListener;
    private OnDataReceivedListener mDataReceivedListener;
    private BluetoothConnectionListener mConnectionListener;
    private AutoConnectionListener mAutoConnectionListener;

    private boolean mServiceAvailable;
    private boolean mServiceStarted;
    private volatile int mState = BluetoothState.STATE_NONE;
    // the current connection attempt or connection; reports of any other link are dropped
    private Link mLink;
    private String mConnectedDeviceName;
    private String mConnectedDeviceAddress;
    // bonded devices that autoConnect has still to try; null when not auto-connecting
    private List<BluetoothDevice> mAutoConnectDevices;

    public BluetoothSPP(Context context) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothAvailable() {
        return mAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        return mAdapter.isEnabled();
    }

    /**
     * This stub only marks the service available, while the library's setupService creates its
     * Bluetooth service object.
     */
    public void setupService() {
        mServiceAvailable = true;
    }

    public boolean isServiceAvailable() {
        return mServiceAvailable;
    }

    /**
     * Both kinds of peer (isAndroid) use the serial-port UUID here. No incoming link is accepted:
     * listen means started and not linked.
     */
    public void startService(boolean isAndroid) {
        mServiceStarted = true;
        setState(BluetoothState.STATE_LISTEN);
    }

    public void stopService() {
        mAutoConnectDevices = null;
        closeLink();
        mServiceStarted = false;
        mServiceAvailable = false;
        setState(BluetoothState.STATE_NONE);
    }

    public void setBluetoothStateListener(BluetoothStateListener listener) {
        mStateListener = listener;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        mDataReceivedListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        mConnectionListener = listener;
    }

    public void setAutoConnectionListener(AutoConnectionListener listener) {
        mAutoConnectionListener = listener;
    }

    public int getServiceState() {
        return mState;
    }

    public String getConnectedDeviceName() {
        return mConnectedDeviceName;
    }

    public String getConnectedDeviceAddress() {
        return mConnectedDeviceAddress;
    }

    public String[] getPairedDeviceAddress() {
        List<BluetoothDevice> devices = getPairedDevices();
        String[] addresses = new String[devices.size()];
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = devices.get(i).getAddress();
        }
        return addresses;
    }

    /** Connects to the device whose address the Intent holds under BluetoothState.EXTRA_DEVICE_ADDRESS. */
    public void connect(Intent data) {
        mAutoConnectDevices = null;
        String address = data.getStringExtra(BluetoothState.EXTRA_DEVICE_ADDRESS);
        connect(findDevice(address));
    }

    /**
     * Tries the bonded devices whose name contains keywordName one after another until one
     * connects, the list is used up or stopAutoConnect is called.
     */
    public void autoConnect(String keywordName) {
        List<BluetoothDevice> devices = new ArrayList<>();
        for (BluetoothDevice device : getPairedDevices()) {
            String name = device.getName();
            if (name != null && name.contains(keywordName)) {
                devices.add(device);
            }
        }
        mAutoConnectDevices = devices;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAutoConnectDevices == null) {
                    return;
                }
                if (mAutoConnectionListener != null) {
                    mAutoConnectionListener.onAutoConnectionStarted();
                }
                connectNextAutoConnectDevice();
            }
        });
    }

    /** No further device is tried; an attempt under way goes on. */
    public void stopAutoConnect() {
        mAutoConnectDevices = null;
    }

    public void disconnect() {
        mAutoConnectDevices = null;
        if (mLink != null) {
            closeLink();
            setState(idleState());
        }
    }

    public void send(byte[] data, boolean CRLF) {
        Link link = mLink;
        if (link == null || mState != BluetoothState.STATE_CONNECTED) {
            return;
        }
        try {
            OutputStream out = link.socket.getOutputStream();
            out.write(data);
            if (CRLF) {
                out.write(new byte[] {0x0D, 0x0A});
            }
            out.flush();
        } catch (IOException e) {
            // a lost link is reported by the reader thread
            Log.e(TAG, "send failed", e);
        }
    }

    private List<BluetoothDevice> getPairedDevices() {
        Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
        if (devices == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(devices);
    }

    // a bonded device's own object, which carries its name; otherwise the adapter's remote device
    private BluetoothDevice findDevice(String address) {
        for (BluetoothDevice device : getPairedDevices()) {
            if (device.getAddress().equals(address)) {
                return device;
            }
        }
        return mAdapter.getRemoteDevice(address);
    }

    private void connectNextAutoConnectDevice() {
        if (mAutoConnectDevices == null) {
            return;
        }
        if (mAutoConnectDevices.isEmpty()) {
            mAutoConnectDevices = null;
            return;
        }
        BluetoothDevice device = mAutoConnectDevices.remove(0);
        if (mAutoConnectionListener != null) {
            mAutoConnectionListener.onNewConnection(device.getName(), device.getAddress());
        }
        connect(device);
    }

    private void connect(BluetoothDevice device) {
        closeLink();
        mLink = new Link(device);
        setState(BluetoothState.STATE_CONNECTING);
        mLink.start();
    }

    private void closeLink() {
        if (mLink != null) {
            mLink.cancel();
            mLink = null;
        }
        mConnectedDeviceName = null;
        mConnectedDeviceAddress = null;
    }

    private int idleState() {
        return mServiceStarted ? BluetoothState.STATE_LISTEN : BluetoothState.STATE_NONE;
    }

    // for calls from the app: the listener hears of the change after the call returns
    private void setState(final int state) {
        mState = state;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                reportState(state);
            }
        });
    }

    private void reportState(int state) {
        if (mStateListener != null) {
            mStateListener.onServiceStateChanged(state);
        }
    }

    // The link reports below run on the main thread, in the order the link thread posted them.

    private void onLinkConnected(Link link) {
        if (link != mLink) {
            return;
        }
        mAutoConnectDevices = null;
        mConnectedDeviceName = link.device.getName();
        mConnectedDeviceAddress = link.device.getAddress();
        mState = BluetoothState.STATE_CONNECTED;
        reportState(mState);
        if (mConnectionListener != null) {
            mConnectionListener.onDeviceConnected(mConnectedDeviceName, mConnectedDeviceAddress);
        }
    }

    private void onLinkFailed(Link link) {
        if (link != mLink) {
            return;
        }
        mLink = null;
        mState = idleState();
        reportState(mState);
        if (mConnectionListener != null) {
            mConnectionListener.onDeviceConnectionFailed();
        }
        connectNextAutoConnectDevice();
    }

    private void onLinkLost(Link link) {
        if (link != mLink) {
            return;
        }
        closeLink();
        mState = idleState();
        reportState(mState);
        if (mConnectionListener != null) {
            mConnectionListener.onDeviceDisconnected();
        }
    }

    private void onLinkData(Link link, byte[] data) {
        if (link != mLink) {
            return;
        }
        if (mDataReceivedListener != null) {
            // This stub passes each chunk on exactly as it was read. The library instead gathers
            // bytes into lines: it ends a line at CR, drops LF, and reports each line without
            // either byte.
            mDataReceivedListener.onDataReceived(data, new String(data));
        }
    }

    /** Connects (socket.connect blocks) and then reads until the link fails or is closed. */
    private class Link extends Thread {
        final BluetoothDevice device;
        volatile BluetoothSocket socket;
        private volatile boolean cancelled;

        Link(BluetoothDevice device) {
            this.device = device;
            setDaemon(true);
        }

        @Override
        public void run() {
            InputStream in;
            try {
                socket = device.createRfcommSocketToServiceRecord(UUID_SPP);
                socket.connect();
                in = socket.getInputStream();
            } catch (IOException e) {
                cancel();
                post(new Runnable() {
                    @Override
                    public void run() {
                        onLinkFailed(Link.this);
                    }
                });
                return;
            }
            if (cancelled) {
                cancel();
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    onLinkConnected(Link.this);
                }
            });

            byte[] buffer = new byte[1024];
            try {
                int count;
                while ((count = in.read(buffer)) >= 0) {
                    final byte[] data = Arrays.copyOf(buffer, count);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onLinkData(Link.this, data);
                        }
                    });
                }
            } catch (IOException e) {
                Log.i(TAG, "link lost: " + e.getMessage());
            }
            cancel();
            post(new Runnable() {
                @Override
                public void run() {
                    onLinkLost(Link.this);
                }
            });
        }

        private void post(Runnable report) {
            mHandler.post(report);
        }

        void cancel() {
            cancelled = true;
            BluetoothSocket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    Log.i(TAG, "close failed: " + e.getMessage());
                }
            }
        }
    }
}
