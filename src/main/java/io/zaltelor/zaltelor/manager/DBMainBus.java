/*
 * Runs the app's one Otto bus. register and unregister are filtered through an identity set, so
 * Otto only ever sees objects it has not yet registered, or objects it holds. post delivers at
 * once on the main thread. From other threads it queues the event on the main looper, so delivery
 * happens after the caller returns.
 */
package io.zaltelor.zaltelor.manager;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The app's Otto bus. Events posted from another thread are delivered on the main thread, and
 * unregistering an object that is not registered does nothing.
 */
public class DBMainBus extends Bus {
    private static DBMainBus instance;
    public static synchronized DBMainBus getInstance() {
        if (instance == null) {
            instance = new DBMainBus();
        }
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Uses an identity map, so two objects that are equal by equals() are still tracked and
     * registered apart.
     */
    private final Set<Object> registered = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

    private DBMainBus() {
        // ANY turns off Otto's thread check, because post moves delivery onto the main thread.
        super(ThreadEnforcer.ANY);
    }

    @Override
    public void register(Object object) {
        if (registered.add(object)) {
            super.register(object);
        }
    }

    @Override
    public void unregister(Object object) {
        if (registered.remove(object)) {
            super.unregister(object);
        }
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // DBMainBus.super calls Bus.post directly. A plain post here would run this
                    // override again.
                    DBMainBus.super.post(event);
                }
            });
        }
    }
}
