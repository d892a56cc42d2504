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

    /** Starts the stand-in; while another run on this machine holds its port, waits for it (up to ten minutes). */
    public static BackendServer start() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new BackendServer().start();
            } catch (java.net.BindException e) {
                if (i == 1200) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /**
     * Runs the main looper in steps of 50 ms of the app's clock (delayed posts come due) until the condition
     * holds, for at most thirty seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached in time");
    }

    /**
     * Lets the app's requests still in flight answer and their replies reach the screens, so that none lands
     * while the next test's app is being set up. False if the requests have not ended within five seconds.
     */
    public static boolean settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (!requestsInFlight() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return true;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    private static boolean requestsInFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.mitevia.jzsq.webservice.WebServiceUtil")
                        || frame.getClassName().startsWith("com.mitevia.requestmanger.request.")) {
                    return true;
                }
            }
        }
        return false;
    }
}
