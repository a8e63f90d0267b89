package com.teltarix.util;

import android.os.SystemClock;

/** Measures the time between start and stop, in milliseconds. */
public class Stopwatch {
    private long startTime;
    private long stopTime;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        stopTime = 0;
    }

    public void stop() {
        stopTime = SystemClock.elapsedRealtime();
    }

    /** Up to stop, or up to now while running. */
    public long getElapsedTime() {
        return (stopTime != 0 ? stopTime : SystemClock.elapsedRealtime()) - startTime;
    }
}
