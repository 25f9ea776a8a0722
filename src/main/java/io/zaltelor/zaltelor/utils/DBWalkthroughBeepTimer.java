/*
 * Runs two independent 120-second countdowns, each on its own java.util.Timer that ticks once a
 * second and reports the seconds left to an optional listener. The expected order is reset, then
 * start: reset cancels a running timer and reloads the count, start creates a timer only when none
 * exists, and a tick that reaches 0 or less cancels its own timer. Methods that change state are
 * synchronized on the instance, so they do not interleave with a tick.
 */
package io.zaltelor.zaltelor.utils;

import java.util.Timer;
import java.util.TimerTask;

public class DBWalkthroughBeepTimer {
    /**
     * Countdown length in seconds, since each tick subtracts one at a one-second period.
     */
    private static final int beepWaitingTime = 120;

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static DBWalkthroughBeepTimer _instance = null;
    private Timer firstTimer = null;
    private Timer secondTimer = null;
    private DBWalkthroughBeepTimerListener firstTimerListener = null;
    private DBWalkthroughBeepTimerListener secondTimerListener = null;
    /**
     * Both counts are 0 until a reset; starting without one makes the first tick report -1 and
     * stop.
     */
    private int timeLeftFirstTimer;
    private int timeLeftSecondTimer;

    public interface DBWalkthroughBeepTimerListener {
        void onTimerTick(int secondsLeft);
    }

    public static DBWalkthroughBeepTimer getInstance() {
        if (_instance == null) {
            _instance = new DBWalkthroughBeepTimer();
        }

        return _instance;
    }

    public DBWalkthroughBeepTimer() {

    }

    public synchronized void resetFirstTimer() {
        if (firstTimer != null) {
            firstTimer.cancel();
            firstTimer.purge();
            firstTimer = null;
        }

        timeLeftFirstTimer = beepWaitingTime;
    }

    public synchronized void resetSecondTimer() {
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer.purge();
            secondTimer = null;
        }

        timeLeftSecondTimer = beepWaitingTime;
    }

    /**
     * A second call while running does nothing, so ticks never double up; after a reset the
     * listener first sees 119, one second after the start.
     */
    public synchronized void startFirstTimer() {
        if (firstTimer == null) {
            firstTimer = new Timer();
            firstTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    countdownFirstTimer();
                }
            }, 1000, 1000);
        }
    }

    public synchronized void startSecondTimer() {
        if (secondTimer == null) {
            secondTimer = new Timer();
            secondTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    countdownSecondTimer();
                }
            }, 1000, 1000);
        }
    }

    /**
     * Runs on the Timer thread, so the listener is called off the UI thread. The tick reporting 0
     * or less is delivered before the timer stops itself. A reset, start or listener change from
     * another thread waits until the tick is done.
     */
    private synchronized void countdownFirstTimer() {
        timeLeftFirstTimer--;
        if (firstTimerListener != null) {
            firstTimerListener.onTimerTick(timeLeftFirstTimer);
        }

        if (timeLeftFirstTimer <= 0) {
            firstTimer.cancel();
            firstTimer.purge();
            firstTimer = null;
        }
    }

    /**
     * Same as countdownFirstTimer, for the second countdown.
     */
    private synchronized void countdownSecondTimer() {
        timeLeftSecondTimer--;
        if (secondTimerListener != null) {
            secondTimerListener.onTimerTick(timeLeftSecondTimer);
        }

        if (timeLeftSecondTimer <= 0) {
            secondTimer.cancel();
            secondTimer.purge();
            secondTimer = null;
        }
    }

    /**
     * After a countdown ends this keeps the last reported value, 0 or less, until the next reset.
     */
    public int getTimeLeftFirstTimer() {
        return timeLeftFirstTimer;
    }

    public int getTimeLeftSecondTimer() {
        return timeLeftSecondTimer;
    }

    /**
     * Takes effect from the next tick; null stops the reports but not the countdown.
     */
    public synchronized void setFirstTimerListener(DBWalkthroughBeepTimerListener firstTimerListener) {
        this.firstTimerListener = firstTimerListener;
    }

    public synchronized void setSecondTimerListener(DBWalkthroughBeepTimerListener secondTimerListener) {
        this.secondTimerListener = secondTimerListener;
    }
}
