/*
 * Static owner of at most one floating window. videoListen lazily creates and adds the view, then
 * passes it the list. removeWindow stops the view, removes it and clears the reference, so the
 * next videoListen builds a new one. The WindowManager and LayoutParams are created once, and the
 * same params object is given to every new view.
 */
package com.belvilor.android.vertical_khair.player.ws;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.util.List;

public class VideoFloatingManager {
	/** 用于控制在屏幕上添加或移除悬浮窗 */
	private static WindowManager mWindowManager;

	/** 小悬浮窗View的实例 */
	private static VideoFloatingView mVideoWindow;

	/** 小悬浮窗View的参数 */
	private static LayoutParams mParams;

	public static void videoListen(Context context, List<Video> videos, Video video) {
		// An empty list does nothing, and no window is created for it.
		if (!CommonUtil.isEmpty(videos)) {
			if (mVideoWindow == null) {
				addWindow(context);
			}
			mVideoWindow.listen(videos, video);
		}
	}

	public static void removeWindow(Context context) {
		// Does nothing when no window exists, so repeated calls only act once.
		if (mVideoWindow != null) {
			mVideoWindow.stop();
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(mVideoWindow);
			mVideoWindow = null;
		}
	}
	
	public static void updateWindow(Context context) {}

	public static boolean isWindowShowing() {
		return mVideoWindow != null;
	}

	private static void addWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		mVideoWindow = new VideoFloatingView(context);

		// Params are built only on the first add. TYPE_PHONE with FLAG_NOT_TOUCH_MODAL and
		// FLAG_NOT_FOCUSABLE lets outside touches pass through and keeps key focus away. With
		// left-top gravity, a 1080 px wide screen gives x = 730 and y = 50.
		if (mParams == null) {
			mParams = new LayoutParams();
			mParams.type = LayoutParams.TYPE_PHONE;
			mParams.format = PixelFormat.RGBA_8888;
			mParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL |
					LayoutParams.FLAG_NOT_FOCUSABLE;
			mParams.gravity = Gravity.LEFT | Gravity.TOP;
			mParams.width = LayoutParams.WRAP_CONTENT;
			mParams.height = LayoutParams.WRAP_CONTENT;
			mParams.x = ScreenUtil.getScreenWidth(context) - 350;
			mParams.y = 50;
		}
		mVideoWindow.setParams(mParams);
		windowManager.addView(mVideoWindow, mParams);
	}

	private static WindowManager getWindowManager(Context context) {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}
}
