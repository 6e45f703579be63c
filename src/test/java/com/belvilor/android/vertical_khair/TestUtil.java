package com.belvilor.android.vertical_khair;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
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

	/** Item i of the action menu (include_item_menu) shown last. */
	public static View menuItem(int i) {
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		return ((ViewGroup) pw.getContentView().findViewById(R.id.v_menu_container)).getChildAt(i);
	}
}
