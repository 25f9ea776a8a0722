package io.zaltelor.zaltelor.manager;

import android.content.Context;

/**
 * Process-wide holder of the application Context, which the manager singletons read once in their
 * constructors. Activities pass themselves to init; only their application context is kept.
 */
public class Contextor {
    private static Contextor instance;
    public static Contextor getInstance() {
        if (instance == null) {
            instance = new Contextor();
        }
        return instance;
    }

    private Context mContext;
    private Contextor() {
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
