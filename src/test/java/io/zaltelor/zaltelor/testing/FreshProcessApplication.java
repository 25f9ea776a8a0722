package io.zaltelor.zaltelor.testing;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;

import io.zaltelor.zaltelor.MainApplication;

/**
 * The app as a new process of the installed app starts it: Robolectric runs every test in one JVM,
 * where the app's singletons and the Parse SDK would live on from the test before. They are
 * forgotten first, the manifest's permissions are granted as an install grants them to an app that
 * targets SDK 22, the media player plays clips (the host has no decoder: each clip the app plays
 * lasts CLIP_MILLIS), then MainApplication starts as it does on a device.
 */
public class FreshProcessApplication extends MainApplication implements TestLifecycleApplication {
    public static final int CLIP_MILLIS = 3000;

    @Override
    public void onCreate() {
        TestApp.resetProcess();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            Shadows.shadowOf(this).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MILLIS, 0));
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /** The process ends: its Bluetooth link is closed, so no thread of it reports into the next test. */
    @Override
    public void afterTest(Method method) {
        TestApp.endProcess();
    }
}
