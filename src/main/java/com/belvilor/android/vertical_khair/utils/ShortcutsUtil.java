package com.belvilor.android.vertical_khair.utils;

import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.LaunchActivity;

/**
 * 桌面快捷方式
 */
public class ShortcutsUtil {

	private static final String FLAG_SHORTCUT = "flag_shortcut_created";

	public static void createShortcut(Context context) {
		if (PrefsUtil.getBooleanPrefs(FLAG_SHORTCUT, false)) {
			return;
		}
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, LaunchActivity.class);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.app_icon));
		context.sendBroadcast(shortcut);
		PrefsUtil.saveBooleanPrefs(FLAG_SHORTCUT, true);
	}
}
