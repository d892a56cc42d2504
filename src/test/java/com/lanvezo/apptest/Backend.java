package com.lanvezo.apptest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import backend.BackendServer;

import java.util.function.BooleanSupplier;

/**
 * Test support: the backend stand-in started in-process for a test class, and waiting on the paused main
 * looper until a result shows.
 */
public final class Backend {
    private Backend() {
    }

    public static BackendServer start() throws Exception {
        return new BackendServer().start();
    }

    /**
     * Runs the main looper in steps of 50 ms of the app's clock (delayed posts come due) until the condition
     * holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached in time");
    }
}
