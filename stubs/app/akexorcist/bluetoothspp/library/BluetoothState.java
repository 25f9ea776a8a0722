/*
 * Stand-in for the constants of BluetoothSPP, an outside Bluetooth serial-port library that no
 * registry serves: a replacement written from the app's callers.
 */
package app.akexorcist.bluetoothspp.library;

public class BluetoothState {
    // service states reported through BluetoothSPP.BluetoothStateListener
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    // Intent extra holding the address of the device to connect, read by BluetoothSPP.connect(Intent)
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
