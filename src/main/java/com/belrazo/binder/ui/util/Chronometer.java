/*
 * Counts elapsed time from a base taken from SystemClock.elapsedRealtime and reports it to a
 * listener as hours, minutes and seconds. start and stop set a started flag, and updateRunning
 * compares it with running. It then either posts a Handler message that repeats every second or
 * removes the pending one. Each message recomputes the split time and fires the tick callback, and
 * the static formatters turn those parts into display strings.
 */
package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Formatter;
import java.util.Locale;

public class Chronometer {
    /**
     * A callback that notifies when the chronometer has incremented on its
     * tick.
     */
    public interface OnChronometerTickListener {

        /**
         * Notification that the chronometer has changed.
         */
        void onChronometerTick(long hour, long minute, long tickSecond);
    }

    /**
     * Reference point in elapsedRealtime milliseconds from which elapsed time is measured.
     */
    private long base;
    private long hours;
    private long minutes;
    private long seconds;
    /**
     * running says whether the tick loop is active, started is the requested state, and
     * updateRunning brings them into line.
     */
    private boolean running;
    private boolean started;
    private String format;
    private OnChronometerTickListener onTickListener;
    private StringBuilder formatBuilder;

    public static Chronometer createInstance() {
        return new Chronometer();
    }

    /**
     * The base is taken at construction, so the first split is zero.
     */
    private Chronometer() {
        setFormat(null);
        initBase();
    }

    private void initBase() {
        base = SystemClock.elapsedRealtime();
        updateElapsed(base);
    }

    /**
     * Reuses recycle when given, after clearing it. With hours it produces H:MM:SS, otherwise
     * MM:SS: 1, 5, 9 gives "1:05:09" and 0, 5, 9 gives "05:09".
     */
    public static String formatElapsedTime(StringBuilder recycle, long hour, long minute, long seconds) {
        StringBuilder sb = recycle;
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }
        Formatter formatter = new Formatter(sb, Locale.getDefault());
        if (hour > 0) {
            return formatter.format("%1$d:%2$02d:%3$02d", hour, minute, seconds).toString();
        } else {
            return formatter.format("%1$02d:%2$02d", minute, seconds).toString();
        }
    }

    /**
     * Always H:MM; for example 0 and 7 give "0:07".
     */
    public static String formatElapsedTime(StringBuilder recycle, long hour, long minute) {
        StringBuilder sb = recycle;
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }
        Formatter formatter = new Formatter(sb, Locale.getDefault());
        return formatter.format("%1$d:%2$02d", hour, minute).toString();
    }

    private synchronized void updateElapsed(long elapsed) {
        // Integer division truncates to whole seconds, so 61999 ms gives 61.
        elapsed = (elapsed - base) / 1000L;
        splitTime(elapsed);
    }

    /**
     * Splits seconds into parts and then notifies the listener; for example, 3725 gives 1 hour, 2
     * minutes and 5 seconds.
     */
    private void splitTime(long elapsedSeconds) {
        hours = minutes = seconds = 0;
        if (elapsedSeconds >= 3600L) {
            hours = elapsedSeconds / 3600L;
            elapsedSeconds -= hours * 3600L;
        }

        if (elapsedSeconds >= 60L) {
            minutes = elapsedSeconds / 60L;
            elapsedSeconds -= minutes * 60L;
        }

        seconds = elapsedSeconds;
        if (onTickListener != null) {
            onTickListener.onChronometerTick(hours, minutes, seconds);
        }
    }

    /**
     * Acts only on a change, so repeated start calls do not queue extra messages. Starting
     * computes the time at once and schedules the first message one second later.
     */
    private void updateRunning() {
        boolean running = started;
        if (running != this.running) {
            if (running) {
                updateElapsed(SystemClock.elapsedRealtime());
                Message msg = handler.obtainMessage(2);
                handler.sendMessageDelayed(msg, 1000L);
            } else {
                handler.removeMessages(2);
            }
            this.running = running;
        }
    }

    /**
     * A Handler built with no arguments binds to the Looper of the creating thread, so a
     * Chronometer must be created on a thread with a Looper, and its ticks arrive on that thread.
     * Each message reschedules itself only while running, so the loop ends once stop has cleared
     * the flag and removed pending messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (running) {
                updateElapsed(SystemClock.elapsedRealtime());
                sendMessageDelayed(android.os.Message.obtain(this, 2), 1000L);
            }
        }
    };

    /**
     * Fires once right away with the current values, so a display can show them before the next
     * tick.
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        onTickListener = listener;
        if (onTickListener != null) {
            // initialize visuals
            onTickListener.onChronometerTick(hours, minutes, seconds);
        }
    }

    public void setFormat(String format) {
        this.format = format;
        if (format != null && formatBuilder == null) {
            formatBuilder = new StringBuilder(format.length() * 2);
        }
    }

    public String getFormat() {
        return this.format;
    }

    /**
     * Recomputes and notifies immediately, so the listener sees the new elapsed time without
     * waiting for a tick.
     */
    public void setBase(long base) {
        this.base = base;
        updateElapsed(SystemClock.elapsedRealtime());
    }

    public long getBase() {
        return base;
    }

    public void start() {
        started = true;
        updateRunning();
    }

    public void stop() {
        started = false;
        updateRunning();
    }

    /**
     * Moves the base to now, which reports zero to the listener, and then stops the loop.
     */
    public void reset() {
        setBase(SystemClock.elapsedRealtime());
        stop();
    }

    public void setStarted(boolean started) {
        this.started = started;
        updateRunning();
    }

    public boolean isRunning() {
        return running;
    }
}
