/*
 * Lazily creates a single instance that captures the app context from Contextor when it is
 * constructed. It has no other state or behaviour.
 */
package io.zaltelor.zaltelor.manager;

import android.content.Context;

public class SingletonTemplate {
    private static SingletonTemplate instance;
    public static SingletonTemplate getInstance() {
        if (instance == null) {
            instance = new SingletonTemplate ();
        }
        return instance;
    }
    private Context mContext;
    private SingletonTemplate() {
        mContext = Contextor.getInstance().getContext();
    }
}
