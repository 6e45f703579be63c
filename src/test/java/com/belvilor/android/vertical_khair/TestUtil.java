package com.belvilor.android.vertical_khair;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/** Waits for work the app hands to background threads and the main looper. */
public final class TestUtil {

	public interface Condition {
		boolean met();
	}

	public static void idleUntil(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
