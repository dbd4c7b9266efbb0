package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app's AsyncTasks run on real threads and post their results to the paused main looper: these
 * waits let both run.
 */
final class MainLooper {

	/** Runs the main looper's tasks and timers (animations, frames) for the given time. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, for about ten seconds at most. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
