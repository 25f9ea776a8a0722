package io.zaltelor.zaltelor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import io.zaltelor.standin.DongleStandIn;
import io.zaltelor.zaltelor.manager.DBDeviceManager;

/**
 * The host's part for tests and the start example: a fresh process state for each test (the JVM
 * keeps the app's singletons between tests, a device would start a new process), the dongle stand-in
 * bonded and plugged in, and the main looper run until something holds.
 */
public final class TestApp {
    public static final String DONGLE_ADDRESS = "00:11:22:AA:BB:CC";
    public static final String DONGLE_NAME = "OBDII-Zaltelor";
    public static final File DEFAULT_SCENARIO = new File("stubs/scenarios/default.json");

    private static final String[] SINGLETONS = {
            "io.zaltelor.zaltelor.manager.DBDataManager",
            "io.zaltelor.zaltelor.manager.DBFW104Handler",
            "io.zaltelor.zaltelor.manager.DBDeviceManager",
            "io.zaltelor.zaltelor.manager.DBCroutonManager",
            "io.zaltelor.zaltelor.manager.DBCarStatusManager",
            "io.zaltelor.zaltelor.manager.DBFirebaseManager",
            "io.zaltelor.zaltelor.manager.DBMainBus",
            "io.zaltelor.zaltelor.features.reminder.DBReminderManager",
            "io.zaltelor.zaltelor.utils.DBWalkthroughBeepTimer",
            "com.google.firebase.database.FirebaseDatabase",
            "com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus",
    };

    private TestApp() {
    }

    /**
     * Forgets the singletons and the Parse SDK of an earlier test, so the managers start again
     * with this test's app (FreshProcessApplication calls it).
     */
    static void resetProcess() {
        try {
            Class<?> parse = Class.forName("com.parse.Parse");
            Field queue = parse.getDeclaredField("eventuallyQueue");
            queue.setAccessible(true);
            queue.set(null, null);
            Method destroy = parse.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Closes the app's Bluetooth link, then unplugs the dongles. */
    static void endProcess() {
        try {
            Field field = DBDeviceManager.class.getDeclaredField("instance");
            field.setAccessible(true);
            DBDeviceManager deviceManager = (DBDeviceManager) field.get(null);
            if (deviceManager != null) {
                deviceManager.disconnect();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowDongleDevice.unplugAll();
    }

    /** Bonds the dongle of the scenario to the enabled adapter and plugs it in. */
    public static DongleStandIn bondDongle(File scenario) {
        DongleStandIn dongle = new DongleStandIn(DongleStandIn.readScenario(scenario));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(DONGLE_ADDRESS);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(DONGLE_NAME);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        ShadowDongleDevice.plugIn(DONGLE_ADDRESS, dongle);
        return dongle;
    }

    public static DongleStandIn bondDongle() {
        return bondDongle(DEFAULT_SCENARIO);
    }

    /**
     * Runs the main looper until the condition holds or the time is up. Its clock moves with the
     * real one, so the app's timeouts keep their length against the dongle's threads.
     */
    public static void runUntil(Callable<Boolean> condition, long timeoutMillis) {
        long start = System.currentTimeMillis();
        long last = start;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        try {
            looper.idle();
            while (!condition.call()) {
                long now = System.currentTimeMillis();
                if (now - start > timeoutMillis) {
                    throw new AssertionError("condition not met in " + timeoutMillis + " ms");
                }
                looper.idleFor(Duration.ofMillis(now - last));
                last = now;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for a while: the app's own timers advance by that time. */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
