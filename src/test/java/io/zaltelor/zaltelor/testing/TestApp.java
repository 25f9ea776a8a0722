package io.zaltelor.zaltelor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import app.akexorcist.bluetoothspp.library.BluetoothState;
import io.zaltelor.standin.DongleStandIn;
import io.zaltelor.zaltelor.features.main_page.DBMainActivity;
import io.zaltelor.zaltelor.features.splash_screen.DBSplashScreenActivity;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBDeviceManager;
import io.zaltelor.zaltelor.orm.CarProfile;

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
            // the crouton library's queue: a crouton left showing by an earlier test holds back the next
            "de.keyboardsurfer.android.widget.crouton.Manager",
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

    /** Connects the bonded dongle through DBDeviceManager, as the device list does when it is picked. */
    public static void connectDongle() {
        try {
            if (!DBDeviceManager.getInstance().isBlutoothServiceInitedAndAvailable()) {
                DBDeviceManager.getInstance().initBluetooth();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        DBDeviceManager.getInstance().connect(new Intent().putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, DONGLE_ADDRESS));
    }

    /** Disconnects the dongle through DBDeviceManager and waits until the app's status is 0 (not connected). */
    public static void disconnectDongle() {
        DBDeviceManager.getInstance().disconnect();
        runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 0, 10000);
    }

    /**
     * Connects the dongle as a new device, creates a car (Honda Civic, 1800 cc gasoline, km, 10000 km
     * set long ago) and links the two as the walkthrough does once verification has passed (the
     * check itself stays in force), then waits until the dongle has synced and sends realtime data.
     */
    public static CarProfile connectAndLinkNewCar() {
        connectDongle();
        runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 1, 30000);
        CarProfile car = DBDataManager.getInstance().createCarProfile("Civic", "Honda", "Gasoline", 1800, (short) 0, 10000);
        car.setMileageLastSetTime(new Date(0));
        car.save();
        if (!DBDataManager.getInstance().linkCarProfileAndDeviceProfileFromId(car.getId(), DBDataManager.getInstance().getUnverifiedDeviceID())) {
            throw new AssertionError("link failed");
        }
        runUntil(() -> DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == 6, 30000);
        return DBDataManager.getInstance().getCarProfileById(car.getId());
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

    // Screens as a user goes through them (the launcher, the activities the app starts, results).

    /** Starts the app from its launcher activity, as Android does when the user taps its icon. */
    public static ActivityController<DBSplashScreenActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), DBSplashScreenActivity.class);
        return Robolectric.buildActivity(DBSplashScreenActivity.class, intent).setup();
    }

    /** Starts the app with a car selected: after the splash's 3 s the dashboard opens. */
    public static ActivityController<DBMainActivity> launchToDashboard() {
        launch();
        run(3000);
        return startedActivity(DBMainActivity.class);
    }

    /**
     * The next activity the app has started over the caller, which must be of the given type: the
     * caller loses the focus and pauses, the new one is created and shown.
     */
    public static <T extends Activity> ActivityController<T> startedActivity(Class<T> type, ActivityController<? extends Activity> caller) {
        caller.windowFocusChanged(false).pause();
        return startedActivity(type);
    }

    /** The next activity the app has started, which must be of the given type, created and shown. */
    public static <T extends Activity> ActivityController<T> startedActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The activity started over the caller has finished: its result goes back to the caller, which
     * comes to the front again and gets the window focus.
     */
    public static void returnTo(ActivityController<? extends Activity> caller, Activity started) {
        ShadowActivity finished = shadowOf(started);
        if (!started.isFinishing()) {
            throw new AssertionError(started.getClass().getSimpleName() + " has not finished");
        }
        shadowOf(caller.get()).receiveResult(started.getIntent(), finished.getResultCode(), finished.getResultIntent());
        caller.resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
