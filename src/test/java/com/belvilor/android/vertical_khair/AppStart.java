package com.belvilor.android.vertical_khair;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.fragments.LikeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The start command: launcher → channel choice → … → main screen, printing each screen and the feed. */
@RunWith(AppTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		while (true) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			System.out.println("screen: " + activity.getClass().getSimpleName());
			if (activity instanceof MainActivity) {
				feed((MainActivity) activity);
				return;
			}
			View choice = activity.findViewById(R.id.rl_men);
			View ahead = activity.findViewById(R.id.btn_ahead);
			if (choice != null) {
				System.out.println("  channel choice: tap rl_men");
				choice.performClick();
			} else if (ahead != null) {
				System.out.println("  guide: tap btn_ahead");
				ahead.performClick();
			}
			final Activity current = activity;
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					return shadowOf(current).peekNextStartedActivity() != null;
				}
			});
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void feed(MainActivity main) {
		final LikeFragment like = (LikeFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return like.mListView != null && like.mListView.getAdapter() != null && like.mListView.getAdapter().getCount() > 0;
			}
		});
		System.out.println("  feed (tab " + main.getSelectTab() + "):");
		for (int i = 0; i < like.mListView.getAdapter().getCount(); i++) {
			Object item = like.mListView.getAdapter().getItem(i);
			if (item instanceof Video) {
				System.out.println("    - " + ((Video) item).title);
			}
		}
	}
}
