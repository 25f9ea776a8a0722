package io.zaltelor.zaltelor.testing;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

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

    private final ShownActivities shown = new ShownActivities();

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
        registerActivityLifecycleCallbacks(shown);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The process ends: the user has left the app, so the activities still shown are paused and
     * stopped (the dashboard's timer threads stop with them), and its Bluetooth link is closed, so
     * no thread of it reports into the next test.
     */
    @Override
    public void afterTest(Method method) {
        shown.leaveAll();
        TestApp.endProcess();
    }

    /** The activities that are started, and of those the ones that are resumed. */
    private static class ShownActivities implements ActivityLifecycleCallbacks {
        private final Set<Activity> started = new LinkedHashSet<>();
        private final Set<Activity> resumed = new LinkedHashSet<>();

        void leaveAll() {
            for (Activity activity : new ArrayList<>(resumed)) {
                instrumentationOf(activity).callActivityOnPause(activity);
            }
            for (Activity activity : new ArrayList<>(started)) {
                instrumentationOf(activity).callActivityOnStop(activity);
            }
        }

        private static Instrumentation instrumentationOf(Activity activity) {
            return ReflectionHelpers.getField(activity, "mInstrumentation");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            started.add(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            resumed.remove(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started.remove(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
