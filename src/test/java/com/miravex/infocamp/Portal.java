/*
 * Shared test helper: start runs the one CampusPortal server, and waitFor steps the paused main
 * looper until a condition holds.
 */
package com.miravex.infocamp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import portal.CampusPortal;

/** Starts the stand-in portal, and waits for its answer to reach the paused main looper. */
final class Portal {

    static void start() throws Exception {
        CampusPortal.start();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop makes up to 200 rounds, each running looper tasks due within the next 50 ms of
        // clock time, then sleeping 20 ms real time so network threads can finish; that gives at
        // least 4 s in all.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked once more, so a result that arrives in the last round still
        // passes.
        assertTrue("no answer from the portal in time", done.getAsBoolean());
    }
}
