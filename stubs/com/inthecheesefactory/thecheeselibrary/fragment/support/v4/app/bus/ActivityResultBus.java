/*
 * Stand-in for ActivityResultBus of an outside fragment library (thecheeselibrary), which no
 * registry serves: a replacement written from the app's callers. It hands the activity results
 * that an activity posts to the NestedActivityResultFragments that are started, on the main
 * thread; results posted while none is started wait until one is.
 */
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

import android.os.Handler;
import android.os.Looper;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.NestedActivityResultFragment;

import java.util.ArrayList;
import java.util.List;

public class ActivityResultBus {
    private static ActivityResultBus instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<NestedActivityResultFragment> fragments = new ArrayList<>();
    private final List<ActivityResultEvent> queue = new ArrayList<>();

    public static synchronized ActivityResultBus getInstance() {
        if (instance == null) {
            instance = new ActivityResultBus();
        }
        return instance;
    }

    private ActivityResultBus() {
    }

    /** Delivers an ActivityResultEvent on the main thread; other objects are ignored. */
    public void postQueue(final Object event) {
        if (!(event instanceof ActivityResultEvent)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                queue.add((ActivityResultEvent) event);
                deliver();
            }
        });
    }

    /** Called on the main thread by a fragment as it starts. */
    public void register(NestedActivityResultFragment fragment) {
        fragments.add(fragment);
        if (!queue.isEmpty()) {
            // after the current pass, so that fragments starting together all get the results
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver();
                }
            });
        }
    }

    /** Called on the main thread by a fragment as it stops. */
    public void unregister(NestedActivityResultFragment fragment) {
        fragments.remove(fragment);
    }

    private void deliver() {
        if (fragments.isEmpty()) {
            return;
        }
        List<ActivityResultEvent> events = new ArrayList<>(queue);
        queue.clear();
        for (ActivityResultEvent event : events) {
            for (NestedActivityResultFragment fragment : new ArrayList<>(fragments)) {
                fragment.onActivityResult(event.getRequestCode(), event.getResultCode(),
                        event.getData());
            }
        }
    }
}
