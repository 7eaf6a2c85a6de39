package com.tapfortap.sdk;

import java.util.Timer;
import java.util.TimerTask;

/*
 * Runs after a fixed delay. If tryIn() is called again before the
 * run method gets executed, the previous scheduled run is canceled,
 * and a new one is queued.
 */
class RolloverTimerTask {
    /**
     * One Timer thread per instance. runnable executes on that thread, not on the caller's.
     */
    private final Timer timer;
    final Runnable runnable;
    private TimerTask timerTask;

    RolloverTimerTask(Runnable runnable) {
        this.runnable = runnable;
        timer = new Timer();
    }

    synchronized void stopTimerTask() {
        if (timerTask != null) {
            // cancel() doesn't interrupt a run already in progress.
            timerTask.cancel();
            timerTask = null;
        }
    }

    synchronized boolean isStopped() {
        // A null timerTask means no run is waiting: none was scheduled, it was stopped, or it ran.
        return timerTask == null;
    }

    synchronized void tryIn(long delay) {
        stopTimerTask();
        // A cancelled TimerTask can't be scheduled again (Timer throws), so every call builds a
        // fresh one.
        timerTask = getTimerTask();
        timer.schedule(timerTask, delay);
    }

    private TimerTask getTimerTask() {
        return new TimerTask() {
            public void run() {
                synchronized (RolloverTimerTask.this) {
                    if (timerTask == this) { timerTask = null; }
                }
                runnable.run();
            }
        };
    }
}
