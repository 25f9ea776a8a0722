package io.zaltelor.zaltelor.testing;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.zaltelor.standin.DongleStandIn;

/**
 * The host's part of the dongle stand-in: each RFCOMM socket that a bonded device creates is a new
 * socket, and when a dongle is plugged in at that address, its far end is joined to the dongle.
 */
@Implements(BluetoothDevice.class)
public class ShadowDongleDevice extends ShadowBluetoothDevice {
    private static final Map<String, DongleStandIn> dongles = new HashMap<>();

    @RealObject
    private BluetoothDevice device;

    public static void plugIn(String address, DongleStandIn dongle) {
        dongles.put(address, dongle);
    }

    public static void unplugAll() {
        for (DongleStandIn dongle : dongles.values()) {
            dongle.stop();
        }
        dongles.clear();
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        DongleStandIn dongle = dongles.get(device.getAddress());
        if (dongle != null) {
            ShadowBluetoothSocket far = Shadow.extract(socket);
            dongle.start(far.getOutputStreamSink(), far.getInputStreamFeeder());
        }
        return socket;
    }
}
