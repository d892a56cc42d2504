/*
 * Starts the backend server, launches either the manifest's launcher activity or the activity
 * class named by the "splash" system property, and then runs the app for 100 rounds, printing each
 * new screen and each newly shown dialog with their texts. Each round advances the main looper by
 * 100 ms of virtual time and then sleeps 50 ms of real time, so that replies from background
 * threads can arrive. The server is stopped in the finally block even when a step throws.
 */
package com.lanvezo.apptest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start example (README): starts the backend stand-in, launches the manifest's launcher activity (or the
 * splash named by the system property "splash") under Robolectric and prints each screen the app reaches,
 * with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        BackendServer server = Backend.start();
        try {
            String splash = System.getProperty("splash");
            // With no "splash" property the manifest's launcher is used; otherwise the property is
            // taken as a fully qualified activity class name in the app's own package.
            Activity screen = splash == null ? Host.launchLauncher()
                    : Host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), splash));
            print(screen);
            // Holds the last dialog printed, so a dialog that stays the latest over later rounds
            // is printed only once.
            Dialog shown = null;
            for (int step = 0; step < 100; step++) {
                // Moving the main looper's clock runs posted UI work and delayed messages that are
                // due within the next 100 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != shown && dialog.isShowing()) {
                    shown = dialog;
                    System.out.println("== dialog on " + screen.getClass().getName());
                    for (String text : Host.texts(dialog.getWindow().getDecorView())) {
                        System.out.println("   " + text);
                    }
                }
                // Host.next returns the activity the app asked to start since the last call, or
                // null, so null means the screen has not changed.
                Activity next = Host.next();
                if (next != null) {
                    screen = next;
                    print(screen);
                }
                Thread.sleep(50);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        for (String text : Host.texts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
