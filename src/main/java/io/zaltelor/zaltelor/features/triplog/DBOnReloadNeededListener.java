/*
 * Callback type whose single method signals that a reload is needed.
 */
package io.zaltelor.zaltelor.features.triplog;

public abstract class DBOnReloadNeededListener {
    public abstract void onReloadNeeded();
}
